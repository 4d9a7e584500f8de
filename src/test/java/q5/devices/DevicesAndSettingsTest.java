/*
 * Integration tests for device, settings-kit, central-setting and printer endpoints, sent through
 * MockMvc with the base class's call helpers and checked in both the JSON replies and the database
 * through jdbc. Most tests build their own department, workplace or device with inherited helpers,
 * so ids come from the database at run time. Some tests rely on seeded rows: settings kit 2,
 * default value 201, and central settings 21 and 34. Tests that change data other tests read
 * (licence limits, value 201, setting 21) set it back to a fixed value in a finally block or with
 * a last call.
 */
package q5.devices;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import q5.QmsTestBase;
import q5.license.dto.LicenseMetricsDTO;

/**
 * Devices, default device settings, a device's own settings, settings kits, central settings and
 * printer states.
 */
class DevicesAndSettingsTest extends QmsTestBase {

    /**
     * Returns a fragment that starts with a comma so it can be appended inside a JSON object that
     * is still open, carrying the given IP, port 8090 and window 1; it is passed as device()'s
     * last argument and appended after the workplace in otherPanel.
     */
    private String panel(long workplace, String ip) {
        return ",\"deviceIpAddress\":\"" + ip + "\",\"devicePort\":8090,\"windowNumberOnTheOperatorsDisplay\":1";
    }

    /**
     * Reads the value a device stores for one setting; JdbcTemplate.queryForObject throws if no
     * row matches, so a setting the device never received fails the test rather than returning
     * null.
     */
    private String settingValue(long device, long setting) {
        return jdbc.queryForObject("SELECT value_common FROM redefined_device_setting_value WHERE device_id = ? AND device_setting_id = ?",
                String.class, device, setting);
    }

