/*
 * Drives the operator window's "voc" endpoints through MockMvc as a signed-in operator. Each test
 * reads client and operator status ids straight from the database after each step. Every test
 * creates its own department, service and console, so the first ticket of a letter is numbered
 * 001. The helpers build a console and walk one ticket through call and came. The observed flow: a
 * call moves the client to status 2 and the operator to 4, came moves them to 3 and 5, and
 * completion leaves the client at 9. Some tests change a shared central setting and restore it in
 * finally, or poll for work done by a scheduler.
 */
package q5.console;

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

/**
 * The operator window: call, came, no-show, recall, complete, reset and return, postpone, transfer,
 * pause, break, time exceeded, shutdown and the console's setup.
 */
class OperatorConsoleTest extends QmsTestBase {

    /**
     * Each console gets a new department, so its queue holds only the tickets the test issues.
     */
    private Console console(String letter) throws Exception {
        return console(service(department(false), letter));
    }

    /**
     * A new ticket of the console's first service, called and come.
     */
    private long clientBeingServed(Console console) throws Exception {
        long client = ticket(console.service(), console.service().node());
        voc(console, get("/voc/client/byUser"), 200);
        voc(console, get("/voc/client/came").param("clientId", String.valueOf(client)), 200);
        return client;
    }

    /**
     * queryForObject throws when the client row is missing, and unboxing a null status_id would
     * throw a NullPointerException.
     */
    private long status(long client) {
        return jdbc.queryForObject("SELECT status_id FROM client WHERE id = ?", Long.class, client);
    }

    /**
     * Finds the operator by login; the same missing-row and null rules apply as for the client
     * status.
     */
    private long operatorStatus(Console console) {
        return jdbc.queryForObject("SELECT operator_status_id FROM user_table WHERE login_column = ?", Long.class, console.login());
    }

    /**
     * Tickets are called oldest first. Serving blocks a further call, and completing one ticket
     * hands over the next in the same response.
     */
    @Test
    void operatorCallsServesAndCompletesThenTheNextIsCalled() throws Exception {
        Console console = console("А");
        long first = ticket(console.service(), console.service().node());
        long second = ticket(console.service(), console.service().node());
        // the first came a minute before the second
        jdbc.update("UPDATE client SET registration_date_time = registration_date_time - interval '1 minute' WHERE id = ?", first);

        JsonNode called = voc(console, get("/voc/client/byUser"), 200);
        assertThat(called.get("id").asLong()).isEqualTo(first);
        assertThat(status(first)).isEqualTo(2);
        assertThat(operatorStatus(console)).isEqualTo(4);
        voc(console, get("/voc/client/came").param("clientId", String.valueOf(first)), 200);
        assertThat(status(first)).isEqualTo(3);
        assertThat(operatorStatus(console)).isEqualTo(5);
        // While serving (operator status 5), asking for another client is refused. The message
        // quotes the status id.
        assertThat(voc(console, get("/voc/client/byUser"), 400).asText())
                .isEqualTo("Оператору не может быть назначен новый клиент, так как его OperatorStatusId = 5.");

        // The completion response carries the next client. With auto call the operator moves
        // straight on to the second ticket.
        JsonNode next = voc(console, get("/voc/client/completeService").param("clientId", String.valueOf(first)).param("serviceTime", "300"), 200);
        assertThat(status(first)).isEqualTo(9);
        assertThat(next.get("id").asLong()).isEqualTo(second);
        // Exactly one served client has been counted for this operator so far.
        assertThat(jdbc.queryForObject("SELECT sum_served_clients FROM user_table WHERE login_column = ?", Long.class, console.login())).isOne();
        // A completed ticket can no longer be marked as came; the error mentions the status the
        // action expects.
        assertThat(voc(console, get("/voc/client/came").param("clientId", String.valueOf(first)), 400).asText()).contains("Вызван");
    }

    /**
     * Marking a no-show needs the client to have been called first. A no-show of the called ticket
     * sets status 5 and returns the next one.
     */
    @Test
    void noShowIsResetAndTheNextCalled() throws Exception {
        Console console = console("Б");
        long first = ticket(console.service(), console.service().node());
        long second = ticket(console.service(), console.service().node());
        jdbc.update("UPDATE client SET registration_date_time = registration_date_time - interval '1 minute' WHERE id = ?", first);
        // The second ticket has not been called yet, so this is refused before any call is made.
        assertThat(voc(console, get("/voc/client/notCame").param("clientId", String.valueOf(second)).param("serviceTime", "0")
                .param("isForAllOperation", "false"), 400).asText()).contains("Вызван");
        voc(console, get("/voc/client/byUser"), 200);

        JsonNode next = voc(console, get("/voc/client/notCame").param("clientId", String.valueOf(first)).param("serviceTime", "0")
                .param("isForAllOperation", "false"), 200);
        assertThat(status(first)).isEqualTo(5);
        assertThat(next.get("id").asLong()).isEqualTo(second);
    }

