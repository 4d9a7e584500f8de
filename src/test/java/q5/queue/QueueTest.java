/*
 * Drives the queue endpoints through MockMvc using the QmsTestBase helpers. Each test builds its
 * own department and service, takes tickets at the kiosk endpoint, then checks the JSON answers
 * and the rows left in the database through jdbc. ticketRequest builds the kiosk request that most
 * tests share. The kiosk ticket test depends on call order: its second ticket is numbered 002 only
 * because the first ticket was taken earlier in the same fresh department. Card identification,
 * special registration and queue removal each check a success and the refusal given for bad input.
 */
package q5.queue;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.time.LocalDateTime;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import q5.QmsTestBase;

/**
 * A visitor identified at the kiosk, the kiosk's ticket, special registration, the live queue and a
 * client taken out of it.
 */
class QueueTest extends QmsTestBase {

    /**
     * Builds the kiosk registration GET for the service's department with one serviceId parameter
     * per node, so a request names one service, two services or none; with no nodes it carries
     * only departmentId.
     */
    private MockHttpServletRequestBuilder ticketRequest(Service service, long... nodes) {
        MockHttpServletRequestBuilder request = get("/integration/ticketKiosk/registerClient")
                .param("departmentId", String.valueOf(service.department()));
        for (long node : nodes) {
            // Calling param again with the same name adds another value instead of replacing the
            // first, so two nodes give serviceId=a&serviceId=b.
            request.param("serviceId", String.valueOf(node));
        }
        return request;
    }

    @Test
    void kioskGivesATicketFilledFromItsTemplateForOneOrTwoServices() throws Exception {
        // Each test makes its own department, so ticket numbering starts at 001 and counts
        // filtered on department_id see only this test's clients.
        Service service = service(department(false), "С");
        JsonNode ticket = call(ticketRequest(service, service.node()), 201);
        // The visitor's ticket is the letter given to service joined with the zero-padded number,
        // here С and 001.
        assertThat(ticket.get("clientDTOS").get(0).get("ticketLetter").asText() + ticket.get("clientDTOS").get(0).get("ticketNumber").asText())
                .isEqualTo("С001");
        // The Russian template comes back already filled in: the ticket С001 on one line and the
        // service name on the next.
        assertThat(ticket.get("ticketTemplateDTOS").get(0).get("patternRu").asText()).isEqualTo("Ваш номер: С001\nУслуга: Вклады");

        // a ticket for two services names the department and the promotion in each template's language, '$' included
        jdbc.update("UPDATE ticket_template SET pattern_ru = '%OfficeName%: %PromoText%', pattern_en = '%OfficeName%: %PromoText%' WHERE id = ?",
                service.ticketTemplate());
        // Both templates are cut down to the two placeholders, so each expected text is exactly
        // the department name, a colon and the promo text in that language.
        jdbc.update("UPDATE group_qualification SET promo_text_ru = 'Вклады от 100$', promo_text_en = 'Deposits from $100' WHERE id = ?",
                service.groupQualification());
        // The department names are read back from the table because the fixture generates them,
        // and the expected patterns are built from whatever was stored.
        Map<String, Object> names = jdbc.queryForMap("SELECT name_ru, name_en FROM department WHERE id = ?", service.department());

        // Two nodes in one request produce one answer holding two client rows and one set of
        // templates.
        JsonNode both = call(ticketRequest(service, service.node(), service.secondNode()), 201);
        assertThat(both.get("ticketTemplateDTOS").get(0).get("patternRu").asText()).isEqualTo(names.get("name_ru") + ": Вклады от 100$");
        assertThat(both.get("ticketTemplateDTOS").get(0).get("patternEn").asText()).isEqualTo(names.get("name_en") + ": Deposits from $100");
        assertThat(both.get("clientDTOS")).hasSize(2);
        // Both client rows share number 002: the earlier request used 001, and the two services of
        // one request take a single number between them.
        assertThat(both.get("clientDTOS").get(0).get("ticketNumber").asText()).isEqualTo("002")
                .isEqualTo(both.get("clientDTOS").get(1).get("ticketNumber").asText());
        // A single distinct multioperation_number among the rows numbered 002 shows that both rows
        // carry the same multioperation number.
        assertThat(jdbc.queryForObject("SELECT count(DISTINCT multioperation_number) FROM client WHERE department_id = ? AND ticket_number = '002'",
                Long.class, service.department())).isOne();
        // Three rows in total: one from the first ticket and two from the two-service ticket.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM client WHERE department_id = ?", Long.class, service.department())).isEqualTo(3);
        // This count is not limited to this department, so events of type 9 left by other tests
        // also satisfy it.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM event WHERE event_type_id = 9", Long.class)).isPositive();
    }

    @Test
    void kioskRefusesAFolderAndAnUnknownService() throws Exception {
        Service service = service(department(false), "У");
        // An id that matches no operation node gives 400 and an error message that names the id.
        assertThat(call(ticketRequest(service, 999999), 400).get("errorMsg").asText()).isEqualTo("Ошибка. Не найдены операции: 999999");
        // A node added to the service's tree with only its names is the one the kiosk later
        // refuses as a folder of services.
        call(post("/operationNode/add"), "{\"operationTree\":{\"id\":" + service.tree() + "},\"nameRu\":\"Кредиты\",\"nameEn\":\"Loans\","
                + "\"displayNameRu\":\"Кредиты\",\"displayNameEn\":\"Loans\"}", 201);
        // The new node's id is found by its Russian name in the tree's listing.
        long folder = idOf(call(get("/operationNode/byOperationTreeId/" + service.tree()), 200), "nameRu", "Кредиты");
        assertThat(call(ticketRequest(service, folder), 400).get("errorMsg").asText())
                .isEqualTo("Ошибка. Выбрана папка услуг. Регистрация возможна только на услуги.");
        // A request with no serviceId at all is also refused with 400.
        call(get("/integration/ticketKiosk/registerClient").param("departmentId", String.valueOf(service.department())), 400);
    }

