/*
 * Handles groupings within care schemes. Add and edit both validate and save through
 * CareSchemeCustomService. Listing by care scheme, fetching one grouping, and single or bulk
 * deletion go through GroupingService.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.GroupingDTO;
import q5.service.GroupingService;
import q5.service.custom.CareSchemeCustomService;

@RestController
@RequestMapping("grouping")
@RequiredArgsConstructor
public class GroupingController {
    private final CareSchemeCustomService careSchemeCustomService;

    private final GroupingService groupingService;

    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody GroupingDTO groupingDTO) {
        // Add and edit call the same saveWithValidation, so they differ only in HTTP method and
        // status: 201 here and 200 for /edit.
        careSchemeCustomService.saveWithValidation(groupingDTO);
    }

    @GetMapping(value = "/byCareSchemeId/{careSchemeId}")
    public List<GroupingDTO> byCareSchemeId(@PathVariable Long careSchemeId) {
        return groupingService.findAllByCareSchemeId(careSchemeId);
    }

    @GetMapping(value = "/byId/{id}")
    public GroupingDTO byId(@PathVariable Long id) {
        // One grouping is returned in the service's lightweight form, the same kind of read used
        // for groups by id.
        return groupingService.findByIdLightweight(id);
    }

    @DeleteMapping(value = "/delete/{id}")
    public void delete(@PathVariable Long id) {
        // The single delete goes through deleteByIdWithValidation, whereas /deleteAll hands the id
        // list to deleteAll.
        groupingService.deleteByIdWithValidation(id);
    }

    @PostMapping(value = "/deleteAll")
    public void deleteAll(@RequestBody List<Long> groupingIds) {
        groupingService.deleteAll(groupingIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody GroupingDTO groupingDTO) {
        careSchemeCustomService.saveWithValidation(groupingDTO);
    }
}
