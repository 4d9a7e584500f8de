/*
 * Integration tests for handbooks kits and what they hold: operations with icons and normative
 * times, groups, client segments, card ranges, operation trees and nodes, and the catalogues a
 * department sees. Most tests start from a fresh kit made by kit(), so uniqueness and in-use
 * checks see only their own rows. Other tests take a Service record from the base class's
 * service() helper and use its accessors as ids: a department, its kit, its tree, two nodes, two
 * operations and a segment. Operations are sent as multipart requests built here, while everything
 * else goes through the base class's call helpers with the expected status.
 */
package q5.handbooks;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import q5.QmsTestBase;

/**
 * Handbooks kits, operations, groups, client segments, card ranges, operation trees, their nodes
 * and the catalogues of a department.
 */
class HandbooksTest extends QmsTestBase {

    /**
     * Posts a kit under a unique name and returns the id from the 200 reply body.
     */
    private long kit() throws Exception {
        return call(post("/handbooksKit/add"), "{" + names(unique("Справочники")) + "}", 200).get("id").asLong();
    }

    /**
     * Builds an operation body for the given kit with a 30-minute pre-registration interval and a
     * normative time of 900 for dispatching scheme 1.
     */
    private String operation(long kit, String name) {
        return "{" + names(name) + ",\"displayNameRu\":\"Кредиты\",\"displayNameEn\":\"Loans\",\"handbooksKit\":{\"id\":" + kit + "},"
                + "\"info\":false,\"visibleInPreRegistration\":true,\"preRegistrationIntervalLength\":30,"
                + "\"normativeTimes\":[{\"dispatchingScheme\":{\"id\":1},\"normativeTime\":900}]}";
    }

    /**
     * Sends the operation as a JSON part named operationDTO, plus a file part only when icon bytes
     * are given. It returns the raw HTTP status so callers can assert 201 or 409 themselves, and
     * it sets the admin Authorization header on the request directly.
     */
    private int addOperation(String operation, byte[] icon) throws Exception {
        var request = multipart("/operation/add").file(new MockMultipartFile("operationDTO", "", "application/json",
                operation.getBytes(StandardCharsets.UTF_8)));
        if (icon != null) {
            request.file(new MockMultipartFile("file", "icon.png", "image/png", icon));
        }
        return mockMvc.perform(request.header("Authorization", adminToken())).andReturn().getResponse().getStatus();
    }

    @Test
    void handbooksKitIsACopyOfTheCurrentOneAndKeptWhileAPackageUsesIt() throws Exception {
        String name = unique("Справочники филиала");
        JsonNode kit = call(post("/handbooksKit/add"), "{" + names(name) + "}", 200);
        // A brand-new kit already has three client segments.
        assertThat(call(get("/clientSegment/byHandbooksKitId/" + kit.get("id")), 200)).hasSize(3);
        call(post("/handbooksKit/add"), "{" + names(name) + "}", 409);
        String other = unique("Справочники");
        long second = kit();
        // The replace keeps the Russian name the first kit already holds and changes the English
        // one to x, so the 409 concerns nameRu only.
        assertThat(call(put("/handbooksKit/edit"), "{\"id\":" + second + "," + names(name).replace(name + "\",\"nameEn", name
                + "\",\"nameEn\":\"x\",\"x") + "}", 409).asText()).isEqualTo("Не уникальное значение наименования на русском языке");
        call(put("/handbooksKit/edit"), "{\"id\":" + second + "," + names(other) + "}", 200);
        assertThat(call(get("/handbooksKit/byId/" + second), 200).get("nameRu").asText()).isEqualTo(other);

        Service service = service(department(false), "Б");
        // The department created by service() reports the same kit that service() returned.
        assertThat(call(get("/handbooksKit/byDepartmentId/" + service.department()), 200).get("id").asLong()).isEqualTo(service.kit());
        // The kit is used by the department's package, so deletion is refused.
        assertThat(call(delete("/handbooksKit/delete/" + service.kit()), 409).asText())
                .isEqualTo("Нельзя удалить набор справочников, так как он используется в Пакетах конфигураций.");
        call(delete("/handbooksKit/delete/" + second), 200);
        // Deleting an unused kit also removes its client segments.
        assertThat(jdbc.queryForObject("SELECT count(*) FROM client_segment WHERE handbooks_kit_id = ?", Long.class, second)).isZero();
    }

