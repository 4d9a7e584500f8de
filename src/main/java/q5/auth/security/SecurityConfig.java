package q5.auth.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Stateless JWT security. Who may do what is checked by CheckRoleRightsAspect; here a request
 * only needs a valid token, except on the open paths: sign-in and sessions, liveness, time, build
 * number, Internet booking, client logs, the event streams (EventSource sends no headers), the
 * SockJS endpoint and the look-ups of the login screens.
 */
@Configuration
public class SecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration configuration) throws Exception {
        return configuration.getAuthenticationManager();
    }

    /**
     * The main information boards' STOMP endpoint: a board names itself by HTTP Basic with its
     * device id and the kiosk secret, which MyUserDetailsService accepts for a device, so that what
     * is sent to that id reaches it. A board without credentials still connects.
     */
    @Bean
    @Order(1)
    public SecurityFilterChain boardFilterChain(HttpSecurity http) throws Exception {
        http.antMatcher("/q5/**").cors().and().csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests().anyRequest().permitAll().and()
                .httpBasic();
        return http.build();
    }

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http, JwtTokenProvider jwtTokenProvider,
                                           MyUserDetailsService myUserDetailsService) throws Exception {
        http.cors().and().csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS).and()
                .authorizeRequests()
                .antMatchers("/api/auth/**", "/ping/**", "/time/**", "/buildNumber", "/booking/**", "/clientLogs",
                        "/notification/**", "/q5/**", "/error").permitAll()
                .antMatchers(HttpMethod.GET, "/role/**", "/department/**", "/workplace/**", "/rsp/**").permitAll()
                .antMatchers(HttpMethod.OPTIONS, "/**").permitAll()
                .anyRequest().authenticated().and()
                .exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)).and()
                .addFilterBefore(new JwtTokenFilter(jwtTokenProvider, myUserDetailsService), UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
