/*
 * Exercises the care-scheme REST endpoints through MockMvc and checks their effects directly in
 * the database with JDBC. Each test builds its own department and service through the base class's
 * service(...) with its own letter, which becomes the group qualification's letter. It then drives
 * add, edit, delete, check and apply calls and asserts both the HTTP status and the exact error
 * text. Deletes answer 409 while a department, grouping, group or scheme still uses the entity, so
 * the test that deletes successfully first removes those uses in that order. All tests share the
 * count helper for row counts and single-value lookups.
 */
package q5.carescheme;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import q5.QmsTestBase;

/**
 * Care schemes, group qualifications, groupings, role-group assignments, ticket-template kits,
 * ticket templates, configuration packages and their application.
 */
class CareSchemeTest extends QmsTestBase {

    /**
     * Runs a single-value query through the inherited JdbcTemplate and returns it as a long, so it
     * also serves for min(id) and priority_id lookups, not only counts. A min(id) over no rows
     * yields null, and unboxing that null throws a NullPointerException.
     */
    private long count(String sql, Object... arguments) {
        return jdbc.queryForObject(sql, Long.class, arguments);
    }

    /**
     * A fresh service's scheme is reachable by id and by department, refuses a same-named copy,
     * and cannot be deleted while its department points to it.
     */
    @Test
    void careSchemeIsUniqueAndStaysWhileADepartmentUsesIt() throws Exception {
        Service service = service(department(false), "З");
        JsonNode scheme = call(get("/careScheme/byId/" + service.careScheme()), 200);
        assertThat(call(get("/careScheme/byDepartmentId/" + service.department()), 200).get("id").asLong()).isEqualTo(service.careScheme());
        // Dropping the "id":N, pair turns the fetched scheme into a new-entity body with the same
        // names. This only matches while the id is followed by a comma, that is, while it is not
        // the last serialized field.
        String copy = scheme.toString().replace("\"id\":" + service.careScheme() + ",", "");
        assertThat(call(post("/careScheme/add"), copy, 409).asText()).isEqualTo("Не уникальное значение названия");
        // Refused because the service's department still uses the scheme; the following count
        // proves the row was not removed anyway.
        assertThat(call(delete("/careScheme/delete/" + service.careScheme()), 409).asText()).startsWith("Схема обслуживания");
        assertThat(count("SELECT count(*) FROM care_scheme WHERE id = ?", service.careScheme())).isOne();
    }

    /**
     * Creating the service's group qualification is expected to add role-4 assignments with
     * priority 1 on its own, three of them per the count below.
     */
    @Test
    void groupQualificationGivesEveryOperatorRoleAPrimaryAssignment() throws Exception {
        Service service = service(department(false), "И");
        assertThat(call(get("/groupQualification/byId/" + service.groupQualification()), 200).get("letter").asText()).isEqualTo("И");
        // one assignment for each dispatching scheme
        assertThat(count("SELECT count(*) FROM role_group_assignment WHERE group_qualification_id = ? AND role_id = 4 AND priority_id = 1",
                service.groupQualification())).isEqualTo(3);
        // The per-role listing for the scheme sees the same three rows, so the scheme holds no
        // other role-4 assignments.
        assertThat(call(get("/roleGroupAssignment/byRoleAndCareSchemeId").param("careSchemeId", String.valueOf(service.careScheme()))
                .param("roleId", "4"), 200)).hasSize(3);
        // Group 999999 is assumed absent, so the add fails validation with 400 rather than
        // creating a qualification.
        call(post("/groupQualification/add"), "{\"careScheme\":{\"id\":" + service.careScheme() + "},\"group\":{\"id\":999999},"
                + "\"letter\":\"К\",\"factor\":1,\"waitMaxTime\":900}", 400);
    }