    @Test
    void operationIsSavedWithItsIconAndNormativeTime() throws Exception {
        long kit = kit();
        String name = unique("Кредит");
        // The three bytes stand in as the icon content; 201 means the operation was created.
        assertThat(addOperation(operation(kit, name), new byte[] {7, 7, 7})).isEqualTo(201);
        long id = idOf(call(get("/operation/byHandbooksKitId/" + kit), 200), "nameRu", name);
        String icon = jdbc.queryForObject("SELECT icon_file_name FROM operation_table WHERE id = ?", String.class, id);
        // The stored icon path points to an existing file directly under target/q5icons.
        assertThat(new File(icon)).exists().hasParent(new File("target/q5icons"));
        assertThat(jdbc.queryForObject("SELECT normative_time FROM normative_time WHERE operation_table_id = ? AND dispatching_scheme_id = 1",
                Long.class, id)).isEqualTo(900);
        // The same name in the same kit is refused even without an icon.
        assertThat(addOperation(operation(kit, name), null)).isEqualTo(409);

        // the operation as the panel shows it, with its kit
        ObjectNode edited = (ObjectNode) call(get("/operation/byId/" + id), 200);
        // The kit is set on the node taken from byId before it is sent back for editing.
        edited.putObject("handbooksKit").put("id", kit);
        // Drops the nested operation from each normative time before the node is sent back.
        edited.get("normativeTimes").forEach(time -> ((ObjectNode) time).remove("operation"));
        // multipart() builds a POST, so the request post-processor switches the method to PUT for
        // the edit endpoint.
        mockMvc.perform(multipart("/operation/edit").file(new MockMultipartFile("operationDTO", "", "application/json",
                        edited.toString().getBytes(StandardCharsets.UTF_8)))
                        .param("deleteIcon", "true").with(request -> { request.setMethod("PUT"); return request; })
                        .header("Authorization", adminToken()))
                .andExpect(status().isOk());
        // deleteIcon=true removes the icon file from disk.
        assertThat(new File(icon)).doesNotExist();
        call(delete("/operation/delete/" + id), 200);
        assertThat(jdbc.queryForObject("SELECT count(*) FROM operation_table WHERE id = ?", Long.class, id)).isZero();
    }

    @Test
    void kitOfAnAppliedPackageTakesNoNewOperationGroupOrSegment() throws Exception {
        Service service = service(department(false), "В");
        // The kit belongs to a department already set up by service(), so new operations, groups
        // and segments are all refused with 409.
        assertThat(addOperation(operation(service.kit(), unique("Кредит")), null)).isEqualTo(409);
        call(post("/group/add"), "{" + names(unique("Кредиты")) + ",\"handbooksKit\":{\"id\":" + service.kit() + "}}", 409);
        call(post("/clientSegment/add"), "{" + names(unique("Премиум")) + ",\"handbooksKit\":{\"id\":" + service.kit()
                + "},\"byDefault\":false,\"editable\":true}", 409);
    }

    @Test
    void groupsAndSegmentsAreUniqueInTheirKit() throws Exception {
        long kit = kit();
        String group = "{" + names(unique("Кредиты")) + ",\"handbooksKit\":{\"id\":" + kit + "}}";
        call(post("/group/add"), group, 200);
        // Posting the same group body twice is refused as a duplicate.
        assertThat(call(post("/group/add"), group, 409).asText()).isEqualTo("Не уникальное значение.");
        long groupId = call(get("/group/byHandbooksKitId/" + kit), 200).get(0).get("id").asLong();
        call(delete("/group/delete/" + groupId), 200);
        assertThat(call(get("/group/byHandbooksKitId/" + kit), 200)).isEmpty();

        String segment = "{" + names(unique("Премиум")) + ",\"handbooksKit\":{\"id\":" + kit + "},\"byDefault\":false,\"editable\":true}";
        call(post("/clientSegment/add"), segment, 200);
        // Three segments copied into the kit plus the one just added gives 4.
        assertThat(call(get("/clientSegment/byHandbooksKitId/" + kit), 200)).hasSize(4);
        call(post("/clientSegment/add"), segment, 409);
        // The kit already has a default segment, so a second default one is refused.
        assertThat(call(post("/clientSegment/add"), segment.replace("Премиум", "Основной").replace("\"byDefault\":false", "\"byDefault\":true"), 409)
                .asText()).isEqualTo("Нельзя добавить несколько сегментов клиента по умолчанию.");
    }

