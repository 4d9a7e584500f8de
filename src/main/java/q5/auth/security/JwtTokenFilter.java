/*
 * Runs once per request, ahead of the username-password filter as SecurityConfig wires it. It
 * takes the bearer token through JwtTokenProvider, loads the user named by the token's subject
 * through MyUserDetailsService, and puts an authenticated token with that user's authorities into
 * the security context. In every case the request then goes on down the chain, so the access rules
 * decide afterwards.
 */
package q5.auth.security;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import io.jsonwebtoken.JwtException;
import lombok.RequiredArgsConstructor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Authenticates a request that carries a valid "Authorization: Bearer ..." token; one without it,
 * or with a forged or expired token, goes on unauthenticated.
 */
@RequiredArgsConstructor
public class JwtTokenFilter extends OncePerRequestFilter {
    private final JwtTokenProvider jwtTokenProvider;
    private final MyUserDetailsService myUserDetailsService;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String token = jwtTokenProvider.resolveToken(request);
        if (token != null) {
            try {
                // getUsername checks the signature and expiry before the subject is read, so a
                // forged or expired token never reaches the user look-up.
                UserDetails userDetails = myUserDetailsService.loadUserByUsername(jwtTokenProvider.getUsername(token));
                // The credentials are null because the token has already proved who the caller is.
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(userDetails, null, userDetails.getAuthorities()));
            } catch (JwtException | IllegalArgumentException | UsernameNotFoundException e) {
                // Clearing drops any partial authentication, so the request continues anonymous
                // and a protected path answers 401.
                SecurityContextHolder.clearContext();
            }
        }
        filterChain.doFilter(request, response);
    }
}