    @Test
    void recallCountsUpToTheConsolesLimit() throws Exception {
        Console console = console("В");
        long client = ticket(console.service(), console.service().node());
        voc(console, get("/voc/client/byUser"), 200);
        // Each recall returns the running recall count: 1, 2 and then 3.
        for (int count = 1; count <= 3; count++) {
            assertThat(voc(console, get("/voc/client/reCall").param("clientId", String.valueOf(client)), 200).asInt()).isEqualTo(count);
        }
        // The fourth recall goes past the console's limit of three repeated calls, which the
        // settings test reads as numberOfRepeatedCalls.
        assertThat(voc(console, get("/voc/client/reCall").param("clientId", String.valueOf(client)), 400).asText())
                .isEqualTo("Превышено допустимое количество повторов. Повторный вызов заблокирован.");
    }

    /**
     * Pressing postprocessing puts the operator in status 7. Releasing it with a service time ends
     * the client's service at status 9.
     */
    @Test
    void postProcessingEndsTheService() throws Exception {
        Console console = console("Г");
        long client = clientBeingServed(console);
        voc(console, get("/voc/postprocessing").param("clientId", String.valueOf(client)).param("pressed", "true"), 200);
        assertThat(operatorStatus(console)).isEqualTo(7);
        voc(console, get("/voc/postprocessing").param("clientId", String.valueOf(client)).param("pressed", "false").param("serviceTime", "300"), 200);
        assertThat(status(client)).isEqualTo(9);
    }

    /**
     * Setting 35 is switched to marking the remaining services as highest priority. The test
     * checks that a two-service ticket still goes on to its second service under this end action.
     */
    @Test
    void multiServiceTicketGoesOnWithTheNextServiceWhateverTheEndAction() throws Exception {
        Console console = console("Д");
        call(put("/centralSettingCustom/edit"), "[{\"id\":35,\"centralSetting\":{\"id\":35},"
                + "\"valueRu\":\"Пометить 'С наивысшим приоритетом' по оставшимся услугам\",\"valueEn\":\"Mark 'Highest Priority' on remaining services\"}]", 200);
        try {
            // One ticket over two operation nodes yields two client rows sharing a multi-service
            // number.
            ticket(console.service(), console.service().node(), console.service().secondNode());
            JsonNode first = voc(console, get("/voc/client/byUser"), 200);
            String id = first.get("id").asText();
            voc(console, get("/voc/client/came").param("clientId", id), 200);
            JsonNode next = voc(console, get("/voc/client/completeService").param("clientId", id).param("serviceTime", "120"), 200);
            assertThat(status(first.get("id").asLong())).isEqualTo(9);
            // the ticket's other service, with the same number
            assertThat(next.get("operationNode").get("id").asLong()).isNotEqualTo(first.get("operationNode").get("id").asLong());
            // The same number 001 as the first service, since the department has issued no other
            // ticket.
            assertThat(next.get("ticketNumber").asText()).isEqualTo("001");
        } finally {
            // Restores setting 35 to its reset-timeout value even when an assertion fails, because
            // the setting is shared with other tests.
            call(put("/centralSettingCustom/edit"), "[{\"id\":35,\"centralSetting\":{\"id\":35},\"valueRu\":\"Обнулять время ожидания\","
                    + "\"valueEn\":\"Reset timeout\"}]", 200);
        }
    }

    /**
     * With isForAllOperations, a reset moves every service of the ticket to status 5, and a return
     * moves them all back to 1.
     */
    @Test
    void resetOfAWholeTicketReturnsToTheQueue() throws Exception {
        Console console = console("Е");
        ticket(console.service(), console.service().node(), console.service().secondNode());
        long client = voc(console, get("/voc/client/byUser"), 200).get("id").asLong();
        // Selects the status of every client row that shares the called client's multi-service
        // number, which here is both services.
        String ticket = "SELECT status_id FROM client WHERE multioperation_number = (SELECT multioperation_number FROM client WHERE id = ?)";
        voc(console, get("/voc/client/reset").param("clientId", String.valueOf(client)).param("isLinkToWorkplace", "false")
                .param("serviceTime", "120").param("isForAllOperations", "true"), 200);
        assertThat(jdbc.queryForList(ticket, Long.class, client)).containsExactly(5L, 5L);
        voc(console, get("/voc/client/return").param("clientId", String.valueOf(client)).param("isForAllOperations", "true"), 200);
        assertThat(jdbc.queryForList(ticket, Long.class, client)).containsExactly(1L, 1L);
    }