    @Test
    void cardRangesOfAKitDoNotOverlap() throws Exception {
        long kit = kit();
        // Picks the kit's default segment to attach the ranges to.
        long segment = idOf(call(get("/clientSegment/byHandbooksKitId/" + kit), 200), "byDefault", "true");
        // Runs the same checks for bank-card and loyalty-card ranges.
        for (String cards : new String[] {"bankCardSegmentation", "loyaltyCardSegmentation"}) {
            String range = "{\"startNumber\":4276000000000000,\"endNumber\":4276999999999999,\"handbooksKit\":{\"id\":" + kit
                    + "},\"clientSegment\":{\"id\":" + segment + "}}";
            call(post("/" + cards + "/add"), range, 200);
            assertThat(call(post("/" + cards + "/add"), range, 409).asText()).isEqualTo("Не уникальное значение.");
            // 4276500000000000–4277500000000000 overlaps the upper half of the first range, so it
            // is refused.
            assertThat(call(post("/" + cards + "/add"), range.replace("4276000000000000", "4276500000000000")
                    .replace("4276999999999999", "4277500000000000"), 409).asText())
                    .isEqualTo("Введенный диапазон значений входит в уже существующий диапазон значений.");
            // 4277000000000000 starts just after 4276999999999999, so this range touches but does
            // not overlap the first and is accepted.
            call(post("/" + cards + "/add"), range.replace("4276000000000000", "4277000000000000")
                    .replace("4276999999999999", "4277999999999999"), 200);
            assertThat(call(get("/" + cards + "/byHandbooksKitId/" + kit), 200)).hasSize(2);
        }
    }

    @Test
    void operationTreeNeedsAFullKitAndStaysWhileUsed() throws Exception {
        long kit = kit();
        // A fresh kit from kit() is refused as the base of a tree.
        assertThat(call(post("/operationTree/add"), "{" + names(unique("Дерево")) + ",\"handbooksKit\":{\"id\":" + kit + "}}", 409).asText())
                .isEqualTo("Набор справочников должен содержать как минимум 1 услугу, 1 группу и 1 сегмент");
        Service service = service(department(false), "Г");
        // The department's tree is the one service() built, and deleting it is refused while in
        // use.
        assertThat(call(get("/operationTree/byDepartmentId/" + service.department()), 200).get("id").asLong()).isEqualTo(service.tree());
        assertThat(call(delete("/operationTree/delete/" + service.tree()), 409).asText())
                .isEqualTo("Нельзя удалить Дерево услуг, так как оно используется в \"Пакетах конфигураций\".");
    }

