/*
 * Returns the build number string held by BuildNumberConfig over GET /buildNumber, at the root
 * path because the class has no request-mapping prefix.
 */
package q5.controller;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.config.BuildNumberConfig;

@RestController
@AllArgsConstructor
public class BuildNumberController {

    private final BuildNumberConfig buildNumberConfig;

    @GetMapping("/buildNumber")
    public String getBuildNumber() {
        return buildNumberConfig.getBuildNumber();
    }

}
