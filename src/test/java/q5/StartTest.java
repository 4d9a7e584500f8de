/*
 * Smoke tests on the context of QmsTestBase: the build number needs no token, and a protected
 * endpoint does.
 */
package q5;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;

class StartTest extends QmsTestBase {

    @Test
    void buildNumberAnswersTheValueOfBuildNumberProperties() throws Exception {
        // No Authorization header is sent, so this endpoint answers without a sign-in.
        mockMvc.perform(get("/buildNumber")).andExpect(status().isOk()).andExpect(content().string("1.0.0"));
    }

    @Test
    void signedInCallPassesAndTheSameCallWithoutTokenIsRefused() throws Exception {
        mockMvc.perform(get("/city/all").header("Authorization", adminToken()))
                .andExpect(status().isOk());
        // Without the header, the same request is refused with 401. So is one whose bearer value
        // is not a token the program issued.
        mockMvc.perform(get("/city/all")).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/city/all").header("Authorization", "Bearer forged.token.value"))
                .andExpect(status().isUnauthorized());
    }
}
