/*
 * Tests pre-registration: booking through the public booking endpoints, administrator add, filter,
 * edit and delete with interval limits, the free-interval listing, kiosk booking and SMS
 * resending, the automatic confirmation that moves due bookings into the live queue, and kiosk
 * check-in by confirmation code. Each test makes its own department and service with the inherited
 * service helper, a different letter each time. It books with the booking body and checks the
 * outcome through responses, jdbc reads and the texts recorded on sms. Start times are set on
 * TOMORROW, inside the allowed booking window.
 */
package q5.queue;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import q5.QmsTestBase;
import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;
import q5.service.custom.PreRegistrationAutomaticConfirmationScheduleService;

/**
 * Internet booking, pre-registrations in the administration module, free slots, a kiosk's booking,
 * the SMS sent again, the confirmation of those due now, and the SMS texts.
 */
class PreRegistrationTest extends QmsTestBase {
    /**
     * Computed once at class load in ISO yyyy-MM-dd form, so appending a T and a time gives a
     * LocalDateTime string.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * The test calls confirmPreRegistrationClients on it directly instead of waiting for its
     * schedule.
     */
    @Autowired
    private PreRegistrationAutomaticConfirmationScheduleService confirmation;

    private String booking(Service service, String start) {
        // The web booking and administrator add share this body: department and operation node by
        // id, a registration time of now without nanoseconds, the requested start, and the fixed
        // name and phone the SMS assertions look for.
        return "{\"department\":{\"id\":" + service.department() + "},\"operationNode\":{\"id\":" + service.node() + "},"
                + "\"registrationDateTime\":\"" + LocalDateTime.now().withNano(0) + "\",\"startServiceDateTime\":\"" + start + "\","
                + "\"fullName\":\"Петров Пётр\",\"phone\":\"79161234567\"}";
    }

