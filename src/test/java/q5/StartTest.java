package q5;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

class StartTest extends QmsTestBase {

    @Test
    void buildNumberAnswersTheValueOfBuildNumberProperties() throws Exception {
        mockMvc.perform(get("/buildNumber")).andExpect(status().isOk()).andExpect(content().string("1.0.0"));
    }

    @Test
    void signedInCallPassesAndTheSameCallWithoutTokenIsRefused() throws Exception {
        JsonNode answer = signInAsAdmin();
        assertThat(answer.get("refreshToken").asText()).isNotBlank();
        assertThat(answer.get("login").asText()).isEqualTo("admin");

        mockMvc.perform(get("/city/all").header("Authorization", "Bearer " + answer.get("token").asText()))
                .andExpect(status().isOk());
        mockMvc.perform(get("/city/all")).andExpect(status().isUnauthorized());
        mockMvc.perform(get("/city/all").header("Authorization", "Bearer forged.token.value"))
                .andExpect(status().isUnauthorized());
    }
}
