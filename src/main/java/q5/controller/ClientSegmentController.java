/*
 * Maps HTTP requests under clientSegment to client segment management. Add, edit, single delete
 * and bulk delete go through DictionaryService methods that save or delete segments with
 * dependencies, and all four carry CentralAdministrator; reads go through ClientSegmentService.
 * Add and edit share saveClientSegmentWithDependencies, so the controller makes no distinction
 * between creating and updating. Several read variants exist for one handbooks kit: a lightweight
 * list, lists for the bank card and loyalty card segmentation forms, and a list filtered by the
 * editable flag.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.ClientSegmentDTO;
import q5.service.ClientSegmentService;
import q5.service.custom.DictionaryService;

@RestController
@RequestMapping("clientSegment")
@AllArgsConstructor
public class ClientSegmentController {

    private final ClientSegmentService clientSegmentService;
    private final DictionaryService dictionaryService;

    @PostMapping("/add")
    @CentralAdministrator
    public void add(final HttpServletRequest httpServletRequest,
                    @RequestBody ClientSegmentDTO clientSegmentDTO) {
        dictionaryService.saveClientSegmentWithDependencies(clientSegmentDTO);
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<ClientSegmentDTO> byHandbooksKitId(@PathVariable Long handbooksKitId) {
        // Returns the lightweight form of the kit's segments, unlike the fuller loaders used by
        // the other reads.
        return clientSegmentService.findByHandbooksKitIdLightweight(handbooksKitId);
    }

    /**
     * Both ids are plain query parameters. Lombok's NonNull makes the method throw
     * NullPointerException when handbooksKitId is missing, while bankCardSegmentationId may be
     * null and is passed on as is.
     */
    @GetMapping("/findByHandbooksKitIdForBankCardSegmentation")
    public List<ClientSegmentDTO> findByHandbooksKitIdForBankCardSegmentation(@NonNull Long handbooksKitId, Long bankCardSegmentationId) {
        return clientSegmentService.findByHandbooksKitIdForBankCardSegmentation(handbooksKitId, bankCardSegmentationId);
    }

    /**
     * Same parameter handling as the bank card variant, with the loyalty card segmentation id
     * optional.
     */
    @GetMapping("/findByHandbooksKitIdForLoyaltyCardSegmentation")
    public List<ClientSegmentDTO> findByHandbooksKitIdForLoyaltyCardSegmentation(@NonNull Long handbooksKitId, Long loyaltyCardSegmentationId) {
        return clientSegmentService.findByHandbooksKitIdForLoyaltyCardSegmentation(handbooksKitId, loyaltyCardSegmentationId);
    }
    
    @GetMapping("/byHandbooksKitIdExceptPreReg/{handbooksKitId}")
    public List<ClientSegmentDTO> byHandbooksKitIdExceptPreReg(@PathVariable Long handbooksKitId) {
        // Delegates to the editable-flag query with the flag fixed to true rather than taken from
        // the request.
        return clientSegmentService.findByHandbooksKitIdAndEditable(handbooksKitId, true);
    }

    @GetMapping("/byId/{id}")
    public ClientSegmentDTO byId(@PathVariable Long id) {
        // Uses the edit-oriented loader findByIdForEdit rather than a plain lookup by id.
        return clientSegmentService.findByIdForEdit(id);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(final HttpServletRequest httpServletRequest,
                       @PathVariable Long id) {
        dictionaryService.deleteClientSegmentWithDependencies(id);
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(final HttpServletRequest httpServletRequest,
                          @RequestBody List<Long> clientSegmentIds) {
        // The id list is forwarded in one call to the bulk variant rather than looped over here.
        dictionaryService.deleteClientSegmentsWithDependencies(clientSegmentIds);
    }

    @PutMapping("/edit")
    @CentralAdministrator
    public void edit(final HttpServletRequest httpServletRequest,
                     @RequestBody ClientSegmentDTO clientSegmentDTO) {
        // Same service call as add, so an edit request goes through the identical save path.
        dictionaryService.saveClientSegmentWithDependencies(clientSegmentDTO);
    }

    @GetMapping("/all")
    public List<ClientSegmentDTO> findClientSegments() {
        // Returns the service's full list with no handbooks kit filter, unlike the
        // byHandbooksKitId reads.
        return clientSegmentService.findAll();
    }
}
