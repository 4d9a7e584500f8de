/*
 * Serves REST endpoints under ticketTemplateKit for managing kits of ticket templates. Adding
 * calls saveNewFromCurrentKit and editing calls saveWithValidation, both on
 * TicketTemplateCustomService. Reads and deletes go to TicketTemplatesKitService. The controller
 * keeps no state and only forwards request bodies and path ids.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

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

import q5.dto.TicketTemplatesKitDTO;
import q5.service.TicketTemplatesKitService;
import q5.service.custom.TicketTemplateCustomService;

@RestController
@AllArgsConstructor
@RequestMapping("ticketTemplateKit")
public class TicketTemplateKitController {

    private final TicketTemplateCustomService ticketTemplateCustomService;

    private final TicketTemplatesKitService ticketTemplatesKitService;

    /**
     * Answers 201 Created with no body. Unlike the template controller, creating and editing a kit
     * call two different service methods, so they can behave differently.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody TicketTemplatesKitDTO ticketTemplatesKitDTO) {
        ticketTemplateCustomService.saveNewFromCurrentKit(ticketTemplatesKitDTO);
    }

    @GetMapping("/all")
    public List<TicketTemplatesKitDTO> all() {
        return ticketTemplatesKitService.findAll();
    }

    /**
     * Delegates to a separate service query rather than filtering the result of /all here.
     */
    @GetMapping("/allWithoutCurrent")
    public List<TicketTemplatesKitDTO> allWithoutCurrent(){
        return ticketTemplatesKitService.allWithoutCurrent();
    }

    @GetMapping("/byId/{id}")
    public TicketTemplatesKitDTO byId(@PathVariable Long id) {
        return ticketTemplatesKitService.findById(id);
    }

    @DeleteMapping("/delete/{id}")
    public void deleteById(@PathVariable Long id) {
        ticketTemplatesKitService.deleteByIdWithValidation(id);
    }

    /**
     * POST carries the id list as a JSON body. Any validation of the kits is left to
     * deleteAllWithValidation in the kit service.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> ticketTemplatesKitIds) {
        ticketTemplatesKitService.deleteAllWithValidation(ticketTemplatesKitIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody TicketTemplatesKitDTO ticketTemplatesKitDTO) {
        ticketTemplateCustomService.saveWithValidation(ticketTemplatesKitDTO);
    }

}
