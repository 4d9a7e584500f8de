/*
 * Exposes one read-only endpoint, GET accessGroup/all, that returns every access group as a list
 * of DTOs by forwarding to AccessGroupService.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.AccessGroupDTO;
import q5.service.AccessGroupService;

@RestController
@RequestMapping("accessGroup")
@AllArgsConstructor
public class AccessGroupController {

    private final AccessGroupService accessGroupService;

    /**
     * The list comes back exactly as the service builds it, with no paging or filtering.
     */
    @GetMapping("/all")
    public List<AccessGroupDTO> all() {
        return accessGroupService.findAll();
    }
}