    /**
     * A postponed client waits in status 4 with a call-after time set. Once that time passes, it
     * returns unbound to any operator and can be called again.
     */
    @Test
    void postponedClientWaitsOutsideTheQueueAndComesBackUnbound() throws Exception {
        Console console = console("Ж");
        long client = ticket(console.service(), console.service().node());
        voc(console, get("/voc/client/byUser"), 200);
        // isLinkWorkplace=false, so the client is not tied to this workplace when it comes back.
        voc(console, post("/voc/postponeClient").param("minutes", "1").param("isLinkWorkplace", "false")
                .content("{\"id\":" + client + ",\"serviceTime\":60}"), 200);
        assertThat(status(client)).isEqualTo(4);
        assertThat(jdbc.queryForObject("SELECT call_after_postpone_date_time FROM client WHERE id = ?", java.sql.Timestamp.class, client))
                .isNotNull();
        // after its minute on the department's clock, two hours ahead of the server's
        for (int wait = 0; wait < 90 && status(client) == 4; wait++) {
            Thread.sleep(1000);
        }
        assertThat(jdbc.queryForObject("SELECT user_id FROM client WHERE id = ?", Long.class, client)).isNull();
        assertThat(voc(console, get("/voc/client/byUser"), 200).get("id").asLong()).isEqualTo(client);
    }

    /**
     * A transfer to a workplace with no operator is refused. A transfer to the service's second
     * node moves the ticket there.
     */
    @Test
    void clientIsTransferredToAnotherServiceOrRefusedAnEmptyWorkplace() throws Exception {
        Console console = console("З");
        long client = clientBeingServed(console);
        // A workplace with no operator signed in, so it cannot receive a client.
        long empty = workplace(console.service().department());
        assertThat(voc(console, get("/voc/client/transfer").param("clientId", String.valueOf(client)).param("serviceTime", "200")
                .param("transferName", "workplace").param("id", String.valueOf(empty)).param("priority", "1").param("withReturn", "false")
                .param("reason", "Консультация"), 400).asText()).isEqualTo("Пользователь не закреплен за рабочим местом c id: " + empty);

        voc(console, get("/voc/client/transfer").param("clientId", String.valueOf(client)).param("serviceTime", "200")
                .param("transferName", "operationNode").param("id", String.valueOf(console.service().secondNode())).param("priority", "1")
                .param("withReturn", "false").param("reason", "Консультация"), 200);
        assertThat(jdbc.queryForObject("SELECT operation_node_id FROM client WHERE id = ?", Long.class, client))
                .isEqualTo(console.service().secondNode());
        // Accepts either status 1 or status 2 after the transfer.
        assertThat(status(client)).isIn(1L, 2L);
    }

    /**
     * The transfer targets for a served client are the other workplaces of its own department. A
     * transfer to one of them puts the client back in status 1 and into that operator's next call.
     */
    @Test
    void clientIsTransferredToAWorkplaceWhoseOperatorServesItsGroup() throws Exception {
        Console console = console("Ч");
        // A second console on the same service, so both operators serve its group.
        Console other = console(console.service());
        // an operator of another department with the same package is no target
        long elsewhere = department(false);
        call(post("/configurationPackage/apply").param("configurationPackageId", String.valueOf(console.service().configurationPackage())),
                "[{\"id\":" + elsewhere + "}]", 200);
        // The far operator sits at a console of its own in the other department, so it would be a
        // valid target if departments were mixed.
        long farWorkplace = workplaceWithConsole(elsewhere);
        signInAsOperator(operator(elsewhere), elsewhere, farWorkplace);
        long client = ticket(console.service(), console.service().node());
        // Calls this exact client by id rather than the next one in the queue.
        voc(console, get("/voc/client/byId").param("clientId", String.valueOf(client)), 200);
        voc(console, get("/voc/client/came").param("clientId", String.valueOf(client)), 200);
        JsonNode targets = call(get("/workplace/allByTransferClient").param("departmentId", String.valueOf(console.service().department()))
                .param("workplaceId", String.valueOf(console.workplace())).param("operationId", String.valueOf(console.service().operation()))
                .param("clientSegmentId", String.valueOf(console.service().segment())), 200);
        // findValues collects every "id" in the response, nested ids included. The check therefore
        // only proves presence or absence among all of them.
        assertThat(targets.findValues("id")).extracting(JsonNode::asLong).contains(other.workplace())
                .doesNotContain(console.workplace(), farWorkplace);
        // both operators of the department serve the operation
        assertThat(call(get("/user/byOperation").param("operationId", String.valueOf(console.service().operation()))
                .param("clientSegmentId", String.valueOf(console.service().segment())).param("dispatchingSchemeId", "1"), 200)
                .findValues("workplace")).extracting(workplace -> workplace.get("id").asLong()).contains(console.workplace(), other.workplace());

        voc(console, get("/voc/client/transfer").param("clientId", String.valueOf(client)).param("serviceTime", "200")
                .param("transferName", "workplace").param("id", String.valueOf(other.workplace())).param("priority", "1")
                .param("withReturn", "false").param("reason", "Консультация"), 200);
        // After a transfer without return, the client waits again in status 1.
        assertThat(status(client)).isEqualTo(1);
        assertThat(voc(other, get("/voc/client/byUser"), 200).get("id").asLong()).isEqualTo(client);
    }

