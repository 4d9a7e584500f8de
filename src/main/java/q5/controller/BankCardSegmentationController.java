/*
 * Maps HTTP requests under bankCardSegmentation to BankCardSegmentationService to create, read,
 * edit and delete bank card segmentations. Writes and deletes carry the CentralAdministrator
 * annotation, while the two read endpoints do not. Add and edit call the same service method, so
 * the controller itself makes no distinction between creating and updating. Reads go through
 * service methods that load the related client segment with each segmentation.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.BankCardSegmentationDTO;
import q5.service.BankCardSegmentationService;

@RestController
@RequestMapping("bankCardSegmentation")
@AllArgsConstructor
public class BankCardSegmentationController {

    private final BankCardSegmentationService bankCardSegmentationService;

    /**
     * POST add and PUT edit pass the body DTO to the same service call and return nothing, so the
     * caller gets no saved id back.
     */
    @PostMapping("/add")
    @CentralAdministrator
    public void add(final HttpServletRequest httpServletRequest,
                    @RequestBody BankCardSegmentationDTO bankCardSegmentationDTO) {
        bankCardSegmentationService.findDependenciesAndSaveBankCardSegmentation(bankCardSegmentationDTO);
    }

    @GetMapping("/byId/{id}")
    public BankCardSegmentationDTO byId(@PathVariable Long id) {
        return bankCardSegmentationService.findByIdWithClientSegment(id);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(final HttpServletRequest httpServletRequest,
                       @PathVariable Long id) {
        bankCardSegmentationService.deleteById(id);
    }

    /**
     * The bulk delete takes the id list in a POST body rather than a DELETE request, and hands the
     * whole list to the service in one call.
     */
    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(final HttpServletRequest httpServletRequest,
                          @RequestBody List<Long> bankCardSegmentationIds) {
        bankCardSegmentationService.deleteAll(bankCardSegmentationIds);
    }

    @PutMapping("/edit")
    @CentralAdministrator
    public void edit(final HttpServletRequest httpServletRequest,
                     @RequestBody BankCardSegmentationDTO bankCardSegmentationDTO) {
        bankCardSegmentationService.findDependenciesAndSaveBankCardSegmentation(bankCardSegmentationDTO);
    }

    /**
     * Lists the segmentations of one handbooks kit, each loaded with its client segment as in
     * byId.
     */
    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<BankCardSegmentationDTO> findByHandbooksKitId(@PathVariable Long handbooksKitId) {
        return bankCardSegmentationService.findByHandbooksKitIdWithClientSegment(handbooksKitId);
    }
}
