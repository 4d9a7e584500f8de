/*
 * Handles group qualifications within care schemes. Writes go through CareSchemeCustomService,
 * with add answering 201 and edit 200. Reads and deletes go through GroupQualificationService.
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

import q5.dto.GroupQualificationDTO;
import q5.service.GroupQualificationService;
import q5.service.custom.CareSchemeCustomService;

@RestController
@RequestMapping("groupQualification")
@RequiredArgsConstructor
public class GroupQualificationController {
    /**
     * Used only for add and edit; the other endpoints use groupQualificationService.
     */
    private final CareSchemeCustomService careSchemeCustomService;

    private final GroupQualificationService groupQualificationService;

    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody GroupQualificationDTO groupQualificationDTO) {
        // Creation uses saveGroupQualification and editing uses a separate editGroupQualification,
        // unlike /grouping, where both share one save method.
        careSchemeCustomService.saveGroupQualification(groupQualificationDTO);
    }

    @GetMapping(value = "/byCareSchemeId/{careSchemeId}")
    public List<GroupQualificationDTO> byCareSchemeId(@PathVariable Long careSchemeId) {
        // The care scheme id comes from the path and selects the list the service returns.
        return groupQualificationService.findAllByCareSchemeId(careSchemeId);
    }

    @GetMapping(value = "/byId/{id}")
    public GroupQualificationDTO byId(@PathVariable Long id) {
        return groupQualificationService.findById(id);
    }

    @DeleteMapping(value = "/delete/{id}")
    public void delete(@PathVariable Long id) {
        // Deletion goes to deleteByIdWithValidation; this controller has no bulk delete endpoint.
        groupQualificationService.deleteByIdWithValidation(id);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody GroupQualificationDTO groupQualificationDTO) {
        careSchemeCustomService.editGroupQualification(groupQualificationDTO);
    }
}