    @Test
    void kioskIdentifiesCardsByTheirRanges() throws Exception {
        long department = department(false);
        // A fresh handbooks kit. The VIP segment is then looked up inside it by English name, so
        // creating a kit is expected to give it that segment.
        long kit = call(post("/handbooksKit/add"), "{" + names(unique("Справочники")) + "}", 200).get("id").asLong();
        long vip = idOf(call(get("/clientSegment/byHandbooksKitId/" + kit), 200), "nameEn", "VIP");
        // Loyalty barcodes 2000000000000 to 2000000099999 and bank cards 4276000000000000 to
        // 4276999999999999 both map to the kit's VIP segment.
        call(post("/loyaltyCardSegmentation/add"), "{\"startNumber\":2000000000000,\"endNumber\":2000000099999,\"handbooksKit\":{\"id\":" + kit
                + "},\"clientSegment\":{\"id\":" + vip + "}}", 200);
        call(post("/bankCardSegmentation/add"), "{\"startNumber\":4276000000000000,\"endNumber\":4276999999999999,\"handbooksKit\":{\"id\":" + kit
                + "},\"clientSegment\":{\"id\":" + vip + "}}", 200);
        // The department uses the kit only after this update, so the lookups below resolve against
        // these two ranges.
        jdbc.update("UPDATE department SET handbooks_kit_id = ? WHERE id = ?", kit, department);
        String id = String.valueOf(department);

        // 2000000000015 lies inside the loyalty range, so the 202 answer carries the VIP segment.
        JsonNode loyal = call(get("/integration/ticketKiosk/getPersonalData/byBarcode").param("departmentId", id).param("value", "2000000000015"), 202);
        assertThat(loyal.get("clientSegment").get("id").asLong()).isEqualTo(vip);
        // 4276123456789012 lies inside the bank range. The holder name IVAN/IVANOV comes back with
        // the slash turned into a space.
        JsonNode bank = call(get("/integration/ticketKiosk/getPersonalData/byBankcard").param("departmentId", id)
                .param("value", "4276123456789012").param("cardDate", "2712").param("cardUserName", "IVAN/IVANOV"), 202);
        assertThat(bank.get("clientName").asText()).isEqualTo("IVAN IVANOV");
        // 123 falls outside both ranges and yields 401 with errorCode 1.
        assertThat(call(get("/integration/ticketKiosk/getPersonalData/byBarcode").param("departmentId", id).param("value", "123"), 401)
                .get("errorCode").asInt()).isEqualTo(1);
    }

    @Test
    void specialRegistrationQueuesTheVisitor() throws Exception {
        Service service = service(department(false), "Ф");
        // A one-element array: department, authorization method 1, the fixture's segment and node,
        // and the current time truncated to whole seconds.
        String body = "[{\"department\":{\"id\":" + service.department() + "},\"authorizationMethod\":{\"id\":1},\"clientSegment\":{\"id\":"
                + service.segment() + "},\"operationNode\":{\"id\":" + service.node() + "},\"specialRegistrationDateTime\":\""
                + LocalDateTime.now().withNano(0) + "\"}]";
        // The answer is the list of created clients.
        JsonNode clients = call(post("/client/spRegistration").param("maxPriority", "false"), body, 201);
        // The created client carries the service's letter Ф and status 1.
        assertThat(clients.get(0).get("ticketLetter").asText()).isEqualTo("Ф");
        assertThat(clients.get(0).get("status").get("id").asLong()).isEqualTo(1);
        // Sending the same body again with the created client as previousClientId fails with 404
        // and a message saying that no service time was passed for the client.
        assertThat(call(post("/client/spRegistration").param("maxPriority", "false").param("previousClientId", clients.get(0).get("id").asText()),
                body, 404).asText()).isEqualTo("Не передано время обслуживания клиента.");
    }

    @Test
    void queueShowsTheWaitingClientsUntilOneIsRemoved() throws Exception {
        Service service = service(department(false), "Х");
        // Two tickets for one service; from each answer only the id of its first client is kept.
        long first = call(ticketRequest(service, service.node()), 201).get("clientDTOS").get(0).get("id").asLong();
        long second = call(ticketRequest(service, service.node()), 201).get("clientDTOS").get(0).get("id").asLong();
        // The department's list shows both waiting clients.
        JsonNode queue = call(get("/client/all").param("departmentId", String.valueOf(service.department())), 200);
        assertThat(queue).hasSize(2);
        // The second client's waiting time is a number that is not below zero.
        assertThat(call(get("/client/waitingTime/" + second), 200).asLong()).isNotNegative();
        // An id with no client gives 400 and a message that names the id.
        assertThat(call(get("/client/waitingTime/999999"), 400).asText()).isEqualTo("Клиент с id: 999999 не существует в базе данных");

        // Deleting the first client leaves one client in the department's list. At least one event
        // of type 21 is then expected, again counted across the whole table.
        call(delete("/client/delete/" + first), 200);
        assertThat(call(get("/client/all").param("departmentId", String.valueOf(service.department())), 200)).hasSize(1);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM event WHERE event_type_id = 21", Long.class)).isPositive();
    }
}
