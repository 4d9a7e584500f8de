/*
 * Starts the program with the real licence check, not the mock that QmsTestBase installs, and
 * checks that a sign-in is refused for lack of a licence.
 */
package q5;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The real LicenseVerify, with no licence file and no key store: every sign-in is refused.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:p6spy:postgresql://127.0.0.1:5439/q5_test",
        "http-connect.port=0"})
@AutoConfigureMockMvc
@ActiveProfiles("test")
class LicenceRefusalTest {
    @Autowired
    private MockMvc mockMvc;

    @Test
    void signInWithoutLicenceAnswers451() throws Exception {
        // The admin login and an arbitrary Base64 password are enough, because the expected answer
        // is 451. That is the status this program gives when the licence refuses a sign-in, not a
        // password error.
        mockMvc.perform(post("/api/auth/signIn").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"login\":\"admin\",\"password\":\"" + QmsTestBase.base64("any") + "\",\"projectName\":\"adminPanel\"}"))
                .andExpect(status().isUnavailableForLegalReasons());
    }
}