    @Test
    void nodesAreFoldersAndServicesInOrder() throws Exception {
        Service service = service(department(false), "Д");
        // Limits of -1 are sent for every ticket kind.
        String folder = "{\"operationTree\":{\"id\":" + service.tree() + "},\"nameRu\":\"Кредиты\",\"nameEn\":\"Loans\","
                + "\"displayNameRu\":\"Кредиты\",\"displayNameEn\":\"Loans\",\"ticketLimit\":-1,\"liveQueueTicketLimit\":-1,"
                + "\"preRegistrationInternetTicketLimit\":-1,\"preRegistrationTicketKioskTicketLimit\":-1,"
                + "\"preRegistrationAdministrationModuleTicketLimit\":-1}";
        call(post("/operationNode/add"), folder, 201);
        JsonNode nodes = call(get("/operationNode/byOperationTreeId/" + service.tree()), 200);
        // The service's two nodes plus the new folder make 3.
        assertThat(nodes).hasSize(3);
        long folderId = idOf(nodes, "nameRu", "Кредиты");
        // A new folder is placed after the existing second node, and the up call moves it ahead of
        // that node.
        assertThat(call(get("/operationNode/byId/" + folderId), 200).get("orderNumber").asInt())
                .isGreaterThan(call(get("/operationNode/byId/" + service.secondNode()), 200).get("orderNumber").asInt());
        call(get("/operationNode/up/" + folderId), 200);
        assertThat(call(get("/operationNode/byId/" + folderId), 200).get("orderNumber").asInt())
                .isLessThan(call(get("/operationNode/byId/" + service.secondNode()), 200).get("orderNumber").asInt());

        // An empty Russian name is refused with 409.
        assertThat(call(post("/operationNode/add"), folder.replace("\"nameRu\":\"Кредиты\"", "\"nameRu\":\"\""), 409).asText())
                .isEqualTo("Не заполнено наименование");
        // Adds a child folder under the first one, which then makes that folder undeletable.
        call(post("/operationNode/add"), folder.replace("{\"operationTree", "{\"parent\":{\"id\":" + folderId + "},\"operationTree")
                .replace("Кредиты\",\"nameEn", "Ипотека\",\"nameEn"), 201);
        assertThat(call(delete("/operationNode/delete/" + folderId), 409).asText()).isEqualTo("Нельзя удалить Папку, так как она является родительской.");
    }

    @Test
    void departmentCataloguesOfferTheServiceForItsSegments() throws Exception {
        Service service = service(department(false), "Е");
        String department = String.valueOf(service.department());
        JsonNode available = call(get("/operationNode/allAvailability/byDepartment").param("departmentId", department)
                .param("clientSegmentId", String.valueOf(service.segment())).param("isOnlyVisible", "true"), 200);
        // The department offers two nodes to the service's segment, with the service's own node
        // first.
        assertThat(available).hasSize(2);
        assertThat(available.get(0).get("operationNodeId").asLong()).isEqualTo(service.node());
        assertThat(call(get("/operationNode/getTree/all").param("departmentId", department), 200)).hasSize(2);
        assertThat(call(post("/operationNode/allAvailability"), "{\"departmentId\":" + department + "}", 200)).hasSize(2);
        // a department with no package yet elsewhere leaves the city's catalogue as it is
        department(false);
        // Adding another department leaves the city's catalogue at two nodes.
        assertThat(call(post("/operationNode/allByFilter"), "{\"cityId\":" + call(get("/department/byId/" + department), 200)
                .get("city").get("id") + "}", 200)).hasSize(2);
        // a transfer offers the other service, not the client's own
        JsonNode targets = call(get("/operationNode/allAvailability/byTransferClient").param("departmentId", department)
                .param("operationNodeId", String.valueOf(service.node())).param("clientSegmentId", String.valueOf(service.segment()))
                .param("isOnlyVisible", "true"), 200);
        // The transfer list holds only the second node, not the client's current one.
        assertThat(targets.findValues("operationNodeId")).extracting(JsonNode::asLong).containsExactly(service.secondNode());
        // The normative time returned for the service's operation in this department is 600.
        assertThat(call(get("/normativeTime").param("departmentId", department).param("operationId", String.valueOf(service.operation())), 200)
                .asLong()).isEqualTo(600);
        // a service not shown in pre-registration leaves its catalogue
        jdbc.update("UPDATE operation_table SET visible_in_pre_registration = false WHERE id = ?", service.secondOperation());
        // After the second operation is hidden from pre-registration, the pre-registration tree
        // keeps one entry.
        assertThat(call(get("/operationNode/preRegistration/getTree/all").param("departmentId", department).param("withFolders", "true"), 200))
                .hasSize(1);
        // A card number that matches no range gives 400 because no client segment can be found.
        assertThat(call(post("/operationNode/allAvailability/byAuthorizationString"), "{\"department\":{\"id\":" + department
                + "},\"authorizationMethod\":{\"id\":3},\"authorizationString1\":\"9999999999999\"}", 400).asText())
                .isEqualTo("Не идентифицирован сегмент клиента по данным карты.");
    }
}
