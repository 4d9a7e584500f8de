/*
 * Checks the outward-facing channels. These are the remote service point handling a same-day
 * booking, the monitoring views and their SSE streams, and the main information board over STOMP
 * on SockJS. They also include an operator panel driven over HTTP, which a local stub server
 * receives and records, and the scheduled panel ping. The board test connects to the real server
 * port. The booking test verifies the base class's SMS mock. The ping is triggered by calling the
 * scheduler bean directly rather than waiting for its schedule.
 */
package q5.console;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

import q5.QmsTestBase;
import q5.integration.maininformationboard.dto.MainInformationBoardDTO;
import q5.integration.operatorconsole.service.OperatorConsoleSchedulerService;

/**
 * The remote service point, monitoring, the main information board, the operator panel and its
 * ping, and the newClient notice.
 */
class OutboundTest extends QmsTestBase {
    /**
     * The scheduler service, injected so that the test can fire a panel ping on demand.
     */
    @Autowired
    private OperatorConsoleSchedulerService panelPing;


    /**
     * A booking made for tomorrow is moved to now. Then the remote service point signs in, serves
     * it once, refuses a second use of the code, completes it and sends a thank-you SMS.
     */
    @Test
    void remoteServicePointServesTodaysBookingAndSendsTheThanks() throws Exception {
        Service service = service(department(true), "М");
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // Opened before the booking so that the newClientPreRegistration event is captured in this
        // response.
        MockHttpServletResponse rspStream = mockMvc.perform(get("/notification/rsp/userStream")).andReturn().getResponse();
        JsonNode booking = call(post("/booking/web/addRegistration"), "{\"department\":{\"id\":" + service.department() + "},"
                + "\"operationNode\":{\"id\":" + service.node() + "},\"registrationDateTime\":\"" + LocalDateTime.now().withNano(0) + "\","
                + "\"startServiceDateTime\":\"" + tomorrow + "T10:00:00\",\"fullName\":\"Петров Пётр\",\"phone\":\"79161234567\"}", 200);
        // due now, by the server's date and the department's clock
        LocalDateTime now = LocalDateTime.now(ZoneId.of("Antarctica/Vostok")).withNano(0);
        // Keeps the server's date but takes the time of day from the department's clock, so the
        // booking falls due now for the check below.
        jdbc.update("UPDATE registration SET start_service_date_time = ? WHERE id = ?", LocalDate.now().atTime(now.toLocalTime()),
                booking.get("id").asLong());
        String code = booking.get("confirmationCode").asText();
        assertThat(rspStream.getContentAsString(StandardCharsets.UTF_8)).contains("newClientPreRegistration").contains(code);
        String department = String.valueOf(service.department());
        String login = operator(service.department());
        // Signs in for project "rsp" at the department, and the token is sent as a Bearer header
        // on the service calls.
        String token = "Bearer " + signIn("{\"login\":\"" + login + "\",\"password\":\"" + base64(login) + "\",\"projectName\":\"rsp\","
                + "\"department\":{\"id\":" + department + "}}").get("token").asText();

        assertThat(call(get("/rsp/allDepartments"), 200).toString()).contains("\"id\":" + department);
        assertThat(call(get("/rsp/allByDepartment/" + department), 200)).hasSize(1);
        assertThat(call(get("/rsp/checkTime/" + code).param("departmentId", department), 200).asBoolean()).isTrue();
        // Starting service puts the operator in status 9.
        call(get("/rsp/registration/startServiceClient").param("confirmationCode", code).param("departmentId", department)
                .header("Authorization", token), 200);
        assertThat(jdbc.queryForObject("SELECT operator_status_id FROM user_table WHERE login_column = ?", Long.class, login)).isEqualTo(9);
        // The same confirmation code is refused a second time with 425.
        assertThat(call(get("/rsp/registration/startServiceClient").param("confirmationCode", code).param("departmentId", department)
                .header("Authorization", token), 425).asText()).isEqualTo("Код подтверждения предварительной регистрации был уже использован.");

        // Completing with status 9 leaves the registration at status 8 and status_rsp 9, as the
        // query below checks.
        call(patch("/rsp/registration/completeServiceClient").header("Authorization", token),
                "{\"id\":" + booking.get("id") + ",\"status\":{\"id\":9}}", 200);
        assertThat(jdbc.queryForMap("SELECT status_id, status_rsp FROM registration WHERE id = ?", booking.get("id").asLong()))
                .containsEntry("status_id", 8L).containsEntry("status_rsp", 9L);
        // At least one SMS batch must contain the thank-you text addressed to the booking's full
        // name.
        org.mockito.Mockito.verify(sms, org.mockito.Mockito.atLeastOnce()).send(org.mockito.ArgumentMatchers.argThat(
                message -> message.values().stream().anyMatch(text -> text.getMessage().equals("Спасибо за визит, Петров Пётр!"))));
        // An unknown confirmation code answers 404.
        call(get("/rsp/registration/startServiceClient").param("confirmationCode", "1").param("departmentId", department)
                .header("Authorization", token), 404);
    }

