/*
 * Checks each report endpoint, both its JSON answer and its Excel export, against one shared
 * department day. day() builds that day on first use and keeps it in static fields for every test
 * in the class. The day holds two tickets for one service. The first ticket is moved a minute
 * earlier, then taken, marked as came and completed by the console's operator. The second is
 * called by id and marked as not came. One web booking and one preregistration are then made for
 * tomorrow. report() adds the department and the today-to-tomorrow range to each request, and
 * exported() fetches an export and counts its rows; tests only read the shared day.
 */
package q5.reports;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import q5.QmsTestBase;

/**
 * The reports and their exports, over a department where one client was served, one did not come
 * and two appointments were made; the reports' filter lists.
 */
class ReportsTest extends QmsTestBase {
    /**
     * Dates as ISO strings, fixed when the class loads. The range runs from today to tomorrow so
     * that tomorrow's appointments fall inside it.
     */
    private static final String TODAY = LocalDate.now().toString();
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * The department's day, made once for all the reports.
     */
    private static Console day;
    /**
     * Ids of the day's two tickets, set together with day.
     */
    private static long served;
    private static long missed;

    /**
     * Builds the day the first time a test needs it and returns the same console afterwards. day
     * is assigned only after every step, so a failure partway leaves it null and the next test
     * builds a fresh day.
     */
    private Console day() throws Exception {
        if (day == null) {
            Console console = console(service(department(false), "Р"));
            // Both tickets are taken before either is handled, so served is the first ticket,
            // Р001.
            served = ticket(console.service(), console.service().node());
            missed = ticket(console.service(), console.service().node());
            // the first came a minute before the second
            jdbc.update("UPDATE client SET registration_date_time = registration_date_time - interval '1 minute' WHERE id = ?", served);
            // Its events of type 9 move back by the same minute so they agree with the client row;
            // the tickets report later expects a wait of at least 60 seconds.
            jdbc.update("UPDATE event SET date_time_column = date_time_column - interval '1 minute' WHERE client_id = ? AND event_type_id = 9",
                    served);
            // The operator takes a client from the queue, then marks served as came and completes
            // it with a service time of 300 and withoutCall set.
            voc(console, get("/voc/client/byUser"), 200);
            voc(console, get("/voc/client/came").param("clientId", String.valueOf(served)), 200);
            voc(console, get("/voc/client/completeService").param("clientId", String.valueOf(served)).param("serviceTime", "300")
                    .param("withoutCall", "true"), 200);
            // missed is called by id and marked as not came with a service time of 0, for this
            // operation only.
            voc(console, get("/voc/client/byId").param("clientId", String.valueOf(missed)), 200);
            voc(console, get("/voc/client/notCame").param("clientId", String.valueOf(missed)).param("serviceTime", "0")
                    .param("isForAllOperation", "false"), 200);
            // One booking body for tomorrow at 10:00 with a name and phone. The preregistration
            // reuses it at 11:00, giving two appointments made through two different endpoints.
            String booking = "{\"department\":{\"id\":" + console.service().department() + "},\"operationNode\":{\"id\":"
                    + console.service().node() + "},\"registrationDateTime\":\"" + LocalDateTime.now().withNano(0) + "\",\"startServiceDateTime\":\""
                    + TOMORROW + "T10:00:00\",\"fullName\":\"Петров Пётр\",\"phone\":\"79161234567\"}";
            call(post("/booking/web/addRegistration"), booking, 200);
            call(post("/preRegistration/add"), booking.replace("T10:00:00", "T11:00:00"), 201);
            day = console;
        }
        return day;
    }

    private MockHttpServletRequestBuilder report(String path) throws Exception {
        // Every report shares the department and the range; calling day() here is what builds the
        // day on a test's first request.
        return get(path).param("departmentId", String.valueOf(day().service().department())).param("dateStart", TODAY)
                .param("dateEnd", TOMORROW);
    }

