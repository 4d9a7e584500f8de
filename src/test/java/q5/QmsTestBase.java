package q5;

import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import q5.license.dto.LicenseMetricsDTO;
import q5.license.service.LicenseVerify;

/**
 * The full program on the local PostgreSQL (database q5_test, built anew each run), behind the
 * licence check: LicenseVerify is replaced here, in test code alone, by one that passes and gives
 * the limits below.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:p6spy:postgresql://127.0.0.1:5439/q5_test",
        "spring.jpa.hibernate.ddl-auto=create",
        "http-connect.port=0"})
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class QmsTestBase {
    public static final int LIMIT = 5;
    protected static final String ADMIN_PASSWORD = "admin-password";

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected ObjectMapper objectMapper;
    @MockBean
    protected LicenseVerify licenseVerify;

    @BeforeEach
    void passLicence() {
        when(licenseVerify.getLicenseMetricsDTO())
                .thenReturn(new LicenseMetricsDTO(LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT));
    }

    protected static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Signs in as the front-end named in the body, whose password is still plain, and returns the
     * answer.
     */
    protected JsonNode signIn(String body) throws Exception {
        String answer = mockMvc.perform(post("/api/auth/signIn").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return objectMapper.readTree(answer);
    }

    /**
     * The administration panel's sign-in as admin, with the central administrator's role as its
     * login screen offers it; the first sign-in as admin creates the user.
     */
    protected JsonNode signInAsAdmin() throws Exception {
        String roles = mockMvc.perform(get("/role/allForAdminPanelLogin"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JsonNode centralAdministrator = null;
        for (JsonNode role : objectMapper.readTree(roles)) {
            if (role.get("id").asLong() == 1) {
                centralAdministrator = role;
            }
        }
        return signIn("{\"login\":\"admin\",\"password\":\"" + base64(ADMIN_PASSWORD)
                + "\",\"projectName\":\"adminPanel\",\"authorizationRole\":" + centralAdministrator + "}");
    }

    /**
     * The central administrator's "Authorization" header.
     */
    protected String adminToken() throws Exception {
        return "Bearer " + signInAsAdmin().get("token").asText();
    }
}
