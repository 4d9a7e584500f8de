/*
 * Manages groups under /group, with every endpoint handled by GroupService. Add and edit reach the
 * same save method, and groups are listed per handbooks kit.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.GroupDTO;
import q5.service.GroupService;

@RestController
@RequestMapping("/group")
@RequiredArgsConstructor
public class GroupController {
    private final GroupService groupService;

    @PostMapping("/add")
    public void add(@RequestBody GroupDTO groupDTO) {
        // Add and edit share findDependenciesAndSaveGroup, so the service decides from the DTO
        // whether to create or update. Unlike some other add endpoints here, this one answers 200,
        // not 201.
        groupService.findDependenciesAndSaveGroup(groupDTO);
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<GroupDTO> byHandbooksKitId(@PathVariable Long handbooksKitId) {
        return groupService.findByHandbooksKitId(handbooksKitId);
    }

    @GetMapping("/byId/{id}")
    public GroupDTO byId(@PathVariable Long id) {
        return groupService.findByIdLightweight(id);
    }

    @DeleteMapping(value = "/delete/{id}")
    public void delete(@PathVariable Long id) {
        // A single delete goes to deleteByIdWithDependents, while /deleteAll passes the whole id
        // list to a separate deleteAll call.
        groupService.deleteByIdWithDependents(id);
    }

    @PostMapping(value = "/deleteAll")
    public void deleteAll(@RequestBody List<Long> groupIds) {
        groupService.deleteAll(groupIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody GroupDTO groupDTO) {
        groupService.findDependenciesAndSaveGroup(groupDTO);
    }
}
