/*
 * Tests the organisation endpoints. They cover the server clock per department time zone,
 * reference dictionaries, uniqueness and in-use checks on regions, cities, departments, workplaces
 * and schedules, licence limits, and dispatching scheme switches. Each test sends requests through
 * the inherited call helper with the HTTP status it expects. It reads rows through jdbc where the
 * response does not show the effect. Departments come from the inherited department(false) and are
 * re-read as JSON through the private department(long), which the edit tests alter as text and
 * send back.
 */
package q5.organisation;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import q5.QmsTestBase;
import q5.license.dto.LicenseMetricsDTO;

/**
 * Clock, dictionaries, regions, cities, departments, dispatching schemes, workplaces and schedules.
 */
class OrganisationTest extends QmsTestBase {

    /**
     * Fetches the stored department's JSON; the edit tests change its text and send it back as the
     * body.
     */
    private JsonNode department(long id) throws Exception {
        return call(get("/department/byId/" + id), 200);
    }

    /**
     * Collects each element's id in array order, so results can be compared with containsExactly;
     * an empty array gives an empty list.
     */
    private static List<Long> ids(JsonNode items) {
        List<Long> ids = new ArrayList<>();
        items.forEach(item -> ids.add(item.get("id").asLong()));
        return ids;
    }

    @Test
    void serverTimeIsTheDepartmentsLocalTime() throws Exception {
        long department = department(false);
        call(get("/ping/index"), 200);
        // the department's region lies in time zone 1, Antarctica/Vostok
        JsonNode time = call(get("/time/getServerTime").param("departmentId", String.valueOf(department)), 200);
        // The server writes the time as day-month-year with milliseconds, so it is parsed with
        // that pattern before being compared with the clock of the department's zone.
        LocalDateTime local = LocalDateTime.parse(time.get("serverLocalDateTime").asText(), DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSS"));
        // A one-minute tolerance absorbs the delay between the request and this reading.
        assertThat(local).isCloseTo(LocalDateTime.now(ZoneId.of("Antarctica/Vostok")), within(1, ChronoUnit.MINUTES));
        // Without departmentId the endpoint still answers 200, but its body parses to null.
        assertThat(call(get("/time/getServerTime"), 200)).isNull();
    }

    @Test
    void dictionariesAnswerTheReferenceRows() throws Exception {
        // The fixed sizes depend on the reference rows in the test database: four access groups,
        // four authorization methods and four device types.
        assertThat(call(get("/accessGroup/all"), 200)).hasSize(4);
        assertThat(call(get("/authorizationMethod/all"), 200)).hasSize(4);
        assertThat(call(get("/timezone/all"), 200).findValues("code")).extracting(JsonNode::asText).contains("Europe/Moscow");
        assertThat(call(get("/deviceType/byId/3"), 200).get("id").asLong()).isEqualTo(3);
        assertThat(call(get("/deviceType/all"), 200)).hasSize(4);
        assertThat(call(get("/deviceSetting/operatorDisplayStyle"), 200)).isNotEmpty();
        assertThat(call(get("/deviceSetting/servedClientStatusInCaseOfOperatorLogout"), 200)).isNotEmpty();
        assertThat(call(get("/language/byId/134"), 200).get("code").asText()).isEqualTo("ru");
        // Language 134 is the one whose code is ru, as the line above shows; both it and 41 must
        // be absent from a non-empty result.
        assertThat(call(get("/language/allLanguageExceptRussianAndEnglish"), 200).findValues("id"))
                .extracting(JsonNode::asLong).doesNotContain(134L, 41L).isNotEmpty();
        // The id given in the path must not appear in the returned list.
        assertThat(call(get("/language/allForCustomInterfaceLanguageForVisitor2Setting/52"), 200).findValues("id"))
                .extracting(JsonNode::asLong).doesNotContain(52L);
        // An unknown id answers 400, not 404, with the not-exists message.
        assertThat(call(get("/language/byId/999999"), 400).asText()).isEqualTo("Сущность с id: 999999 не существует в базе данных");
    }

    @Test
    void regionsAndCitiesAreUniqueAndKeptWhileUsed() throws Exception {
        String name = unique("Московская область");
        // Timezone 23 must be Europe/Moscow, as the stored region's timezone code confirms below.
        String body = "{\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\",\"timezone\":{\"id\":23}}";
        JsonNode region = call(post("/region/add"), body, 200);
        // Posting the same names a second time is refused with 409.
        call(post("/region/add"), body, 409);
        JsonNode stored = call(get("/region/byId/" + region.get("id")), 200);
        assertThat(stored.get("timezone").get("code").asText()).isEqualTo("Europe/Moscow");

        String cityName = unique("Химки");
        // The city carries the whole stored region JSON, not just its id.
        String city = "{\"nameRu\":\"" + cityName + "\",\"nameEn\":\"" + cityName + "\",\"region\":" + stored + "}";
        JsonNode saved = call(post("/city/add"), city, 200);
        assertThat(call(post("/city/add"), city, 409).asText()).isEqualTo("Не уникальное значение.");
        assertThat(ids(call(get("/city/byRegionId/" + region.get("id")), 200))).containsExactly(saved.get("id").asLong());
        // A region cannot be deleted while a city refers to it.
        assertThat(call(delete("/region/delete/" + region.get("id")), 409).asText())
                .isEqualTo("Нельзя удалить регион, так как он используется в Городах.");

        long department = department(false);
        long usedCity = department(department).get("city").get("id").asLong();
        // The filter by department returns just the city of that department.
        assertThat(ids(call(post("/city/allByFilter"), "{\"departmentId\":" + department + "}", 200))).containsExactly(usedCity);
        assertThat(call(delete("/city/delete/" + usedCity), 409).asText()).isEqualTo("Нельзя удалить город, так как он используется в Отделениях.");

        // The city goes first because it is what blocked the region's delete above.
        call(delete("/city/delete/" + saved.get("id")), 200);
        call(delete("/region/delete/" + region.get("id")), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM region WHERE id = ?", Long.class, region.get("id").asLong())).isZero();
    }

    @Test
    void departmentIsMadeWithDefaultsEditedAndDeleted() throws Exception {
        long id = department(false);
        JsonNode department = department(id);
        // A new department starts on dispatching scheme 1 and settings kit 1 and gets
        // pre-registration operator resources.
        assertThat(jdbc.queryForMap("SELECT current_dispatching_scheme_id, settings_kit_id FROM department WHERE id = ?", id))
                .containsEntry("current_dispatching_scheme_id", 1L).containsEntry("settings_kit_id", 1L);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM pre_registration_operator_resource WHERE department_id = ?", Long.class, id))
                .isPositive();
        // the filter lists departments with an operation tree, which a configuration package gives
        call(post("/department/allByFilter"), "{\"cityId\":" + department.get("city").get("id") + "}", 404);

        String newName = unique("Отделение");
        // Every occurrence of the Russian name in the JSON text is replaced, so the rest of the
        // body is the stored department unchanged.
        call(put("/department/edit"), department.toString().replace(department.get("nameRu").asText(), newName), 200);
        assertThat(call(get("/department/nameById/" + id), 200).get("nameRu").asText()).isEqualTo(newName);
        // the same names as another department
        JsonNode other = department(department(false));
        // The other department is given both names the first one now holds, so the uniqueness
        // check answers 409.
        call(put("/department/edit"), other.toString().replace(other.get("nameRu").asText(), newName)
                .replace(other.get("nameEn").asText(), department.get("nameEn").asText()), 409);

        long workplace = workplace(id);
        // The pre-delete validation lists what still refers to the department; with a workplace it
        // mentions Workplace.
        assertThat(call(get("/department/validationBeforeDelete/" + id), 409).toString()).contains("Workplace");
        assertThat(call(delete("/department/delete/" + id), 409).asText()).isEqualTo("Нельзя удалить отделение, так как на него назначено рабочее место");
        call(delete("/workplace/delete/" + workplace), 200);
        // what is left the delete takes with it
        assertThat(call(get("/department/validationBeforeDelete/" + id), 409).toString()).doesNotContain("Workplace");
        call(delete("/department/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM department WHERE id = ?", Long.class, id)).isZero();
    }

    @Test
    void licenceLimitsRefuseTheDepartmentPastThem() throws Exception {
        long hidden = department(false);
        JsonNode department = department(hidden);
        // Hiding this department first means the visible count below excludes it, so sending it
        // back visible would go past the visible limit.
        call(put("/department/edit"), department.toString().replace("\"visibleInPreRegistration\":true", "\"visibleInPreRegistration\":false"), 200);
        long departments = jdbc.queryForObject("SELECT count(*) FROM department", Long.class);
        long visible = jdbc.queryForObject("SELECT count(*) FROM department WHERE visible_in_pre_registration", Long.class);
        // Both department limits are set to the current counts, so one more department or one more
        // visible one goes past them; the other metrics get LIMIT.
        loadLimits(new LicenseMetricsDTO((int) visible, (int) departments, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, LIMIT));
        try {
            // Removing the id field turns the stored department into a new one for add, and the
            // unique name gets it past the duplicate check to the licence check.
            String body = department.toString().replace("\"id\":" + hidden + ",", "");
            assertThat(call(post("/department/add"), body.replace(department.get("nameRu").asText(), unique("Отделение")), 406).asText())
                    .endsWith("Превышено допустимое количество подключаемых отделений.");
            // switching pre-registration visibility on is held to its own limit
            assertThat(call(put("/department/edit"), department.toString(), 406).asText()).contains("Условия лицензии не позволяют");
        } finally {
            // Limits are reset with null in finally, so later tests are not refused even when an
            // assertion here fails.
            loadLimits(null);
        }
    }

    @Test
    void dispatchingSchemeIsSwitchedAndRecorded() throws Exception {
        long department = department(false);
        // More than one scheme must exist, so switching to scheme 2 is a real change.
        assertThat(call(get("/dispatchingScheme/all"), 200).size()).isGreaterThan(1);
        call(post("/dispatchingScheme/switchScheme").param("departmentId", String.valueOf(department)).param("dispatchingSchemeId", "2"), 200);
        assertThat(jdbc.queryForObject("SELECT current_dispatching_scheme_id FROM department WHERE id = ?", Long.class, department))
                .isEqualTo(2);
        // The switch must also be recorded as an event of type 7.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM event WHERE event_type_id = 7", Long.class)).isPositive();
        // Department 99 must not exist, so the switch answers 400 with the not-exists message.
        assertThat(call(post("/dispatchingScheme/switchScheme").param("departmentId", "99").param("dispatchingSchemeId", "2"), 400).asText())
                .isEqualTo("Сущность с id: 99 не существует в базе данных");
    }

    @Test
    void workplacesAreUniqueInADepartmentAndKeptWhileTheyHoldDevices() throws Exception {
        long department = department(false);
        JsonNode workplace = call(get("/workplace/byId/" + workplace(department)), 200);
        long second = workplace(department);
        // A device of type 4 on the second workplace makes it the only one listed with an operator
        // console and blocks its delete.
        device(4, department, second, "");
        assertThat(call(get("/workplace/all/" + department), 200)).hasSize(2);
        assertThat(ids(call(get("/workplace/findAllWithOperatorConsole/" + department), 200))).containsExactly(second);
        // Without its id the copy is a new workplace with the same name in the same department,
        // which add refuses.
        String duplicate = workplace.toString().replace("\"id\":" + workplace.get("id") + ",", "");
        assertThat(call(post("/workplace/add"), duplicate, 409).asText()).isEqualTo("Наименование рабочего места не уникально.");
        assertThat(call(delete("/workplace/delete/" + second), 409).asText())
                .isEqualTo("Нельзя удалить выбранное рабочее место, так как оно назначено на устройства.");
        String renamed = unique("Окно");
        call(put("/workplace/edit"), workplace.toString().replace(workplace.get("nameRu").asText(), renamed), 200);
        assertThat(call(get("/workplace/byId/" + workplace.get("id")), 200).get("nameRu").asText()).isEqualTo(renamed);
    }

    @Test
    void scheduleKeepsDaysLunchAndExclusionsAndMustHaveDays() throws Exception {
        String name = unique("Будни");
        // One working day from 09:00 to 18:00 with lunch from 13:00 to 14:00, plus one holiday
        // exclusion.
        String body = "{\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\",\"scheduleDays\":[{\"dayOfWeek\":1,\"working\":true,"
                + "\"startTime\":\"09:00:00\",\"endTime\":\"18:00:00\",\"lunch\":true,\"lunchStartTime\":\"13:00:00\",\"lunchEndTime\":\"14:00:00\"}],"
                + "\"scheduleExclusions\":[{\"date\":\"2027-01-01\",\"holiday\":true}]}";
        long id = call(post("/schedule/add"), body, 200).get("id").asLong();
        JsonNode schedule = call(get("/schedule/byId/" + id), 200);
        assertThat(schedule.get("scheduleDays").get(0).get("lunchStartTime").asText()).isEqualTo("13:00:00");
        assertThat(schedule.get("scheduleExclusions")).hasSize(1);
        call(post("/schedule/add"), body, 409);
        // The greedy regex empties scheduleDays up to the last ] before scheduleExclusions; the
        // name still matches the stored schedule, yet the answer is the empty-schedule message, so
        // that check runs before the uniqueness check.
        assertThat(call(post("/schedule/add"), body.replaceAll("\"scheduleDays\":\\[.*\\],\"scheduleExclusions", "\"scheduleDays\":[],\"scheduleExclusions"), 409)
                .asText()).isEqualTo("Путой график работы");
        // An operation node with no schedule answers 404.
        call(get("/schedule/byOperationNodeId").param("operationNodeId", "999"), 404);

        long department = department(false);
        long used = call(get("/schedule/byDepartmentId/" + department), 200).get("id").asLong();
        // The department's own schedule is in use and refused with 409, while the new unused one
        // is deleted.
        call(delete("/schedule/delete/" + used), 409);
        call(delete("/schedule/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM schedule WHERE id = ?", Long.class, id)).isZero();
    }
}
