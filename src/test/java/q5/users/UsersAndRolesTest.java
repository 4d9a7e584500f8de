/*
 * Exercises the administration endpoints for roles, users, operator resources and client logs with
 * the admin token from QmsTestBase, and checks that an operator's token is refused by the role
 * guards. Tests build their own department, role, user or workplace, read ids back through
 * /user/byLogin and check the database through jdbc. Deleting a role or a user is refused with 409
 * while something still holds it: a user with that role, or a signed-in session. The role test
 * therefore removes the user before the role. Multipart calls go through mockMvc directly, with
 * the user's JSON as one part and an optional photo as another.
 */
package q5.users;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.beans.factory.annotation.Autowired;

import q5.QmsTestBase;

/**
 * Roles, users, operator resources, client logs and the role guards.
 */
class UsersAndRolesTest extends QmsTestBase {
    /**
     * Used to match the stored hash against the plain password.
     */
    @Autowired
    private PasswordEncoder passwordEncoder;

    @Test
    void centralAdministratorManagesRolesAndAHeldRoleStays() throws Exception {
        // unique keeps the role name apart from other runs, which matters because a second add of
        // the same body must give 409.
        String name = unique("Кассир");
        String body = "{\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\",\"accessGroup\":{\"id\":4}}";
        JsonNode role = call(post("/role/add"), body, 200);
        long id = role.get("id").asLong();
        // The new role appears in the list of operator roles.
        assertThat(call(get("/role/operators"), 200).findValues("id")).extracting(JsonNode::asLong).contains(id);
        call(post("/role/add"), body, 409);

        // The edit sends the whole role back with only nameRu changed: the replace targets the
        // text just before the nameEn key, so nameEn keeps the old name.
        call(put("/role/edit"), role.toString().replace(name + "\",\"nameEn", name + " 2\",\"nameEn"), 200);
        assertThat(call(get("/role/byId/" + id), 200).get("nameRu").asText()).isEqualTo(name + " 2");

        // An operator who holds the role. The delete answers 409 with a message that ends in that
        // login.
        String login = operator(department(false), id);
        assertThat(call(delete("/role/delete/" + id), 409).asText()).endsWith(login);
        // Once that user is deleted the role can be deleted too, and its row is gone.
        call(delete("/user/delete/" + call(post("/user/byLogin"), login, 200).get("id")), 200);
        call(delete("/role/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM role_table WHERE id = ?", Long.class, id)).isZero();
    }

    @Test
    void centralAdministratorManagesUsersWithPhotoAndEncodedPassword() throws Exception {
        long department = department(false);
        // The unique suffix is trimmed so the login contains no spaces.
        String login = "ivanov" + unique("").trim();
        // The password is sent base64-encoded. Roles and department hold the full JSON the server
        // returns for role 4 and for the new department.
        String user = "{\"login\":\"" + login + "\",\"lastName\":\"Иванов\",\"firstName\":\"Иван\",\"password\":\"" + base64("Passw0rd")
                + "\",\"language\":{\"id\":134},\"roles\":[" + call(get("/role/byId/4"), 200) + "],\"department\":"
                + call(get("/department/byId/" + department), 200) + "}";
        // A photo part named photo with a .png file name and three bytes of content.
        MockMultipartFile photo = new MockMultipartFile("photo", "face.png", "image/png", new byte[] {1, 2, 3});
        // The user travels as a part named user with a JSON content type, next to the photo.
        String answer = mockMvc.perform(multipart("/user/addUserAndSeparatePhoto")
                        .file(new MockMultipartFile("user", "", "application/json", user.getBytes(StandardCharsets.UTF_8))).file(photo)
                        .header("Authorization", adminToken()))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The answer does not carry the password.
        assertThat(objectMapper.readTree(answer).has("password")).isFalse();
        long id = call(post("/user/byLogin"), login, 200).get("id").asLong();

        String stored = jdbc.queryForObject("SELECT password FROM user_table WHERE id = ?", String.class, id);
        // The stored value is the encoder's hash of the decoded password, so the plain text
        // matches it.
        assertThat(passwordEncoder.matches("Passw0rd", stored)).isTrue();
        // photo_file_name holds a path to a file on disk named login_id.png, with the extension
        // taken from the uploaded name.
        File file = new File(jdbc.queryForObject("SELECT photo_file_name FROM user_table WHERE id = ?", String.class, id));
        assertThat(file).exists().hasName(login + "_" + id + ".png");
        assertThat(call(get("/user/all"), 200).findValues("login")).extracting(JsonNode::asText).contains(login);
        // For this user, currentLanguagesByUserId reports operator as 1.
        assertThat(call(get("/user/currentLanguagesByUserId/" + id), 200).get("operator").asInt()).isEqualTo(1);

        // the same login again, and a new user without a password
        mockMvc.perform(multipart("/user/addUserAndSeparatePhoto").file(new MockMultipartFile("user", "", "application/json",
                        user.getBytes(StandardCharsets.UTF_8))).header("Authorization", adminToken()))
                .andExpect(status().isConflict()).andExpect(content().string("Логин не уникален."));
        // With the password field removed by the regex and the login changed, the refusal is still
        // 409 but with a different message.
        mockMvc.perform(multipart("/user/addUserAndSeparatePhoto").file(new MockMultipartFile("user", "", "application/json",
                        user.replace(login, login + "x").replaceAll("\"password\":\"[^\"]+\",", "").getBytes(StandardCharsets.UTF_8)))
                        .header("Authorization", adminToken()))
                .andExpect(status().isConflict()).andExpect(content().string("Не заполнено обязательное поле пароля."));

        // Deleting the user removes its row.
        call(delete("/user/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM user_table WHERE id = ?", Long.class, id)).isZero();
    }

