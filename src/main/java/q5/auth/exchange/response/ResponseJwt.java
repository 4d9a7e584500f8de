package q5.auth.exchange.response;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Answer to a sign-in: the access token, the refresh token, the access token's lifetime in
 * milliseconds and its expiry, and the login it was issued to.
 */
@Data
@AllArgsConstructor
public class ResponseJwt {
    private String token;
    private String refreshToken;
    private long expirationTime;
    private Date expirationDate;
    private String login;
}
