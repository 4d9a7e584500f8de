/*
 * Exposes pre-registration operator resources under "operatorResource" and delegates each request
 * to a single service that returns custom DTOs. There are two read endpoints and one edit.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.custom.PreRegistrationOperatorResourceCustomDTO;
import q5.service.PreRegistrationOperatorResourceService;

@RestController
@RequestMapping("operatorResource")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class PreRegistrationOperatorResourceController {

    private final PreRegistrationOperatorResourceService preRegistrationOperatorResourceService;

    @GetMapping("/all")
    public List<PreRegistrationOperatorResourceCustomDTO> all() {
        return preRegistrationOperatorResourceService.findAllToCustomDTO();
    }

    @GetMapping("/allByDepartment")
    public List<PreRegistrationOperatorResourceCustomDTO> allByDepartmentId(Long departmentId) {
        // departmentId is read from the query string and passed through unchanged; if it is
        // omitted, the service receives null.
        return preRegistrationOperatorResourceService.findAllWithAccessGroupOperator(departmentId);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody PreRegistrationOperatorResourceCustomDTO preRegistrationOperatorResourceDTO) {
        // The edit returns nothing, so the caller gets an empty 200 response and has to read the
        // list again to see the stored result.
        preRegistrationOperatorResourceService.edit(preRegistrationOperatorResourceDTO);
    }

}
