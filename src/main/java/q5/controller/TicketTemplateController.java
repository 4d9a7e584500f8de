/*
 * Exposes REST endpoints under ticketTemplate for creating, reading, editing and deleting ticket
 * templates, and one endpoint that returns the available letters. Template calls go straight to
 * TicketTemplateService and the letters come from CentralSettingService. The controller holds no
 * state; both services are injected through the Lombok-generated constructor.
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

import q5.dto.TicketTemplateDTO;
import q5.service.CentralSettingService;
import q5.service.TicketTemplateService;

@RestController
@AllArgsConstructor
@RequestMapping("ticketTemplate")
public class TicketTemplateController {

    private final CentralSettingService centralSettingService;

    private final TicketTemplateService ticketTemplateService;

    /**
     * Answers 201 Created with no body. It makes the same saveWithValidation call as edit, so add
     * and edit differ only in HTTP method and response status.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody TicketTemplateDTO ticketTemplateDTO) {
        ticketTemplateService.saveWithValidation(ticketTemplateDTO);
    }

    @GetMapping("/byId/{id}")
    public TicketTemplateDTO byId(@PathVariable Long id) {
        return ticketTemplateService.findById(id);
    }

    @GetMapping("/byTicketKitId/{id}")
    public List<TicketTemplateDTO> byTicketKitId(@PathVariable Long id) {
        return ticketTemplateService.findAllByKitId(id);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        ticketTemplateService.deleteByIdWithValidation(id);
    }

    /**
     * Uses POST rather than DELETE so the ids can travel as a JSON array in the request body; the
     * list is passed to the service unchanged.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> ticketTemplateIds) {
        ticketTemplateService.deleteAll(ticketTemplateIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody TicketTemplateDTO ticketTemplateDTO) {
        ticketTemplateService.saveWithValidation(ticketTemplateDTO);
    }

    /**
     * Returns the letter array held by the central settings, serialized as a JSON array of
     * strings.
     */
    @GetMapping("/letters")
    public String[] letters() {
        return centralSettingService.getAvailableLetters();
    }
}
