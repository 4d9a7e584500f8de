/*
 * Body of a refresh call; @NotBlank rejects an empty token when validated.
 */
package q5.auth.exchange.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class TokenRefreshRequest {
    @NotBlank
    private String refreshToken;
}