    /**
     * Pause toggles the operator between 6 and 5. A break puts it at 8, and its start and end are
     * announced on the common stream.
     */
    @Test
    void pauseAndBreakChangeTheOperatorsStatus() throws Exception {
        Console console = console("И");
        long client = clientBeingServed(console);
        voc(console, get("/voc/pause").param("clientId", String.valueOf(client)).param("pressed", "true"), 200);
        assertThat(operatorStatus(console)).isEqualTo(6);
        voc(console, get("/voc/pause").param("clientId", String.valueOf(client)).param("pressed", "false"), 200);
        assertThat(operatorStatus(console)).isEqualTo(5);
        assertThat(voc(console, get("/voc/pause").param("clientId", "999999").param("pressed", "true"), 400).asText())
                .isEqualTo("Сущность с id: 999999 не существует в базе данных");
        // withoutCall=true, so the completion does not hand this operator a next client before the
        // break.
        voc(console, get("/voc/client/completeService").param("clientId", String.valueOf(client)).param("serviceTime", "60")
                .param("withoutCall", "true"), 200);

        assertThat(voc(console, get("/voc/user/selectableBreakReason"), 200).toString()).contains("Обед");
        // The stream is opened before the break so that the events written afterwards build up in
        // this response's content.
        MockHttpServletResponse common = mockMvc.perform(get("/notification/commonStream")).andReturn().getResponse();
        voc(console, get("/voc/user/break").param("breakReason", "Обед"), 200);
        assertThat(operatorStatus(console)).isEqualTo(8);
        voc(console, get("/voc/user/finishBreak"), 200);
        assertThat(operatorStatus(console)).isNotEqualTo(8);
        assertThat(common.getContentAsString(StandardCharsets.UTF_8)).contains("startOfBreak").contains("endBreak");
    }

    /**
     * An exceeded service time is broadcast with the ticket number, and an unknown client answers
     * 400. Shutting down the device completes the served client.
     */
    @Test
    void exceededServiceTimeIsAnnouncedAndTheConsoleShutsDown() throws Exception {
        Console console = console("К");
        long client = clientBeingServed(console);
        MockHttpServletResponse common = mockMvc.perform(get("/notification/commonStream")).andReturn().getResponse();
        voc(console, get("/voc/client/serviceTimeExceeded/" + client), 200);
        assertThat(common.getContentAsString(StandardCharsets.UTF_8)).contains("serviceTimeExceeded").contains("К001");
        voc(console, get("/voc/client/serviceTimeExceeded/999999"), 400);

        // Shutdown names the device and the client being served and returns 204. The client ends
        // at status 9, just as after a completion.
        voc(console, delete("/voc/shutdown").param("deviceId", String.valueOf(console.device())).param("clientId", String.valueOf(client))
                .param("serviceTime", "300"), 204);
        assertThat(status(client)).isEqualTo(9);
    }

    @Test
    void consoleLoadsItsSettingsAndPrimaryGroups() throws Exception {
        // a role of its own, so that no other operator serves its groups first
        long role = call(post("/role/add"), "{" + names(unique("Кассир")) + ",\"accessGroup\":{\"id\":4}}", 200).get("id").asLong();
        Service service = service(department(false), "Л");
        // and the other operators serve its group second, as it serves theirs
        jdbc.update("UPDATE role_group_assignment SET priority_id = 2 WHERE (group_qualification_id = ?) <> (role_id = ?)",
                service.groupQualification(), role);
        // The console's operator gets the new role, so the only primary group its assignments give
        // it is the service's.
        Console console = console(service, role);
        JsonNode settings = voc(console, get("/voc/getSettingsByWorkplaceId/" + console.workplace()), 200);
        assertThat(settings.get("autoCall").asText()).isEqualTo("true");
        assertThat(settings.get("numberOfRepeatedCalls").asText()).isEqualTo("3");
        assertThat(voc(console, get("/voc/user/listPrimaryGroupOnlyCurrentUser"), 200).get(0).get("id").asLong())
                .isEqualTo(console.service().group());
        // A workplace without a console has no settings, so the body parses to null.
        assertThat(voc(console, get("/voc/getSettingsByWorkplaceId/" + workplace(console.service().department())), 200)).isNull();
    }
}