    /**
     * While the scheme is applied to a department, deleting its grouping or its group
     * qualification is refused with 409, and both rows stay.
     */
    @Test
    void deletesRefusedForAnAppliedCareSchemeAnswer409() throws Exception {
        Service service = service(department(false), "Й");
        long grouping = call(get("/grouping/byCareSchemeId/" + service.careScheme()), 200).get(0).get("id").asLong();
        // The lowest-id assignment of the qualification, used only to prove that the refused
        // delete kept the automatic assignments.
        long assignment = count("SELECT min(id) FROM role_group_assignment WHERE group_qualification_id = ?", service.groupQualification());

        // Unlike most messages in this suite, this refusal text is English.
        assertThat(call(delete("/grouping/delete/" + grouping), 409).asText()).contains("Care scheme is used in department(s)");
        assertThat(call(delete("/groupQualification/delete/" + service.groupQualification()), 409).asText())
                .contains("Care scheme is used in department(s)");
        assertThat(count("SELECT count(*) FROM grouping_table WHERE id = ?", grouping)).isOne();
        assertThat(count("SELECT count(*) FROM role_group_assignment WHERE id = ?", assignment)).isOne();
    }

    /**
     * Builds a second scheme on the service's handbooks kit that no department uses, then
     * dismantles it: grouping, then qualification, then the scheme itself.
     */
    @Test
    void schemeInNoDepartmentLosesItsGroupingsAndIsDeleted() throws Exception {
        Service service = service(department(false), "К");
        String scheme = unique("Схема");
        // Both "filled" flags are false and the scheme takes ticket-template kit 1.
        call(post("/careScheme/add"), "{" + names(scheme) + ",\"handbooksKit\":{\"id\":" + service.kit() + "},\"ticketTemplatesKit\":{\"id\":1},"
                + "\"groupQualificationFilled\":false,\"groupingFilled\":false}", 201);
        // The kit may hold several schemes, so this one is found by its unique Russian name.
        long careScheme = idOf(call(get("/careScheme/byHandbooksKitId/" + service.kit()), 200), "nameRu", scheme);
        call(post("/groupQualification/add"), "{\"careScheme\":{\"id\":" + careScheme + "},\"group\":{\"id\":" + service.group() + "},"
                + "\"letter\":\"Л\",\"factor\":1,\"waitMaxTime\":900,\"ticketTemplate\":{\"id\":" + service.ticketTemplate() + "}}", 201);
        // The new scheme has just one qualification, so element 0 is the one that was just added.
        long groupQualification = call(get("/groupQualification/byCareSchemeId/" + careScheme), 200).get(0).get("id").asLong();
        call(post("/grouping/add"), "{\"careScheme\":{\"id\":" + careScheme + "},\"operation\":{\"id\":" + service.operation() + "},"
                + "\"clientSegment\":{\"id\":" + service.segment() + "},\"groupQualification\":{\"id\":" + groupQualification + "}}", 201);
        long grouping = call(get("/grouping/byCareSchemeId/" + careScheme), 200).get(0).get("id").asLong();

        // The grouping still references the qualification, so the delete must wait until the
        // grouping is gone.
        assertThat(call(delete("/groupQualification/delete/" + groupQualification), 409).asText()).contains("used in grouping");
        call(delete("/grouping/delete/" + grouping), 200);
        assertThat(count("SELECT count(*) FROM grouping_table WHERE care_scheme_id = ?", careScheme)).isZero();
        // the qualification goes with its automatic role assignments
        call(delete("/groupQualification/delete/" + groupQualification), 200);
        assertThat(count("SELECT count(*) FROM role_group_assignment WHERE group_qualification_id = ?", groupQualification)).isZero();
        // the scheme goes with the qualifications it still holds
        call(post("/groupQualification/add"), "{\"careScheme\":{\"id\":" + careScheme + "},\"group\":{\"id\":" + service.group() + "},"
                + "\"letter\":\"М\",\"factor\":1,\"waitMaxTime\":900}", 201);
        // Succeeds because no department uses this scheme, even though qualification М is still
        // attached. The count that follows shows the qualification was removed with it.
        call(delete("/careScheme/delete/" + careScheme), 200);
        assertThat(count("SELECT count(*) FROM group_qualification WHERE care_scheme_id = ?", careScheme)).isZero();
    }

