/*
 * Answer to a token refresh: an access token and a refresh token.
 */
package q5.auth.exchange.response;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TokenRefreshResponse {
    private String accessToken;
    private String refreshToken;
}