    /**
     * The rows of the export's first sheet: the heading, the data and, but for the tickets, the
     * totals.
     */
    private int exported(MockHttpServletRequestBuilder request) throws Exception {
        // Sent with the admin token directly instead of through call, because the body is binary
        // and no status is checked.
        byte[] workbook = mockMvc.perform(request.header("Authorization", adminToken())).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook read = new XSSFWorkbook(new ByteArrayInputStream(workbook))) {
            // getPhysicalNumberOfRows counts only rows that exist on the sheet, so empty gaps
            // between rows add nothing.
            return read.getSheetAt(0).getPhysicalNumberOfRows();
        }
    }

    @Test
    void ticketsReportListsEachTicketWithItsTimes() throws Exception {
        // Page 1 with size 10 holds both tickets.
        JsonNode report = call(report("/ticketsReport/byFilters").param("page", "1").param("pageSize", "10"), 200);
        JsonNode tickets = report.get("ticketsReportDTOS");
        assertThat(tickets).hasSize(2);
        // The first row is the served ticket, with the fixture operator's name and a wait of at
        // least the minute added above.
        assertThat(tickets.get(0).get("ticket").asText()).isEqualTo("Р001");
        assertThat(tickets.get(0).get("operatorName").asText()).isEqualTo("Иванов Иван");
        assertThat(tickets.get(0).get("waitingDurationTime").asLong()).isGreaterThanOrEqualTo(60);
        // The second ticket was never completed, so it has no finish time.
        assertThat(tickets.get(1).get("finishServiceTime").isNull()).isTrue();
        // sorted by the workplace, the ticket never called comes last
        JsonNode byWorkplace = call(report("/ticketsReport/byFilters").param("orderByColumn", "workplaceName").param("isDescending", "true")
                .param("page", "1").param("pageSize", "10"), 200).get("ticketsReportDTOS");
        assertThat(byWorkplace.get(0).get("ticket").asText()).isEqualTo("Р001");
        // Three rows: the heading and the two tickets, with no totals row.
        assertThat(exported(report("/ticketsReport/export"))).isEqualTo(3);
    }

    @Test
    void actionsReportCountsServedAndUnservedByOperation() throws Exception {
        // Without grouping by group there is a single operation row, and it counts both tickets.
        JsonNode report = call(report("/actionsInContextOfOperationsReport/byFilters").param("isGroupByGroup", "false"), 200);
        JsonNode operation = report.get("actionsInContextOfOperationsReportDTOS").get(0);
        assertThat(operation.get("totalNumberOperations").asLong()).isEqualTo(2);
        assertThat(operation.get("numberServedClients").asLong()).isOne();
        // One unserved client out of two gives 50 percent, and paging reports one item.
        assertThat(operation.get("percentOfUnServedClients").asLong()).isEqualTo(50);
        assertThat(report.get("paging").get("totalItems").asLong()).isOne();
        // The grouped export only needs more than its heading row.
        assertThat(exported(report("/actionsInContextOfOperationsReport/export").param("isGroupByGroup", "true"))).isGreaterThan(1);
    }

    @Test
    void serviceMetricsReportGroupsByDay() throws Exception {
        // Unit 2 with grouping by department; the first row carries today's day of month and a
        // null hour. The waiting threshold is given as hh:mm:ss.
        JsonNode report = call(report("/clientsServiceMetricsReport/byFilters").param("unitOfTimeEnumId", "2").param("groupDepartmentId", "true")
                .param("clientWaitingTime", "00:10:00"), 200);
        JsonNode day = report.get("clientsServiceMetricsReportDTOS").get(0);
        assertThat(day.get("dateDay").asInt()).isEqualTo(LocalDate.now().getDayOfMonth());
        assertThat(day.get("dateHour").isNull()).isTrue();
        // Both tickets fall in today's row, and one of them counts as out of service.
        assertThat(day.get("numberTickets").asLong()).isEqualTo(2);
        assertThat(day.get("numberOutOfServiceCustomers").asLong()).isOne();
        // The export uses unit 3 and no department grouping.
        assertThat(exported(report("/clientsServiceMetricsReport/export").param("unitOfTimeEnumId", "3").param("clientWaitingTime", "00:10:00"))).isGreaterThan(1);
    }

    @Test
    void detailClientsReportFiltersAndSortsByDenial() throws Exception {
        // Sorting by the denial mark in descending order puts "Да", the missed client, first; the
        // served client follows, with the console's login.
        JsonNode clients = call(report("/detailClientsServiceReport/byFilters").param("orderByColumn", "denialServiceSymptom")
                .param("isDescending", "true").param("page", "1").param("pageSize", "10"), 200).get("detailClientsServiceReportDTOS");
        assertThat(clients).hasSize(2);
        assertThat(clients.get(0).get("denialServiceSymptom").asText()).isEqualTo("Да");
        assertThat(clients.get(1).get("userLogin").asText()).isEqualTo(day().login());
        // Filtering by ticket text leaves Р001 alone, and its denial mark is empty rather than
        // "Нет".
        JsonNode one = call(report("/detailClientsServiceReport/byFilters").param("ticketLetterAndNumber", "Р001"), 200)
                .get("detailClientsServiceReportDTOS");
        assertThat(one).hasSize(1);
        assertThat(one.get(0).get("denialServiceSymptom").asText()).isEmpty();
        // "Нет" keeps the served visit alone
        assertThat(call(report("/detailClientsServiceReport/byFilters").param("deniedService", "2"), 200)
                .get("detailClientsServiceReportDTOS").findValues("ticketLetterAndNumber")).extracting(JsonNode::asText).containsExactly("Р001");
        // Four rows: the heading, the two clients and the totals.
        assertThat(exported(report("/detailClientsServiceReport/export"))).isEqualTo(4);
    }

    @Test
    void operatorWorkReportsShowTheSessionAndItsSummary() throws Exception {
        // /user/byLogin takes the login as the raw body and returns the user with its id.
        long user = call(post("/user/byLogin"), day().login(), 200).get("id").asLong();
        // The operator's one session gives one interval of type "Работа"; its export adds a
        // heading and totals, making three rows.
        JsonNode intervals = call(report("/detailOperatorsWorkReport/byFilters").param("userId", String.valueOf(user)), 200)
                .get("detailOperatorWorkReportDTOS");
        assertThat(intervals).hasSize(1);
        assertThat(intervals.get(0).get("intervalType").asText()).isEqualTo("Работа");
        assertThat(exported(report("/detailOperatorsWorkReport/export").param("userId", String.valueOf(user)))).isEqualTo(3);

        // Unit 3, grouped by user and ordered by month, gives a row for the current month in which
        // workplace time is at least the client service time.
        JsonNode summary = call(report("/operatorWorkSummaryReport/byFilters").param("userId", String.valueOf(user))
                .param("unitOfTimeEnumId", "3").param("groupUserId", "true").param("orderByColumn", "month"), 200);
        JsonNode row = summary.get("operatorWorkSummaryReportDTOS").get(0);
        assertThat(row.get("userName").asText()).isEqualTo("Иванов Иван");
        assertThat(row.get("month").asInt()).isEqualTo(LocalDate.now().getMonthValue());
        assertThat(row.get("sumWorkplaceTime").asLong()).isGreaterThanOrEqualTo(row.get("clientServiceTime").asLong());
        assertThat(exported(report("/operatorWorkSummaryReport/export").param("unitOfTimeEnumId", "3"))).isGreaterThan(1);
    }

    @Test
    void preRecordingReportCountsTheAppointmentsByHowTheyWereMade() throws Exception {
        // One row for tomorrow counting both appointments: one made through the web booking and
        // one through the administration endpoint, with neither claimed yet.
        JsonNode row = call(report("/preRecordingReport/byFilters"), 200).get("preRecordingReportDTOS").get(0);
        assertThat(row.get("serviceDate").asText()).isEqualTo(TOMORROW);
        assertThat(row.get("totalPreRegistrationTickets").asLong()).isEqualTo(2);
        assertThat(row.get("numberReceivedViaInternet").asLong()).isOne();
        assertThat(row.get("numberReceivedThroughAdministrationModule").asLong()).isOne();
        assertThat(row.get("numberOfUnclaimedTicket").asLong()).isEqualTo(2);
        // The heading, the row and the totals make three.
        assertThat(exported(report("/preRecordingReport/export"))).isEqualTo(3);
    }

    @Test
    void filterListsOfferWhatTheDayRecorded() throws Exception {
        Console console = day();
        String department = String.valueOf(console.service().department());
        // The departments with activity in the range include this one.
        assertThat(call(get("/reportFilters/departments").param("fromDate", TODAY).param("toDate", TOMORROW), 200).toString())
                .contains("\"id\":" + department);
        // Only the console's operator worked in this department.
        assertThat(call(get("/reportFilters/operators").param("fromDate", TODAY).param("toDate", TOMORROW)
                .param("departmentId", department), 200)).hasSize(1);
        // No parameters are passed, and three units of time come back.
        assertThat(call(get("/reportFilters/unitOfTime"), 200)).hasSize(3);
        assertThat(call(get("/reportFilters/tickets").param("fromDate", TODAY).param("toDate", TOMORROW).param("departmentId", department), 200)
                .toString()).contains("Р001");
    }
}
