/*
 * Serves the authorization methods over GET authorizationMethod/all, with no input and no logic
 * beyond forwarding to AuthorizationMethodService.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.AuthorizationMethodDTO;
import q5.service.AuthorizationMethodService;

@RestController
@RequestMapping("authorizationMethod")
@AllArgsConstructor
public class AuthorizationMethodController {

    private final AuthorizationMethodService authorizationMethodService;

    /**
     * Returns the service's list unchanged, so ordering and content are decided entirely by
     * findAll.
     */
    @GetMapping("/all")
    public List<AuthorizationMethodDTO> findAuthMethods() {
        return authorizationMethodService.findAll();
    }
}