    @Test
    void devicesOfEachTypeAreAddedOnePerWorkplaceAndDeleted() throws Exception {
        long department = department(false);
        long workplace = workplace(department);
        // Type 4 (held as console) and type 3 (held as panel) share one workplace, while type 2
        // (held as board) gets no workplace at all.
        long console = device(4, department, workplace, "");
        long panel = device(3, department, workplace, panel(workplace, "127.0.0.7"));
        long board = device(2, department, null, "");
        // The IP and port sent for the panel come back as its stored values for settings 7 and 10.
        assertThat(settingValue(panel, 7)).isEqualTo("127.0.0.7");
        assertThat(settingValue(panel, 10)).isEqualTo("8090");
        assertThat(call(get("/device/byId/" + panel), 200).get("deviceIpAddress").asText()).isEqualTo("127.0.0.7");
        assertThat(call(get("/device/byDeviceTypeId").param("departmentId", String.valueOf(department)).param("deviceTypeId", "2"), 200)
                .get(0).get("id").asLong()).isEqualTo(board);

        // The department and workplace are embedded exactly as their byId endpoints return them,
        // and the object is left unclosed so later fields can be appended.
        String second = "{\"nameRu\":\"Пульт 2\",\"nameEn\":\"Console 2\",\"active\":true,\"deviceType\":{\"id\":4},\"department\":"
                + call(get("/department/byId/" + department), 200) + ",\"workplace\":" + call(get("/workplace/byId/" + workplace), 200);
        // A second type-4 device on the same workplace is refused with 409.
        assertThat(call(post("/device/add"), second + "}", 409).asText()).isEqualTo("Устройство указанного типа уже добавлено.");
        long otherWorkplace = workplace(department);
        // Textual edit that turns the body into type 3 on a new workplace; the workplace replace
        // depends on the serialized workplace having its id followed by a comma.
        String otherPanel = second.replace("\"id\":4}", "\"id\":3}").replace("\"id\":" + workplace + ",", "\"id\":" + otherWorkplace + ",");
        assertThat(call(post("/device/add"), otherPanel + panel(otherWorkplace, "127.0.0.7") + "}", 409).asText())
                .isEqualTo("Указанный IP-адрес занят другим устройством в сети.");
        // a panel needs its port and window number too
        call(post("/device/add"), otherPanel + ",\"deviceIpAddress\":\"127.0.0.8\"}", 409);

        call(delete("/device/delete/" + console), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM device WHERE id = ?", Long.class, console)).isZero();
    }

    @Test
    void licenceLimitRefusesTheDevicePastIt() throws Exception {
        long department = department(false);
        device(2, department, null, "");
        // Counts every type-2 device in the database, including rows left by other tests, so the
        // limit equals the current count and the next one goes past it.
        int boards = jdbc.queryForObject("SELECT count(*) FROM device WHERE device_type_id = 2", Integer.class);
        // LIMIT in every other slot leaves those metrics open; only the sixth argument is set to
        // the board count.
        loadLimits(new LicenseMetricsDTO(LIMIT, LIMIT, LIMIT, LIMIT, LIMIT, boards, LIMIT, LIMIT));
        try {
            String board = "{\"nameRu\":\"Табло\",\"nameEn\":\"Board\",\"active\":true,\"deviceType\":{\"id\":2},\"department\":"
                    + call(get("/department/byId/" + department), 200);
            assertThat(call(post("/device/add"), board + "}", 406).asText()).endsWith("Превышено допустимое количество подключаемых устройств.");
            // a console is not limited
            device(4, department, workplace(department), "");
        } finally {
            // Runs in finally so the tight limit cannot outlive this test even when an assertion
            // fails.
            loadLimits(null);
        }
    }

    @Test
    void defaultSettingsOfAKitAreEditedAndBreakReasonsReplaced() throws Exception {
        // Seeded kit 2's defaults include autoCall but not deviceIpAddress.
        JsonNode kit = call(get("/defaultDeviceSettingCustom/bySettingsKitId/2"), 200);
        assertThat(kit.toString()).contains("autoCall").doesNotContain("deviceIpAddress");
        // The first entry carries id 201 and updates that row; the second has no id and is stored
        // as a value for setting 3 in kit 2.
        call(put("/defaultDeviceSettingCustom/edit"), "[{\"id\":201,\"deviceSetting\":{\"id\":1},\"settingsKit\":{\"id\":2},\"valueCommon\":\"true\"},"
                + "{\"deviceSetting\":{\"id\":3},\"settingsKit\":{\"id\":2},\"valueRu\":\"Обед\",\"valueEn\":\"Lunch\"}]", 200);
        try {
            assertThat(jdbc.queryForObject("SELECT value_common FROM default_device_setting_value WHERE id = 201", String.class)).isEqualTo("true");
            // containsExactly proves a single setting-3 row remains for kit 2 after the edit.
            assertThat(jdbc.queryForList("SELECT value_ru FROM default_device_setting_value WHERE settings_kit_id = 2 AND device_setting_id = 3",
                    String.class)).containsExactly("Обед");
        } finally {
            // Puts row 201 back to "false" so later runs start from the same value.
            call(put("/defaultDeviceSettingCustom/edit"), "[{\"id\":201,\"deviceSetting\":{\"id\":1},\"settingsKit\":{\"id\":2},\"valueCommon\":\"false\"}]", 200);
        }
    }

    @Test
    void aDeviceOverridesItsSettingsAndTheKioskReadsThem() throws Exception {
        long department = department(false);
        long kiosk = device(1, department, null, "");
        // Type 1 (held as kiosk) gets its own value 45 for setting 27.
        call(put("/redefinedDeviceSettingCustom/edit"), "[{\"device\":{\"id\":" + kiosk + "},\"deviceSetting\":{\"id\":27},\"valueCommon\":\"45\"}]", 200);
        assertThat(settingValue(kiosk, 27)).isEqualTo("45");
        assertThat(call(get("/redefinedDeviceSettingCustom/byDeviceId/" + kiosk), 200).toString()).contains("\"45\"");
        assertThat(call(get("/redefinedDeviceSettingCustom/registrar/byDeviceId").param("deviceId", String.valueOf(kiosk))
                .param("languageId", "134"), 200).toString()).contains("45");
        // a deletion marker for a setting that the device doesn't override saves nothing
        call(put("/redefinedDeviceSettingCustom/edit"), "[{\"id\":-1,\"device\":{\"id\":" + kiosk + "},\"deviceSetting\":{\"id\":28}}]", 200);
        // Only the setting-27 row exists for this device, so the id -1 entry for setting 28 added
        // nothing.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM redefined_device_setting_value WHERE device_id = ?", Long.class, kiosk)).isOne();
    }

    @Test
    void settingsKitIsCopiedFromTheCurrentOneAppliedAndKeptWhileUsed() throws Exception {
        // A unique name keeps reruns from hitting the duplicate-name refusal checked below.
        String name = unique("Набор филиала");
        String body = "{\"nameRu\":\"" + name + "\",\"nameEn\":\"" + name + "\"}";
        call(post("/settingsKit/add"), body, 201);
        long kit = jdbc.queryForObject("SELECT id FROM settings_kit WHERE name_ru = ?", Long.class, name);
        // The new kit holds as many default values as kit 2, showing it is filled by copying.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM default_device_setting_value WHERE settings_kit_id = ?", Long.class, kit))
                .isEqualTo(jdbc.queryForObject("SELECT count(*) FROM default_device_setting_value WHERE settings_kit_id = 2", Long.class));
        assertThat(call(post("/settingsKit/add"), body, 409).asText()).isEqualTo("Наименование набора настроек не уникально.");

        long department = department(false);
        // The kit id goes in a request parameter, and the departments it applies to go in the body
        // as a list.
        call(post("/settingsKit/apply").param("settingsKitId", String.valueOf(kit)), "[{\"id\":" + department + "}]", 200);
        assertThat(jdbc.queryForObject("SELECT settings_kit_id FROM department WHERE id = ?", Long.class, department)).isEqualTo(kit);
        assertThat(call(get("/settingsKit/allDepartmentsBySettingsKitId/" + kit), 200)).hasSize(1);
        // The department applied above now uses the kit, so deletion is refused.
        assertThat(call(delete("/settingsKit/delete/" + kit), 409).asText()).isEqualTo("Нельзя удалить набор настроек, так как он используется в Отделениях.");
    }

    @Test
    void centralSettingsAreSavedWhenTheirValuesFit() throws Exception {
        assertThat(call(get("/centralSettingCustom/allForFront"), 200).toString()).contains("centralSettingValues");
        // Setting 34 takes letters separated by bare commas.
        call(put("/centralSettingCustom/edit"), "[{\"id\":34,\"centralSetting\":{\"id\":34},\"valueRu\":\"А,Б,В\",\"valueEn\":\"A,B,C\"}]", 200);
        assertThat(jdbc.queryForObject("SELECT value_ru FROM central_setting_value WHERE id = 34", String.class)).isEqualTo("А,Б,В");
        // Spaces after the commas make the value invalid; the 409 leaves the stored value
        // untouched, as the next assertion checks.
        assertThat(call(put("/centralSettingCustom/edit"), "[{\"id\":34,\"centralSetting\":{\"id\":34},\"valueRu\":\"А, Б\",\"valueEn\":\"A, B\"}]", 409)
                .asText()).isEqualTo("Проверьте правильность набора букв, доступных для выбора в талоне. Набор букв определён неверно!");
        assertThat(jdbc.queryForObject("SELECT value_ru FROM central_setting_value WHERE id = 34", String.class)).isEqualTo("А,Б,В");
        call(put("/centralSettingCustom/edit"), "[{\"id\":34,\"centralSetting\":{\"id\":34},\"valueRu\":\"А,Б,В,Г,Д\",\"valueEn\":\"A,B,C,D,E\"}]", 200);

        // the greatest common divisor of the services' pre-registration intervals (15 minutes here)
        service(department(false), "Ж");
        // With a 15-minute interval, 7 is refused because 15 / 7 leaves a remainder.
        assertThat(call(put("/centralSettingCustom/edit"), "[{\"id\":21,\"centralSetting\":{\"id\":21},\"valueCommon\":\"7\"}]", 409).asText())
                .isEqualTo("Длительность интервалов предварительных записей по услугам не кратна введённому НОДу");
        // 5 is accepted since 15 = 3 × 5.
        call(put("/centralSettingCustom/edit"), "[{\"id\":21,\"centralSetting\":{\"id\":21},\"valueCommon\":\"5\"}]", 200);
        assertThat(jdbc.queryForObject("SELECT value_common FROM central_setting_value WHERE id = 21", String.class)).isEqualTo("5");
        // Restores 15 for later tests.
        call(put("/centralSettingCustom/edit"), "[{\"id\":21,\"centralSetting\":{\"id\":21},\"valueCommon\":\"15\"}]", 200);
    }

    @Test
    void printerStateIsSentOnTheCommonStream() throws Exception {
        // The stream is opened before the states are sent, so the response buffer collects
        // whatever is written afterwards.
        MockHttpServletResponse stream = mockMvc.perform(get("/notification/commonStream")).andReturn().getResponse();
        call(get("/printer/setState").param("departmentId", "1").param("deviceId", "2").param("printerState", "NoPaper"), 200);
        call(get("/printer/setState").param("departmentId", "1").param("deviceId", "2").param("printerState", "PRINTER_STATUS_PRINTING"), 200);
        // NoPaper reaches the stream but the printing state does not.
        assertThat(stream.getContentAsString(StandardCharsets.UTF_8)).contains("NoPaper").doesNotContain("PRINTER_STATUS_PRINTING");
    }
}
