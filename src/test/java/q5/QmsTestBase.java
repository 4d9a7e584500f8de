package q5;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import q5.integration.sms.smstraffic.service.SmsTestService;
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
        "http-connect.port=0",
        "img.path=target",
        "photo.path=target"})
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class QmsTestBase {
    public static final int LIMIT = 1000;

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected ObjectMapper objectMapper;
    @MockBean
    protected LicenseVerify licenseVerify;
    @Autowired
    protected JdbcTemplate jdbc;
    @LocalServerPort
    protected int port;
    /**
     * The test profile's MessageService, which sends nothing; tests read what it was given.
     */
    @SpyBean
    protected SmsTestService sms;

    @BeforeEach
    void passLicence() {
        when(licenseVerify.getLicenseMetricsDTO())
                .thenReturn(new LicenseMetricsDTO(LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT));
    }

    /**
     * Gives the licence these limits, or the usual ones when null, and has the program load them:
     * every sign-in does, even a refused one. A test that gives its own limits gives null last.
     */
    protected void loadLimits(LicenseMetricsDTO limits) throws Exception {
        if (limits == null) {
            passLicence();
        } else {
            when(licenseVerify.getLicenseMetricsDTO()).thenReturn(limits);
        }
        mockMvc.perform(post("/api/auth/signIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"login\":\"nobody\",\"password\":\"\",\"projectName\":\"adminPanel\"}"));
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
     * The administration panel's sign-in as admin, with the central administrator's role, as the
     * README shows it; the first sign-in as admin creates the user.
     */
    protected JsonNode signInAsAdmin() throws Exception {
        return signIn("{\"login\":\"admin\",\"password\":\"YWRtaW4=\",\"projectName\":\"adminPanel\","
                + "\"authorizationRole\":{\"id\":1,\"nameRu\":\"Центральный администратор\",\"nameEn\":\"Central administrator\"}}");
    }


    private static final AtomicInteger NAMES = new AtomicInteger();

    /**
     * A name that no other item of a test run has.
     */
    protected static String unique(String name) {
        return name + " " + NAMES.incrementAndGet();
    }

    /**
     * Sends the request with the admin's token, when it has none, expects the status and returns
     * the body as JSON (null when empty), or as a text node when it is not JSON.
     */
    protected JsonNode call(MockHttpServletRequestBuilder request, int expectedStatus) throws Exception {
        MockHttpServletResponse response = mockMvc.perform(request.header("Authorization", adminToken())
                .contentType(MediaType.APPLICATION_JSON)).andReturn().getResponse();
        String body = response.getContentAsString(StandardCharsets.UTF_8);
        assertThat(response.getStatus()).as(body).isEqualTo(expectedStatus);
        if (body.isEmpty()) {
            return null;
        }
        try {
            return objectMapper.readTree(body);
        } catch (Exception notJson) {
            return objectMapper.getNodeFactory().textNode(body);
        }
    }

    protected JsonNode call(MockHttpServletRequestBuilder request, String body, int expectedStatus) throws Exception {
        return call(request.content(body), expectedStatus);
    }

    private static String token;

    /**
     * The central administrator's token, signed in once for all tests, which share one context
     * and database.
     */
    protected String adminToken() throws Exception {
        if (token == null) {
            token = "Bearer " + signInAsAdmin().get("token").asText();
        }
        return token;
    }

    /**
     * A new department with its own region, city and a schedule open every day, as the
     * administration panel makes it.
     */
    protected long department(boolean remoteServicePoint) throws Exception {
        JsonNode region = call(post("/region/add"), "{\"nameRu\":\"" + unique("Регион") + "\",\"nameEn\":\"" + unique("Регион") + "\",\"timezone\":{\"id\":1}}", 200);
        JsonNode city = call(post("/city/add"), "{\"nameRu\":\"" + unique("Город") + "\",\"nameEn\":\"" + unique("Город") + "\",\"region\":"
                + call(get("/region/byId/" + region.get("id")), 200) + "}", 200);
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            days.append(day > 1 ? "," : "").append("{\"dayOfWeek\":").append(day)
                    .append(",\"working\":true,\"startTime\":\"00:00:00\",\"endTime\":\"23:59:00\"}");
        }
        JsonNode schedule = call(post("/schedule/add"), "{\"nameRu\":\"" + unique("График") + "\",\"nameEn\":\"" + unique("График") + "\",\"scheduleDays\":[" + days
                + "],\"scheduleExclusions\":[]}", 200);
        return call(post("/department/add"), "{\"nameRu\":\"" + unique("Отделение") + "\",\"nameEn\":\"" + unique("Отделение") + "\",\"address\":\"ул. Ленина, 1\","
                + "\"visibleInPreRegistration\":true,\"remoteServicePoint\":" + remoteServicePoint + ",\"schedule\":" + schedule
                + ",\"city\":" + call(get("/city/byId/" + city.get("id")), 200) + ",\"language\":{\"id\":134}}", 200)
                .get("id").asLong();
    }

    protected long workplace(long department) throws Exception {
        return call(post("/workplace/add"), "{\"nameRu\":\"" + unique("Окно") + "\",\"nameEn\":\"" + unique("Окно") + "\",\"department\":{\"id\":" + department + "}}", 200)
                .get("id").asLong();
    }

    /**
     * A new workplace with its virtual console (device type 4), as an operator's sign-in needs.
     */
    protected long workplaceWithConsole(long department) throws Exception {
        long workplace = workplace(department);
        device(4, department, workplace, "");
        return workplace;
    }

    /**
     * A new active device of the type; the answer of /device/add is empty, so its id is looked up
     * by name.
     */
    protected long device(long type, long department, Long workplace, String more) throws Exception {
        String name = unique("Устройство");
        call(post("/device/add"), "{\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\",\"active\":true,"
                + "\"deviceType\":{\"id\":" + type + "},\"department\":" + call(get("/department/byId/" + department), 200)
                + (workplace == null ? "" : ",\"workplace\":" + call(get("/workplace/byId/" + workplace), 200)) + more + "}", 200);
        for (JsonNode device : call(get("/device/byDepartmentId/" + department), 200)) {
            if (device.get("nameRu").asText().equals(name)) {
                return device.get("id").asLong();
            }
        }
        throw new AssertionError(name + " was not saved");
    }

    /**
     * A new user with the operator role, made as the administration panel makes it; the password is
     * the login.
     */
    protected String operator(long department) throws Exception {
        return operator(department, 4);
    }

    protected String operator(long department, long role) throws Exception {
        String login = "operator" + NAMES.incrementAndGet();
        mockMvc.perform(multipart("/user/addUserAndSeparatePhoto").file(new MockMultipartFile("user", "", "application/json",
                        ("{\"login\":\"" + login + "\",\"lastName\":\"Иванов\",\"firstName\":\"Иван\",\"password\":\""
                                + base64(login) + "\",\"language\":" + call(get("/language/byId/134"), 200) + ",\"roles\":["
                                + call(get("/role/byId/" + role), 200) + "],\"department\":" + listed(department)
                                + "}").getBytes(StandardCharsets.UTF_8)))
                        .header("Authorization", adminToken()))
                .andExpect(status().isOk());
        return login;
    }

    /**
     * The department as a user's form picks it: without the configuration it was given.
     */
    protected JsonNode listed(long department) throws Exception {
        ObjectNode picked = (ObjectNode) call(get("/department/byId/" + department), 200);
        picked.remove(List.of("handbooksKit", "operationTree", "careScheme"));
        return picked;
    }

    /**
     * The operator window's sign-in on the workplace, with the operator role.
     */
    protected JsonNode signInAsOperator(String login, long department, long workplace) throws Exception {
        return signIn("{\"login\":\"" + login + "\",\"password\":\"" + base64(login) + "\",\"projectName\":\"voc\","
                + "\"department\":{\"id\":" + department + "},\"workplace\":{\"id\":" + workplace + "}}");
    }

    /**
     * The id of the item of the list whose field has the value.
     */
    protected static long idOf(JsonNode items, String field, String value) {
        for (JsonNode item : items) {
            if (value.equals(item.path(field).asText())) {
                return item.get("id").asLong();
            }
        }
        throw new AssertionError(value + " is not in " + items);
    }

    protected String names(String name) {
        return "\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\"";
    }

    /**
     * One service of a department, with everything the administration panel sets up before a
     * kiosk can give its ticket.
     */
    protected record Service(long department, long kit, long operation, long secondOperation, long segment, long group, long tree,
                             long node, long secondNode, long ticketTemplate, long careScheme, long groupQualification,
                             long configurationPackage) {
    }

    /**
     * A handbooks kit copied from the current one, with two operations of 600 normative seconds
     * and one group, an operation tree with both operations, a ticket template, a care scheme
     * that groups the operations for each client segment, and a configuration package of the
     * three, applied to the department. Tickets of its group have the letter given.
     */
    protected Service service(long department, String letter) throws Exception {
        String kitName = unique("Справочники");
        long kit = call(post("/handbooksKit/add"), "{" + names(kitName) + "}", 200).get("id").asLong();
        long[] operations = new long[2];
        for (int i = 0; i < operations.length; i++) {
            String operationName = unique("Открытие вклада");
            String operation = "{" + names(operationName) + ",\"displayNameRu\":\"Вклады\",\"displayNameEn\":\"Deposits\","
                    + "\"handbooksKit\":{\"id\":" + kit + "},\"info\":false,\"visibleInPreRegistration\":true,"
                    + "\"preRegistrationIntervalLength\":15,\"normativeTimes\":[{\"dispatchingScheme\":{\"id\":1},\"normativeTime\":600}]}";
            mockMvc.perform(multipart("/operation/add").file(new MockMultipartFile("operationDTO", "", "application/json",
                            operation.getBytes(StandardCharsets.UTF_8))).header("Authorization", adminToken()))
                    .andExpect(status().isCreated());
            operations[i] = idOf(call(get("/operation/byHandbooksKitId/" + kit), 200), "nameRu", operationName);
        }
        String groupName = unique("Вклады");
        call(post("/group/add"), "{" + names(groupName) + ",\"handbooksKit\":{\"id\":" + kit + "}}", 200);
        long group = idOf(call(get("/group/byHandbooksKitId/" + kit), 200), "nameRu", groupName);
        JsonNode segments = call(get("/clientSegment/byHandbooksKitId/" + kit), 200);
        long segment = idOf(segments, "byDefault", "true");

        String treeName = unique("Дерево услуг");
        long tree = call(post("/operationTree/add"), "{" + names(treeName) + ",\"handbooksKit\":{\"id\":" + kit + "}}", 200)
                .get("id").asLong();
        StringBuilder availabilities = new StringBuilder();
        for (JsonNode each : segments) {
            for (int scheme = 1; scheme <= 3; scheme++) {
                availabilities.append(availabilities.length() > 0 ? "," : "").append("{\"clientSegment\":{\"id\":")
                        .append(each.get("id")).append("},\"dispatchingScheme\":{\"id\":").append(scheme)
                        .append("},\"active\":true,\"visible\":true}");
            }
        }
        for (long operation : operations) {
            call(post("/operationNode/add"), "{\"operationTree\":{\"id\":" + tree + "},\"operation\":{\"id\":" + operation + "},"
                    + "\"ticketLimit\":-1,\"liveQueueTicketLimit\":-1,\"preRegistrationLimitPerInterval\":2,\"preRegistrationTicketLimit\":-1,"
                    + "\"preRegistrationInternetTicketLimit\":-1,\"preRegistrationTicketKioskTicketLimit\":-1,"
                    + "\"preRegistrationAdministrationModuleTicketLimit\":-1,\"operationNodeAvailabilities\":[" + availabilities + "]}", 201);
        }
        JsonNode nodes = call(get("/operationNode/byOperationTreeId/" + tree), 200);

        String templateName = unique("Талон");
        call(post("/ticketTemplate/add"), "{" + names(templateName) + ",\"patternRu\":\"Ваш номер: %ClientNumber%\\nУслуга: %ServiceName%\","
                + "\"patternEn\":\"Your number: %ClientNumber%\",\"ticketTemplatesKit\":{\"id\":1}}", 201);
        long template = idOf(call(get("/ticketTemplate/byTicketKitId/1"), 200), "nameRu", templateName);
        String schemeName = unique("Схема обслуживания");
        String scheme = "{" + names(schemeName) + ",\"handbooksKit\":{\"id\":" + kit + "},\"ticketTemplatesKit\":{\"id\":1},";
        call(post("/careScheme/add"), scheme + "\"groupQualificationFilled\":false,\"groupingFilled\":false}", 201);
        long careScheme = idOf(call(get("/careScheme/byHandbooksKitId/" + kit), 200), "nameRu", schemeName);
        call(post("/groupQualification/add"), "{\"careScheme\":{\"id\":" + careScheme + "},\"group\":{\"id\":" + group + "},"
                + "\"letter\":\"" + letter + "\",\"factor\":1,\"waitMaxTime\":900,\"ticketTemplate\":{\"id\":" + template + "},"
                + "\"promoTextRu\":\"Спасибо за визит!\"}", 201);
        long groupQualification = call(get("/groupQualification/byCareSchemeId/" + careScheme), 200).get(0).get("id").asLong();
        for (long operation : operations) {
            for (JsonNode each : segments) {
                call(post("/grouping/add"), "{\"careScheme\":{\"id\":" + careScheme + "},\"operation\":{\"id\":" + operation + "},"
                        + "\"clientSegment\":{\"id\":" + each.get("id") + "},\"groupQualification\":{\"id\":" + groupQualification + "}}", 201);
            }
        }

        // the administration panel marks the scheme complete once both lists are filled
        call(put("/careScheme/edit"), scheme + "\"id\":" + careScheme + ",\"groupQualificationFilled\":true,\"groupingFilled\":true}", 200);

        String packageName = unique("Пакет");
        call(post("/configurationPackage/add"), "{" + names(packageName) + ",\"careScheme\":{\"id\":" + careScheme + "},"
                + "\"handbooksKit\":{\"id\":" + kit + "},\"operationTree\":{\"id\":" + tree + "},\"applied\":false,"
                + "\"createDateTime\":\"" + LocalDateTime.now().withNano(0) + "\"}", 201);
        long configurationPackage = idOf(call(get("/configurationPackage/all"), 200), "nameRu", packageName);
        call(post("/configurationPackage/apply").param("configurationPackageId", String.valueOf(configurationPackage)),
                "[{\"id\":" + department + "}]", 200);
        return new Service(department, kit, operations[0], operations[1], segment, group, tree, nodeOf(nodes, operations[0]),
                nodeOf(nodes, operations[1]), template, careScheme, groupQualification, configurationPackage);
    }

    private static long nodeOf(JsonNode nodes, long operation) {
        for (JsonNode node : nodes) {
            if (node.path("operation").path("id").asLong() == operation) {
                return node.get("id").asLong();
            }
        }
        throw new AssertionError("no node of operation " + operation);
    }

    /**
     * An operator signed in to a workplace with a virtual console, in a department of the service.
     */
    protected record Console(Service service, long workplace, long device, String login, String token) {
    }

    protected Console console(Service service) throws Exception {
        return console(service, 4);
    }

    /**
     * The console calls the next client by itself (its own autoCall setting), as in the operator
     * window's usual set-up.
     */
    protected Console console(Service service, long role) throws Exception {
        long workplace = workplace(service.department());
        long device = device(4, service.department(), workplace, "");
        call(put("/redefinedDeviceSettingCustom/edit"), "[{\"device\":{\"id\":" + device + "},\"deviceSetting\":{\"id\":1},"
                + "\"valueCommon\":\"true\"}]", 200);
        String login = operator(service.department(), role);
        String token = "Bearer " + signInAsOperator(login, service.department(), workplace).get("token").asText();
        return new Console(service, workplace, device, login, token);
    }

    protected JsonNode voc(Console console, MockHttpServletRequestBuilder request, int status) throws Exception {
        return call(request.header("Authorization", console.token()), status);
    }

    protected long ticket(Service service, long... nodes) throws Exception {
        MockHttpServletRequestBuilder request = get("/integration/ticketKiosk/registerClient")
                .param("departmentId", String.valueOf(service.department()));
        for (long node : nodes) {
            request.param("serviceId", String.valueOf(node));
        }
        return call(request, 201).get("clientDTOS").get(0).get("id").asLong();
    }
}