    /**
     * Each text that went to the SMS service, by phone.
     */
    @SuppressWarnings("unchecked")
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // The first argument of each invocation Mockito recorded on sms is a map from phone to
        // message, and each entry becomes phone, a colon and the text, across all recorded calls.
        Mockito.mockingDetails(sms).getInvocations().forEach(invocation -> ((Map<String, MessageAndDateDTO>) invocation.getArgument(0))
                .forEach((phone, message) -> texts.add(phone + ": " + message.getMessage())));
        return texts;
    }

    @Test
    void visitorBooksOverTheInternetUntilTheIntervalIsFull() throws Exception {
        Service service = service(department(false), "Т");
        assertThat(call(get("/booking/department/all"), 200).toString()).contains("\"id\":" + service.department());
        assertThat(call(post("/booking/operationNode"), "{\"departmentId\":" + service.department() + "}", 200).toString())
                .contains(String.valueOf(service.node()));
        long city = call(get("/department/byId/" + service.department()), 200).get("city").get("id").asLong();
        assertThat(call(post("/booking/city/allByFilter"), "{\"operationId\":" + service.operation() + "}", 200).toString())
                .contains("\"id\":" + city);
        assertThat(call(post("/booking/department/allByFilter"), "{\"cityId\":" + city + "}", 200).toString())
                .contains("\"id\":" + service.department());
        // Booked at 10:00 tomorrow; the 15-minute interval gives the end of 10:15 asserted below.
        JsonNode booking = call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T10:00:00"), 200);

        String code = booking.get("confirmationCode").asText();
        // The six-character code comes back in the response and is also quoted in the booking SMS.
        assertThat(code).hasSize(6);
        assertThat(booking.get("ticketLetter").asText()).isEqualTo("ПР");
        assertThat(booking.get("endServiceDateTime").asText()).isEqualTo(TOMORROW + "T10:15:00");
        assertThat(texts()).contains("79161234567: Петров Пётр, вы записаны на " + LocalDate.now().plusDays(1)
                .format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")) + " 10:00. Код подтверждения: " + code);
        // Sending the booking SMS sets sms_count to 1.
        assertThat(jdbc.queryForObject("SELECT sms_count FROM registration WHERE id = ?", Integer.class, booking.get("id").asLong())).isOne();

        call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T10:00:00"), 200);
        // A second booking at 10:00 succeeds and the third is refused with 404, so one interval
        // holds two bookings.
        assertThat(call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T10:00:00"), 404).asText())
                .startsWith("Превышен лимит записей на один интервал");
    }

    @Test
    void administratorManagesPreRegistrationsAndAnOperatorMayNot() throws Exception {
        Service service = service(department(false), "Ц");
        // Administrator add answers 201, where the web booking answers 200.
        call(post("/preRegistration/add"), booking(service, TOMORROW + "T11:00:00"), 201);
        JsonNode registrations = call(get("/preRegistration/allByDepartment").param("departmentId", String.valueOf(service.department())), 200);
        assertThat(registrations).hasSize(1);
        long id = registrations.get(0).get("id").asLong();
        // Tomorrow's full day with a time window of 09:00 to 12:00, which contains the 11:00
        // booking.
        JsonNode found = call(post("/preRegistration/byFilter"), "{\"departmentId\":" + service.department() + ",\"fromDateTime\":\"" + TOMORROW
                + "T00:00:00\",\"toDateTime\":\"" + TOMORROW + "T23:59:59\",\"startServiceTime\":\"09:00:00\",\"endServiceTime\":\"12:00:00\"}", 200);
        assertThat(found).hasSize(1);
        // the end time of day bounds each registration's start, on the last day of the range only
        assertThat(call(post("/preRegistration/byFilter"), "{\"departmentId\":" + service.department() + ",\"toDateTime\":\"" + TOMORROW
                + "T00:00:00\",\"endServiceTime\":\"11:00:00\"}", 200)).hasSize(1);
        // With the range ending today, tomorrow's booking is left out whatever the time bound.
        assertThat(call(post("/preRegistration/byFilter"), "{\"departmentId\":" + service.department() + ",\"toDateTime\":\""
                + LocalDate.now() + "T00:00:00\",\"endServiceTime\":\"12:00:00\"}", 200)).isEmpty();

        // Read as ObjectNode so fields can be replaced before it is sent to edit.
        ObjectNode registration = (ObjectNode) call(get("/preRegistration/byId/" + id), 200);
        // the department as the panel's list holds it
        registration.set("department", call(get("/department/byId/" + service.department()), 200));
        // putObject replaces the node with an object holding just the id.
        registration.putObject("operationNode").put("id", service.node());
        // a second booking fills the interval: the first keeps its place, another is not moved in
        call(post("/preRegistration/add"), booking(service, TOMORROW + "T11:00:00"), 201);
        // Only the name changes, and the stored full_name confirms the update.
        call(put("/preRegistration/edit"), registration.toString().replace("Петров Пётр", "Сидоров Сидор"), 200);
        assertThat(jdbc.queryForObject("SELECT full_name FROM registration WHERE id = ?", String.class, id)).isEqualTo("Сидоров Сидор");
        call(post("/preRegistration/add"), booking(service, TOMORROW + "T11:30:00"), 201);
        // The 11:30 booking's id is looked up by its start time, and the body still carries the
        // 11:00 start, so this edit would move it into the full 11:00 interval and is refused.
        registration.put("id", jdbc.queryForObject("SELECT id FROM registration WHERE department_id = ? AND start_service_date_time = ?",
                Long.class, service.department(), LocalDateTime.parse(TOMORROW + "T11:30:00")));
        assertThat(call(put("/preRegistration/edit"), registration.toString(), 404).asText()).startsWith("Превышен лимит записей на один интервал");

        // The operator signs in at a workplace with a console; the add below goes straight through
        // mockMvc with that operator's Authorization header and must answer 403.
        long workplace = workplaceWithConsole(service.department());
        String login = operator(service.department());
        String operatorToken = "Bearer " + signInAsOperator(login, service.department(), workplace).get("token").asText();
        mockMvc.perform(post("/preRegistration/add").header("Authorization", operatorToken).contentType(MediaType.APPLICATION_JSON)
                .content(booking(service, TOMORROW + "T11:15:00"))).andExpect(status().isForbidden());

        // The administrator can delete the booking, and its row is gone afterwards.
        call(delete("/preRegistration/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM registration WHERE id = ?", Long.class, id)).isZero();
    }

    @Test
    void freeIntervalsCountTheBookingsAndKeepToTheWindow() throws Exception {
        Service service = service(department(false), "Ч");
        call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T10:00:00"), 200);
        // Lists tomorrow's intervals for the node; after one booking the 10:00 interval is
        // expected to report availabilityLimit 1.
        JsonNode intervals = call(get("/preRegistration/listIntervals").param("departmentId", String.valueOf(service.department()))
                .param("operationNodeId", String.valueOf(service.node())).param("dateRecord", TOMORROW), 200);
        JsonNode ten = null;
        for (JsonNode interval : intervals.get("intervalDataDTOS")) {
            if (interval.get("startTime").asText().startsWith("10:00")) {
                ten = interval;
            }
        }
        assertThat(ten.get("availabilityLimit").asInt()).isEqualTo(1);
        // A date a year ahead lies outside the allowed booking window and is refused with 409.
        assertThat(call(get("/preRegistration/listIntervals").param("departmentId", String.valueOf(service.department()))
                .param("operationNodeId", String.valueOf(service.node())).param("dateRecord", LocalDate.now().plusYears(1).toString()), 409)
                .asText()).isEqualTo("Выбранная дата не входит в разрешенный интервал записи.");
    }

    @Test
    void kioskBooksForAVisitorAndTheSmsIsSentAgain() throws Exception {
        Service service = service(department(false), "Ш");
        // This GET endpoint takes the start as date, space, time rather than with an ISO T.
        JsonNode booking = call(get("/preRegistration/registrar/add/ByParams").param("departmentId", String.valueOf(service.department()))
                .param("operationNodeId", String.valueOf(service.node())).param("phone", "79161234567").param("fullName", "Петров")
                .param("startServiceDateTime", TOMORROW + " 12:00:00"), 201);
        long id = booking.get("id").asLong();
        // A kiosk booking is stored with way_of_queuing_id 1.
        assertThat(jdbc.queryForObject("SELECT way_of_queuing_id FROM registration WHERE id = ?", Long.class, id)).isOne();

        // Resending takes a JSON array of ids and returns the updated registrations; the booking
        // SMS already counted one, so the count becomes 2.
        JsonNode sent = call(post("/preRegistration/sendSms"), "[" + id + "]", 200);
        assertThat(sent.get(0).get("smsCount").asInt()).isEqualTo(2);
        assertThat(jdbc.queryForObject("SELECT sms_count FROM registration WHERE id = ?", Integer.class, id)).isEqualTo(2);

        // the pre-registration segment may not take the second service
        jdbc.update("UPDATE operation_node_availability SET active = false WHERE operation_node_id = ?", service.secondNode());
        // With the second node's availability switched off, booking it is refused with 409 and a
        // message naming that node's id.
        assertThat(call(get("/preRegistration/registrar/add/ByParams").param("departmentId", String.valueOf(service.department()))
                .param("operationNodeId", String.valueOf(service.secondNode())).param("phone", "79161234567").param("fullName", "Петров")
                .param("startServiceDateTime", TOMORROW + " 12:00:00"), 409).asText()).isEqualTo("Ошибка. Регистрация недоступна на операцию: "
                + service.secondNode());
    }

    @Test
    void registrationsDueNowJoinTheQueueWithTheirReminder() throws Exception {
        Service service = service(department(false), "Щ");
        JsonNode booking = call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T13:00:00"), 200);
        long id = booking.get("id").asLong();
        // due now in the department's time zone
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Antarctica/Vostok")).withNano(0);
        // The start is moved to now in the department's zone so the confirmation sees the booking
        // as due; the end stays 15 minutes later.
        jdbc.update("UPDATE registration SET start_service_date_time = ?, end_service_date_time = ? WHERE id = ?", now, now.plusMinutes(15), id);
        // Setting 20 is false only for the confirmation run and is set back to true in finally,
        // even if the run fails.
        call(put("/centralSettingCustom/edit"), "[{\"id\":20,\"centralSetting\":{\"id\":20},\"valueCommon\":\"false\"}]", 200);
        try {
            // Dropping the booking SMS leaves texts() with only what the confirmation sends.
            Mockito.clearInvocations(sms);
            // the task runs asynchronously, as the scheduler starts it
            confirmation.confirmPreRegistrationClients();
            // Polls every 100 ms up to 100 times, about ten seconds, until the row is marked
            // registered_to_live_queue; if it never is, the assertions below fail.
            for (int wait = 0; wait < 100 && !jdbc.queryForObject("SELECT registered_to_live_queue FROM registration WHERE id = ?",
                    Boolean.class, id); wait++) {
                Thread.sleep(100);
            }
        } finally {
            call(put("/centralSettingCustom/edit"), "[{\"id\":20,\"centralSetting\":{\"id\":20},\"valueCommon\":\"true\"}]", 200);
        }
        assertThat(jdbc.queryForObject("SELECT registered_to_live_queue FROM registration WHERE id = ?", Boolean.class, id)).isTrue();
        // The confirmation puts exactly one client into this department's queue.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM client WHERE department_id = ?", Long.class, service.department())).isOne();
        // The reminder names the ticket as its letter followed by its number.
        assertThat(texts()).containsExactly("79161234567: Ваша запись подтверждена, талон " + booking.get("ticketLetter").asText()
                + booking.get("ticketNumber").asText());
    }

    @Test
    void kioskFindsTheBookingByItsCodeAndQueuesItsVisitor() throws Exception {
        Service service = service(department(false), "Э");
        // A device of type 1 with no workplace serves as the kiosk whose id the code lookup
        // passes.
        long kiosk = device(1, service.department(), null, "");
        JsonNode booking = call(post("/booking/web/addRegistration"), booking(service, TOMORROW + "T14:00:00"), 200);
        // the kiosk compares with the department's clock, two hours ahead of the server's
        LocalDateTime soon = LocalDateTime.now(ZoneId.of("Antarctica/Vostok")).withNano(0).plusMinutes(10);
        // Moving the start to ten minutes ahead on the department's clock is what lets the code
        // lookup accept the booking.
        jdbc.update("UPDATE registration SET start_service_date_time = ?, end_service_date_time = ? WHERE id = ?", soon, soon.plusMinutes(15),
                booking.get("id").asLong());
        String code = booking.get("confirmationCode").asText();

        // A known code answers 202 with errorCode 0, and the unknown 000000 answers 401 with -1.
        JsonNode found = call(get("/integration/ticketKiosk/getPersonalData/byPreRegCode").param("deviceId", String.valueOf(kiosk))
                .param("value", code), 202);
        assertThat(found.get("errorCode").asInt()).isZero();
        assertThat(call(get("/integration/ticketKiosk/getPersonalData/byPreRegCode").param("deviceId", String.valueOf(kiosk))
                .param("value", "000000"), 401).get("errorCode").asInt()).isEqualTo(-1);

        // Registering by code queues the visitor and marks the booking as joined to the live
        // queue.
        call(get("/integration/ticketKiosk/registerClient").param("departmentId", String.valueOf(service.department()))
                .param("serviceId", String.valueOf(service.node())).param("personalInfoAuthType", "code").param("authCode", code).param("personalInfoClientName", "Петров Пётр"), 201);
        assertThat(jdbc.queryForObject("SELECT registered_to_live_queue FROM registration WHERE id = ?", Boolean.class,
                booking.get("id").asLong())).isTrue();
        // the kept booking's visit is in the reports
        assertThat(call(get("/ticketsReport/byFilters").param("departmentId", String.valueOf(service.department()))
                .param("dateStart", LocalDate.now().toString()).param("dateEnd", TOMORROW).param("page", "1").param("pageSize", "10"), 200)
                .get("ticketsReportDTOS").findValues("ticket")).extracting(JsonNode::asText).containsExactly(booking.get("ticketLetter").asText() + "1");
        // Kiosk pre-registration by department, care scheme, node, operation and segment answers
        // 201 with the text registration.
        assertThat(call(post("/integration/ticketKiosk/preRegistration"), "{\"department\":{\"id\":" + service.department()
                + ",\"careScheme\":{\"id\":" + service.careScheme() + "}},\"operationNode\":{\"id\":" + service.node()
                + ",\"operation\":{\"id\":" + service.operation() + "}},\"clientSegment\":{\"id\":" + service.segment() + "}}", 201)
                .asText()).isEqualTo("registration");
    }
}