    /**
     * Assignments can be moved to another of the three priorities, and an unknown priority id is
     * refused.
     */
    @Test
    void roleGroupAssignmentsTakeAPriority() throws Exception {
        Service service = service(department(false), "М");
        assertThat(call(get("/roleGroupAssignment/priorities"), 200)).hasSize(3);
        long assignment = count("SELECT min(id) FROM role_group_assignment WHERE group_qualification_id = ? AND role_id = 4",
                service.groupQualification());
        // The edit endpoint takes a JSON array, so several assignments could be changed at once.
        // Here a single row is switched to dispatching scheme 1 and priority 2.
        String edited = "[{\"id\":" + assignment + ",\"role\":{\"id\":4},\"groupQualification\":{\"id\":" + service.groupQualification()
                + "},\"dispatchingScheme\":{\"id\":1},\"priority\":{\"id\":2}}]";
        call(put("/roleGroupAssignment/edit"), edited, 200);
        assertThat(count("SELECT priority_id FROM role_group_assignment WHERE id = ?", assignment)).isEqualTo(2);
        // The replace must hit the exact priority text built above. Priority 9 is not among the
        // listed priorities, so the edit answers 400 naming the missing id.
        assertThat(call(put("/roleGroupAssignment/edit"), edited.replace("\"priority\":{\"id\":2}", "\"priority\":{\"id\":9}"), 400).asText())
                .isEqualTo("Сущность с id: 9 не существует в базе данных");
    }

    /**
     * A new ticket-template kit starts as a copy of kit 1's templates. Name uniqueness is kept on
     * add and on edit, and deleting the kit removes its templates.
     */
    @Test
    void ticketTemplateKitCopiesTheCurrentTemplates() throws Exception {
        // Only the data this call creates matters; its returned service is unused.
        service(department(false), "Н");
        String name = unique("Чеки филиала");
        call(post("/ticketTemplateKit/add"), "{" + names(name) + "}", 201);
        long kit = idOf(call(get("/ticketTemplateKit/all"), 200), "nameRu", name);
        // The copy must hold exactly as many templates as kit 1, and that number must be above
        // zero, so an empty copy of an empty kit cannot pass.
        assertThat(count("SELECT count(*) FROM ticket_template WHERE ticket_templates_kit_id = ?", kit))
                .isEqualTo(count("SELECT count(*) FROM ticket_template WHERE ticket_templates_kit_id = 1")).isPositive();
        assertThat(call(post("/ticketTemplateKit/add"), "{" + names(name) + "}", 409).asText()).isEqualTo("Не уникальное значение названия");
        // an edit that keeps the kit's own name goes through; another kit's name is refused
        call(put("/ticketTemplateKit/edit"), "{\"id\":" + kit + ",\"nameRu\":\"" + name + "\",\"nameEn\":\"Receipts\"}", 200);
        assertThat(call(get("/ticketTemplateKit/byId/" + kit), 200).get("nameEn").asText()).isEqualTo("Receipts");
        String other = unique("Чеки");
        call(post("/ticketTemplateKit/add"), "{" + names(other) + "}", 201);
        // The second kit is found by its name and then given the first kit's names, which must be
        // refused.
        assertThat(call(put("/ticketTemplateKit/edit"), "{\"id\":" + idOf(call(get("/ticketTemplateKit/all"), 200), "nameRu", other) + ","
                + names(name) + "}", 409).asText()).isEqualTo("Не уникальное значение названия");
        // Kit 1 is referenced by care schemes, including the one the service creates, so its
        // delete is refused.
        assertThat(call(delete("/ticketTemplateKit/delete/1"), 409).asText()).isEqualTo("Нельзя удалить набор чеков, так как он используется в \"Схеме обслуживания\".");
        call(delete("/ticketTemplateKit/delete/" + kit), 200);
        assertThat(count("SELECT count(*) FROM ticket_template WHERE ticket_templates_kit_id = ?", kit)).isZero();
    }