    /**
     * The monitoring views list the queue and the operator. Waiting times, excess counts and
     * stream events follow from a ticket aged past its group's limit.
     */
    @Test
    void monitoringShowsTheQueueAndItsOperators() throws Exception {
        Console console = console(service(department(false), "Н"));
        long client = ticket(console.service(), console.service().node());
        String department = String.valueOf(console.service().department());
        assertThat(call(get("/monitoring/clients/" + department), 200).toString()).contains("Н001");
        JsonNode operators = call(get("/monitoring/departmentOperators/" + department), 200);
        assertThat(operators).hasSize(1);
        // The ready operator, not yet serving, shows status 2.
        assertThat(operators.get(0).get("operatorStatus").get("id").asLong()).isEqualTo(2);
        // registered two minutes ago on the department's clock, two hours ahead of the server's,
        // past a one-minute limit
        jdbc.update("UPDATE client SET registration_date_time = registration_date_time - interval '2 minutes' WHERE id = ?", client);
        jdbc.update("UPDATE group_qualification SET wait_max_time = 60 WHERE id = ?", console.service().groupQualification());
        // Server-clock epoch milliseconds from two minutes ago. The views must report it within 30
        // seconds either way.
        long registered = System.currentTimeMillis() - 120_000;
        assertThat(call(get("/monitoring/clients/" + department), 200).get(0).get("registrationDateTime").asLong())
                .isBetween(registered - 30_000, registered + 30_000);
        JsonNode group = call(get("/monitoring/departmentGroups/" + department), 200).get(0);
        assertThat(group.get("startWaitingTime").asLong()).isBetween(registered - 30_000, registered + 30_000);
        // Roughly two minutes of waiting, in milliseconds, with room for the test's own delay.
        assertThat(group.get("factWaitingTime").asLong()).isBetween(115_000L, 150_000L);
        assertThat(group.get("sumClientsWithExceed").asLong()).isOne();
        JsonNode all = null;
        // Keeps the row of this department; the last match wins. If there is none, `all` stays
        // null and the next line throws.
        for (JsonNode row : call(get("/monitoring/allDepartments"), 200)) {
            all = row.get("department").get("id").asText().equals(department) ? row : all;
        }
        assertThat(all.get("averageWaitingTime").asLong()).isBetween(115_000L, 150_000L);
        assertThat(all.get("sumClientsWithWaitingExcess").asLong()).isOne();

        MockHttpServletResponse monitoring = mockMvc.perform(get("/notification/monitoringStream")).andReturn().getResponse();
        MockHttpServletResponse users = mockMvc.perform(get("/notification/userStream")).andReturn().getResponse();
        // the operator, ready, is offered the next ticket
        ticket(console.service(), console.service().node());
        assertThat(users.getContentAsString(StandardCharsets.UTF_8)).contains("newClient");
        // Calling the older client by id changes its status, which the monitoring stream reports.
        voc(console, get("/voc/client/byId").param("clientId", String.valueOf(client)), 200);
        assertThat(monitoring.getContentAsString(StandardCharsets.UTF_8)).contains("\"nameParam\":\"client\",\"valueParam\":\"clientStatusChanged\"");
    }