    @Test
    void userMadeByThePlainAddSignsInWithItsPassword() throws Exception {
        long department = department(false);
        // Signing in as an operator needs a workplace that has a console.
        long workplace = workplaceWithConsole(department);
        String login = "petrov" + unique("").trim();
        // A body fragment with no opening brace and no password, shared by the add and by the edit
        // below.
        String user = "\"login\":\"" + login + "\",\"lastName\":\"Петров\",\"firstName\":\"Пётр\",\"language\":"
                + call(get("/language/byId/134"), 200) + ",\"roles\":[" + call(get("/role/byId/4"), 200) + "]}";
        // The plain add uses the login itself as the password, base64-encoded.
        call(post("/user/add"), "{\"password\":\"" + base64(login) + "\"," + user, 200);
        long id = call(post("/user/byLogin"), login, 200).get("id").asLong();
        // the panel's edit, before the first sign-in
        mockMvc.perform(multipart("/user/addUserAndSeparatePhoto").file(new MockMultipartFile("user", "", "application/json",
                        ("{\"id\":" + id + "," + user.replace("Петров", "Петрова")).getBytes(StandardCharsets.UTF_8)))
                        .param("deleteIcon", "false").header("Authorization", adminToken()))
                .andExpect(status().isOk());

        // The edit sent no password field, and the user can still sign in afterwards.
        assertThat(signInAsOperator(login, department, workplace).get("login").asText()).isEqualTo(login);
    }

    @Test
    void aUserDeletedWhileSignedInStays() throws Exception {
        long department = department(false);
        long workplace = workplaceWithConsole(department);
        String login = operator(department);
        // Signing in first is what makes the delete below refused.
        signInAsOperator(login, department, workplace);
        long id = call(post("/user/byLogin"), login, 200).get("id").asLong();

        assertThat(call(delete("/user/delete/" + id), 409).asText()).isEqualTo("Пользователь авторизован в системе и не может быть удален");
    }

    @Test
    void rolesGuardsRefuseAnOperator() throws Exception {
        long department = department(false);
        long workplace = workplaceWithConsole(department);
        String login = operator(department);
        // The token from the operator's sign-in, prefixed with Bearer.
        String operatorToken = "Bearer " + signInAsOperator(login, department, workplace).get("token").asText();

        // Adding a role with the operator's token gives 403 and a fixed English message; deleting
        // a region is refused with 403 as well.
        mockMvc.perform(post("/role/add").header("Authorization", operatorToken).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"nameRu\":\"Роль\",\"nameEn\":\"Role\",\"accessGroup\":{\"id\":4}}"))
                .andExpect(status().isForbidden()).andExpect(content().string("The role has no rights to perform the action."));
        mockMvc.perform(delete("/region/delete/1").header("Authorization", operatorToken)).andExpect(status().isForbidden());
    }

    @Test
    void operatorResourcesAreSetPerRoleAndWeekday() throws Exception {
        long department = department(false);
        // Sets role 4's resource for weekdays 1 and 2 in a single edit.
        call(put("/operatorResource/edit"), "{\"department\":{\"id\":" + department + "},\"role\":{\"id\":4},"
                + "\"daysOfWeek\":[{\"dayOfWeek\":1,\"resource\":20},{\"dayOfWeek\":2,\"resource\":15}]}", 200);

        JsonNode resources = call(get("/operatorResource/allByDepartment").param("departmentId", String.valueOf(department)), 200);
        // The department's listing contains both day entries exactly as they were sent.
        assertThat(resources.toString()).contains("{\"dayOfWeek\":1,\"resource\":20}").contains("{\"dayOfWeek\":2,\"resource\":15}");
        // Department 99 with an empty day list is refused with 400.
        call(put("/operatorResource/edit"), "{\"department\":{\"id\":99},\"role\":{\"id\":4},\"daysOfWeek\":[]}", 400);
    }

    @Test
    void clientLogIsTakenAndAnEmptyMessageRefused() throws Exception {
        // The request carries no Authorization header; a complete log is accepted and answered
        // with true.
        mockMvc.perform(post("/clientLogs").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"message\":\"TypeError: x is undefined\",\"url\":\"/voc\",\"stackTrace\":\"at main.js:1\"}"))
                .andExpect(status().isOk()).andExpect(content().string("true"));
        // A log whose message is empty is refused with 400.
        mockMvc.perform(post("/clientLogs").contentType(MediaType.APPLICATION_JSON).content("{\"message\":\"\"}"))
                .andExpect(status().isBadRequest());
    }
}
