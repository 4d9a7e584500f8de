/*
 * Exposes the authentication endpoints under /api/auth. Sign-in, token refresh and logout by login
 * go to AuthUserService, and deletion of a refresh token goes to RefreshTokenService.
 */
package q5.auth.controller;

import java.util.Base64;

import javax.validation.Valid;

import lombok.AllArgsConstructor;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.exchange.request.SignInRequest;
import q5.auth.exchange.request.TokenRefreshRequest;
import q5.auth.service.AuthUserService;
import q5.service.RefreshTokenService;

@RestController
@RequestMapping("/api/auth")
@AllArgsConstructor
public class AuthUserController {
    private final AuthUserService authUserService;
    private final RefreshTokenService refreshTokenService;

    @PostMapping("/logout")
    public void logout(@Valid @RequestBody TokenRefreshRequest tokenRefreshRequest) {
        refreshTokenService.deleteByRefreshToken(tokenRefreshRequest);
    }
    @PostMapping("/logoutByLogin")
    public void logoutByLogin(@RequestBody SignInRequest request) {
        // Only the login and the project name are read from the body. The password is ignored and
        // the middle argument is always null.
        authUserService.logoutByLoginAndProjectName(request.getLogin(),null,request.getProjectName());
    }

    @PostMapping("/refresh")
    public ResponseEntity<?> refresh(
            @Valid @RequestBody TokenRefreshRequest tokenRefreshRequest) {
        return authUserService.refresh(tokenRefreshRequest);
    }

    @PostMapping("/signIn")
    public ResponseEntity<?> signIn(
            @RequestBody SignInRequest signInRequest) {
        // The client sends the password Base64-encoded, and it is decoded here with the platform
        // default charset before the service sees it. A malformed value makes the decoder throw
        // IllegalArgumentException.
        signInRequest.setPassword(new String(Base64.getDecoder().decode(signInRequest.getPassword())));
        return authUserService.signIn(signInRequest);
    }

}
