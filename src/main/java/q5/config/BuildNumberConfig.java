/*
 * Loads build_number from build-number.properties on the classpath into buildNumber, which is read
 * through the getter that Lombok @Data generates.
 */
package q5.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@Data
@PropertySource("classpath:build-number.properties")
public class BuildNumberConfig {
    @Value("${build_number}")
    private String buildNumber;
}