    /**
     * An empty Russian pattern counts as a missing required field. The service's own template
     * cannot be deleted while its group qualification uses it.
     */
    @Test
    void ticketTemplateNeedsAPatternAndStaysWhileAGroupUsesIt() throws Exception {
        Service service = service(department(false), "О");
        String template = "{" + names(unique("Талон")) + ",\"patternRu\":\"\",\"patternEn\":\"x\",\"ticketTemplatesKit\":{\"id\":1}}";
        assertThat(call(post("/ticketTemplate/add"), template, 409).asText()).isEqualTo("Не заполнены обязательные поля");
        assertThat(call(delete("/ticketTemplate/delete/" + service.ticketTemplate()), 409).asText())
                .isEqualTo("Нельзя удалить шаблон чека, так как он используется в \"Определении группы\".");
        // Only checks that the letters list includes А, not the list's full contents.
        assertThat(call(get("/ticketTemplate/letters"), 200).toString()).contains("А");
    }

    /**
     * Package uniqueness is judged by configuration, not by name, and an applied package cannot be
     * deleted.
     */
    @Test
    void configurationPackageIsUniqueAndKeptWhileApplied() throws Exception {
        Service service = service(department(false), "П");
        JsonNode configurationPackage = call(get("/configurationPackage/byId/" + service.configurationPackage()), 200);
        assertThat(call(get("/configurationPackage/allUsing"), 200).toString()).contains(configurationPackage.get("nameRu").asText());
        // A new name but the same scheme, handbooks kit and operation tree as the service's
        // package, so the body duplicates its configuration.
        String copy = "{" + names(unique("Пакет")) + ",\"careScheme\":{\"id\":" + service.careScheme() + "},\"handbooksKit\":{\"id\":"
                + service.kit() + "},\"operationTree\":{\"id\":" + service.tree() + "},\"applied\":false,\"createDateTime\":\"2026-01-01T00:00:00\"}";
        assertThat(call(post("/configurationPackage/add"), copy, 409).asText()).isEqualTo("Пакет с такой конфигурацией уже существует.");
        assertThat(call(delete("/configurationPackage/delete/" + service.configurationPackage()), 409).asText())
                .isEqualTo("Нельзя удалить пакет конфигураций, так как он применен к отделениям.");
    }

    /**
     * Checking and then applying the service's package to a second, empty department copies the
     * package's tree, kit and scheme onto that department.
     */
    @Test
    void packageIsAppliedToAnotherDepartmentAfterItsCheck() throws Exception {
        Service service = service(department(false), "Р");
        long department = department(false);
        String id = String.valueOf(service.configurationPackage());
        // The check runs before the apply; both take the package id as a parameter and a JSON
        // array of departments.
        call(post("/configurationPackage/checkDepartment").param("configurationPackageId", id), "[{\"id\":" + department + "}]", 200);
        call(post("/configurationPackage/apply").param("configurationPackageId", id), "[{\"id\":" + department + "}]", 200);
        assertThat(jdbc.queryForMap("SELECT operation_tree_id, handbooks_kit_id, care_scheme_id FROM department WHERE id = ?", department))
                .containsEntry("operation_tree_id", service.tree()).containsEntry("handbooks_kit_id", service.kit())
                .containsEntry("care_scheme_id", service.careScheme());
        // An unknown package id answers 400 with a message naming the id, not 404.
        assertThat(call(post("/configurationPackage/apply").param("configurationPackageId", "999999"), "[{\"id\":" + department + "}]", 400)
                .asText()).isEqualTo("Пакет конфигураций с id: 999999 не существует в базе данных.");
    }
}