    /**
     * A board device of the department, subscribed over STOMP, receives the call with the ticket,
     * client, action type 1 and the workplace's name as the window.
     */
    @Test
    void boardHearsTheCallsOfItsDepartment() throws Exception {
        Console console = console(service(department(false), "О"));
        // Device type 2 with no workplace attached.
        long board = device(2, console.service().department(), null, "");
        long client = ticket(console.service(), console.service().node());

        // a board in a browser sends its page's origin
        mockMvc.perform(get("/q5/info").header("Origin", "http://board.local")).andExpect(status().isOk());
        WebSocketStompClient stomp = new WebSocketStompClient(new SockJsClient(List.of(new WebSocketTransport(new StandardWebSocketClient()))));
        stomp.setMessageConverter(new MappingJackson2MessageConverter());
        WebSocketHttpHeaders handshake = new WebSocketHttpHeaders();
        // The board authenticates on the handshake with its device id as the user name.
        handshake.setBasicAuth(String.valueOf(board), "kiosk-secret");
        StompSession session = stomp.connect("http://127.0.0.1:" + port + "/q5", handshake, new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
        CompletableFuture<MainInformationBoardDTO> heard = new CompletableFuture<>();
        // A user destination, so only this board's session receives the messages.
        session.subscribe("/user/main-information-board", new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders headers) {
                return MainInformationBoardDTO.class;
            }

            @Override
            public void handleFrame(StompHeaders headers, Object payload) {
                heard.complete((MainInformationBoardDTO) payload);
            }
        });
        // Gives the subscription time to register before the call is made, so the message is not
        // sent before anyone listens.
        Thread.sleep(500);
        try {
            voc(console, get("/voc/client/byUser"), 200);
            MainInformationBoardDTO call = heard.get(10, TimeUnit.SECONDS);
            assertThat(call.getTicket()).isEqualTo("О001");
            assertThat(call.getClientId()).isEqualTo(client);
            assertThat(call.getActionType()).isEqualTo(1);
            assertThat(call.getWindow()).isEqualTo(call(get("/workplace/byId/" + console.workplace()), 200).get("nameRu").asText());
        } finally {
            // Disconnects and stops the client even when an assertion fails.
            session.disconnect();
            stomp.stop();
        }
    }

    /**
     * A stub panel records each command query it receives. A call must draw the window number and
     * ticket, a completion must redraw only the window number, and the ping must send getinfo.
     */
    @Test
    void panelShowsTheCalledTicketIsClearedAfterwardsAndPinged() throws Exception {
        List<String> commands = new CopyOnWriteArrayList<>();
        // Port 0 makes the system pick a free port, which the device record then uses.
        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", exchange -> {
            // Queries are decoded as windows-1251 so that the Cyrillic ticket letter matches the
            // text asserted below.
            commands.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), Charset.forName("windows-1251")));
            // getinfo gets an answer with encryption=0; every other command gets a plain OK.
            byte[] answer = (exchange.getRequestURI().getRawQuery().contains("getinfo") ? "Answer=OK\r\nencryption=0" : "Answer=OK").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        panel.start();
        try {
            Console console = console(service(department(false), "П"));
            // Device type 3 bound to the console's workplace, pointing at the stub, showing window
            // number 5.
            long device = device(3, console.service().department(), console.workplace(), ",\"deviceIpAddress\":\"127.0.0.1\",\"devicePort\":"
                    + panel.getAddress().getPort() + ",\"windowNumberOnTheOperatorsDisplay\":5");
            long client = ticket(console.service(), console.service().node());

            voc(console, get("/voc/client/byUser"), 200);
            // The expected order is getinfo, clear, the window number printed as two digits, the
            // ticket in its own colour, font and blink, and then output.
            assertThat(commands).containsSubsequence("command=getinfo", "command=cls",
                    "command=print&text=05&fcolor=$03E0&bcolor=0&x=1&y=19&font=1&interval=1&speed=0&blink=0",
                    "command=print&text=П001&fcolor=$7C00&bcolor=0&x=17&y=25&font=2&interval=1&speed=5&blink=3", "command=outscr");
            commands.clear();
            voc(console, get("/voc/client/came").param("clientId", String.valueOf(client)), 200);
            voc(console, get("/voc/client/completeService").param("clientId", String.valueOf(client)).param("serviceTime", "60"), 200);
            // After completion the screen is cleared and only the window number is drawn again; no
            // command may carry the ticket.
            assertThat(commands).containsSubsequence("command=cls", "command=print&text=05&fcolor=$03E0&bcolor=0&x=1&y=19&font=1&interval=1&speed=0&blink=0",
                    "command=outscr").noneMatch(command -> command.contains("П001"));

            // the ping asks every active panel for its state
            jdbc.update("UPDATE device SET active = false WHERE device_type_id = 3 AND id <> ?", device);
            commands.clear();
            panelPing.sendPing();
            // The ping is sent asynchronously, so this polls for up to about five seconds until a
            // command arrives.
            for (int wait = 0; wait < 50 && commands.isEmpty(); wait++) {
                Thread.sleep(100);
            }
            assertThat(commands).containsOnly("command=getinfo");
        } finally {
            // Stops the stub at once, even when an assertion fails.
            panel.stop(0);
        }
    }
}
