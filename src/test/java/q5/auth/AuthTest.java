/*
 * Drives the sign-in endpoint through MockMvc for the operator window (voc), the remote service
 * point (rsp), the kiosk and the administration panel. It checks the answers, the rows of
 * user_table read through JdbcTemplate, and the events on the monitoring and user streams. Each
 * test builds its own department, workplaces and operators through QmsTestBase. Tests that change
 * shared state, such as the licence limits or the admin user, put it back in a finally block,
 * because later tests run in the same context and database.
 */
package q5.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;

import q5.QmsTestBase;
import q5.license.dto.LicenseMetricsDTO;

/**
 * Sign-in for the four front-ends and its licence limits, refresh, log-out and the forced log-out
 * that the user stream carries.
 */
class AuthTest extends QmsTestBase {

    /**
     * Unlike signIn of QmsTestBase, this expects no status and parses nothing, so a refused
     * sign-in can be checked by its status and plain-text body.
     */
    private MockHttpServletResponse signInAnswer(String body) throws Exception {
        return mockMvc.perform(post("/api/auth/signIn").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse();
    }

    /**
     * Builds the same body as signInAsOperator. The password is the Base64 of the login because
     * operator() gives each user its login as its password.
     */
    private String operatorBody(String login, long department, long workplace) {
        return "{\"login\":\"" + login + "\",\"password\":\"" + base64(login) + "\",\"projectName\":\"voc\","
                + "\"department\":{\"id\":" + department + "},\"workplace\":{\"id\":" + workplace + "}}";
    }

    /**
     * Reads the status column straight from the database. queryForObject throws when no row has
     * the login, and unboxing into long fails on a null column.
     */
    private long operatorStatus(String login) {
        return jdbc.queryForObject("SELECT operator_status_id FROM user_table WHERE login_column = ?", Long.class, login);
    }

    @Test
    void operatorSignsInOnAWorkplaceWithAConsoleAndBecomesLoafing() throws Exception {
        long department = department(false);
        long workplace = workplaceWithConsole(department);
        String login = operator(department);
        // Opened before the sign-in, so the event that the sign-in sends is in this response's
        // body when it is read afterwards.
        MockHttpServletResponse monitoring = mockMvc.perform(get("/notification/monitoringStream")).andReturn().getResponse();

        JsonNode answer = signInAsOperator(login, department, workplace);

        assertThat(answer.get("login").asText()).isEqualTo(login);
        assertThat(answer.get("refreshToken").asText()).isNotBlank();
        assertThat(answer.get("expirationTime").asLong()).isPositive();
        // After the sign-in, the user is bound to its workplace and holds status id 3.
        assertThat(jdbc.queryForMap("SELECT workplace_id, operator_status_id FROM user_table WHERE login_column = ?", login))
                .containsEntry("workplace_id", workplace).containsEntry("operator_status_id", 3L);
        assertThat(monitoring.getContentAsString(StandardCharsets.UTF_8)).contains("operatorLogedIn");
        // a second sign-in into the same program is refused while the session is open
        assertThat(signInAnswer(operatorBody(login, department, workplace)).getStatus()).isEqualTo(403);
    }

    @Test
    void remoteServicePointUserAndKioskSignIn() throws Exception {
        long department = department(true);
        String login = operator(department);
        // A remote service point user signs in to rsp with the department alone, without a
        // workplace, and gets status id 10.
        JsonNode rsp = signIn("{\"login\":\"" + login + "\",\"password\":\"" + base64(login)
                + "\",\"projectName\":\"rsp\",\"department\":{\"id\":" + department + "}}");
        assertThat(rsp.get("login").asText()).isEqualTo(login);
        assertThat(operatorStatus(login)).isEqualTo(10);

        // A kiosk is a device of type 1 without a workplace. It signs in with its device id as the
        // login and the secret that the running program accepts.
        long kiosk = device(1, department, null, "");
        String kioskBody = "{\"login\":\"" + kiosk + "\",\"password\":\"" + base64("kiosk-secret") + "\",\"projectName\":\"ticketKiosk\"}";
        assertThat(signIn(kioskBody).get("token").asText()).isNotBlank();
        // a device that is no kiosk, and a wrong kiosk secret
        long workplace = workplace(department);
        long console = device(4, department, workplace, "");
        // replace swaps only the quoted login, for example "17" for "18", and keeps the password.
        // A console device (type 4) with the right secret is answered 400, while the kiosk with a
        // wrong secret gets 422.
        assertThat(signInAnswer(kioskBody.replace("\"" + kiosk + "\"", "\"" + console + "\"")).getStatus()).isEqualTo(400);
        assertThat(signInAnswer(kioskBody.replace(base64("kiosk-secret"), base64("wrong"))).getStatus()).isEqualTo(422);
    }

    @Test
    void wrongPasswordUnknownLoginAndAnUnheldRoleAreRefused() throws Exception {
        long department = department(false);
        String login = operator(department);
        MockHttpServletResponse wrongPassword = signInAnswer("{\"login\":\"" + login + "\",\"password\":\"" + base64("wrong")
                + "\",\"projectName\":\"adminPanel\"}");
        // A wrong password and, below, an unknown login both get 400, so the status does not tell
        // the two cases apart.
        assertThat(wrongPassword.getStatus()).isEqualTo(400);
        assertThat(wrongPassword.getContentAsString(StandardCharsets.UTF_8)).isEqualTo("Неверный логин или пароль.");
        assertThat(signInAnswer("{\"login\":\"nobody\",\"password\":\"" + base64("x") + "\",\"projectName\":\"adminPanel\"}")
                .getStatus()).isEqualTo(400);
        JsonNode centralAdministrator = call(get("/role/byId/1"), 200);
        // The operator holds only the operator role, so asking for the central administrator role
        // (id 1) is refused with a fixed message. Only the message text is checked here.
        MockHttpServletResponse unheldRole = signInAnswer("{\"login\":\"" + login + "\",\"password\":\"" + base64(login)
                + "\",\"projectName\":\"adminPanel\",\"authorizationRole\":" + centralAdministrator + "}");
        assertThat(unheldRole.getContentAsString(StandardCharsets.UTF_8)).isEqualTo("Выбрана недоступимая роль.");

        // with no central administrator, admin is made with its built-in password, not with the one that was sent
        List<Long> administrators = jdbc.queryForList("SELECT user_id FROM user_role WHERE role_id = 1", Long.class);
        jdbc.update("DELETE FROM user_role WHERE role_id = 1");
        jdbc.update("UPDATE user_table SET login_column = 'admin before' WHERE login_column = 'admin'");
        try {
            assertThat(signInAnswer("{\"login\":\"admin\",\"password\":\"" + base64("wrong") + "\",\"projectName\":\"adminPanel\","
                    + "\"authorizationRole\":" + centralAdministrator + "}").getStatus()).isEqualTo(422);
        } finally {
            // Both the role links and the login are restored, because later tests sign in as admin
            // on the same database.
            administrators.forEach(id -> jdbc.update("INSERT INTO user_role (user_id, role_id) VALUES (?, 1)", id));
            jdbc.update("UPDATE user_table SET login_column = 'admin' WHERE login_column = 'admin before'");
        }
    }

    @Test
    void licenceLimitsRefuseTheSignInPastThem() throws Exception {
        long onSite = department(false);
        long remote = department(true);
        long firstWorkplace = workplaceWithConsole(onSite);
        long secondWorkplace = workplaceWithConsole(onSite);
        String first = operator(onSite);
        String second = operator(onSite);
        String firstRemote = operator(remote);
        String secondRemote = operator(remote);
        // Makes sure the admin's session exists before the limits fall, so the administrator limit
        // of one is already used.
        adminToken();
        // one operator and one remote service point user a department, and one administrator, who works already
        loadLimits(new LicenseMetricsDTO(LIMIT, LIMIT, 1, 1, 1, LIMIT, LIMIT, LIMIT));
        try {
            signInAsOperator(first, onSite, firstWorkplace);
            // With a limit of one, the first operator takes the department's only place. The
            // second operator, on another workplace of the same department, is refused with 451.
            assertThat(signInAnswer(operatorBody(second, onSite, secondWorkplace)).getStatus()).isEqualTo(451);
            signIn("{\"login\":\"" + firstRemote + "\",\"password\":\"" + base64(firstRemote)
                    + "\",\"projectName\":\"rsp\",\"department\":{\"id\":" + remote + "}}");
            assertThat(signInAnswer("{\"login\":\"" + secondRemote + "\",\"password\":\"" + base64(secondRemote)
                    + "\",\"projectName\":\"rsp\",\"department\":{\"id\":" + remote + "}}").getStatus()).isEqualTo(451);
            // The second operator is refused on the administration panel too, because the admin's
            // session already fills the single administrator place.
            assertThat(signInAnswer("{\"login\":\"" + second + "\",\"password\":\"" + base64(second)
                    + "\",\"projectName\":\"adminPanel\"}").getStatus()).isEqualTo(451);
        } finally {
            // Placed in finally so that a failed assertion never leaves the lowered limits for
            // other tests of the shared context.
            loadLimits(null);
        }
    }

    @Test
    void refreshGivesANewAccessTokenForAKnownRefreshTokenOnly() throws Exception {
        long department = department(false);
        String login = operator(department);
        long workplace = workplaceWithConsole(department);
        JsonNode session = signInAsOperator(login, department, workplace);
        String refreshToken = session.get("refreshToken").asText();

        JsonNode refreshed = call(post("/api/auth/refresh"), "{\"refreshToken\":\"" + refreshToken + "\"}", 200);

        // The refresh token stays the same and only a new access token is issued. call also sends
        // the admin's header, yet the unknown token below gets 403, so the body decides.
        assertThat(refreshed.get("refreshToken").asText()).isEqualTo(refreshToken);
        mockMvc.perform(get("/city/all").header("Authorization", "Bearer " + refreshed.get("accessToken").asText()))
                .andExpect(status().isOk());
        call(post("/api/auth/refresh"), "{\"refreshToken\":\"unknown\"}", 403);
    }

    @Test
    void logoutEndsTheSessionAndForcedLogoutIsSentOnTheUserStream() throws Exception {
        long department = department(false);
        long workplace = workplaceWithConsole(department);
        String login = operator(department);
        String refreshToken = signInAsOperator(login, department, workplace).get("refreshToken").asText();
        // Logging out sets the status to id 1 and drops the refresh token, so a refresh then gets
        // 403 and a second logout gets 404.
        call(post("/api/auth/logout"), "{\"refreshToken\":\"" + refreshToken + "\"}", 200);
        assertThat(operatorStatus(login)).isEqualTo(1);
        call(post("/api/auth/refresh"), "{\"refreshToken\":\"" + refreshToken + "\"}", 403);
        call(post("/api/auth/logout"), "{\"refreshToken\":\"" + refreshToken + "\"}", 404);

        String secondToken = signInAsOperator(login, department, workplace).get("refreshToken").asText();
        // Opened before the forced logout, so its event, which carries the session's refresh
        // token, is in the body when read.
        MockHttpServletResponse stream = mockMvc.perform(get("/notification/userStream")).andReturn().getResponse();
        call(post("/api/auth/logoutByLogin"), "{\"login\":\"" + login + "\",\"projectName\":\"voc\"}", 200);

        assertThat(stream.getContentAsString(StandardCharsets.UTF_8)).contains("forcedLogout").contains(secondToken);
        call(post("/api/auth/refresh"), "{\"refreshToken\":\"" + secondToken + "\"}", 403);
        call(post("/api/auth/logoutByLogin"), "{\"login\":\"nobody\",\"projectName\":\"voc\"}", 404);
    }

    @Test
    void secondOperatorTakesOverAWorkplaceAfterItsOperatorIsSignedOut() throws Exception {
        long department = department(false);
        long workplace = workplaceWithConsole(department);
        String first = operator(department);
        String second = operator(department);
        String firstToken = signInAsOperator(first, department, workplace).get("refreshToken").asText();

        // The first operator holds the workplace, so the second gets 403 with a message that
        // begins with the first's login.
        MockHttpServletResponse refused = signInAnswer(operatorBody(second, department, workplace));
        assertThat(refused.getStatus()).isEqualTo(403);
        assertThat(refused.getContentAsString(StandardCharsets.UTF_8)).startsWith("Для пользователя " + first);
        // The refused attempt still ends the first operator's session. Its refresh token is now
        // rejected, and the second operator's retry binds the workplace.
        call(post("/api/auth/refresh"), "{\"refreshToken\":\"" + firstToken + "\"}", 403);
        assertThat(signInAsOperator(second, department, workplace).get("login").asText()).isEqualTo(second);
        assertThat(jdbc.queryForObject("SELECT workplace_id FROM user_table WHERE login_column = ?", Long.class, second)).isEqualTo(workplace);

        // a user left on a workplace without a session is taken off it, and the new operator keeps it
        long other = workplaceWithConsole(department);
        // Binds the first user to another workplace directly in the database, with no session, so
        // the third operator's sign-in there must clear that binding.
        jdbc.update("UPDATE user_table SET workplace_id = ? WHERE login_column = ?", other, first);
        String third = operator(department);
        assertThat(signInAsOperator(third, department, other).get("login").asText()).isEqualTo(third);
        assertThat(jdbc.queryForObject("SELECT workplace_id FROM user_table WHERE login_column = ?", Long.class, first)).isNull();
        assertThat(jdbc.queryForObject("SELECT workplace_id FROM user_table WHERE login_column = ?", Long.class, third)).isEqualTo(other);
    }
}
