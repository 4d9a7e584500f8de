/*
 * Maps loyalty card segmentation endpoints under loyaltyCardSegmentation onto one service. Writes
 * return nothing, so callers get an empty body and must read back through the lookup endpoints,
 * which use the service variants that include the client segment.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.LoyaltyCardSegmentationDTO;
import q5.service.LoyaltyCardSegmentationService;

@RestController
@RequestMapping("loyaltyCardSegmentation")
@AllArgsConstructor
public class LoyaltyCardSegmentationController {
    private final LoyaltyCardSegmentationService loyaltyCardSegmentationService;

    /**
     * Add and edit call the same service method with the body, so POST /add and PUT /edit differ
     * only in HTTP method; nothing here tells a new record from an existing one.
     */
    @PostMapping("/add")
    public void add(@RequestBody LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO) {
        loyaltyCardSegmentationService.findDependenciesAndSaveLoyaltyCardSegmentation(loyaltyCardSegmentationDTO);
    }

    @GetMapping("/byId/{id}")
    public LoyaltyCardSegmentationDTO byId(@PathVariable Long id) {
        return loyaltyCardSegmentationService.findByIdWithClientSegment(id);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        loyaltyCardSegmentationService.deleteById(id);
    }

    /**
     * The whole id list goes to the service in one call, and the controller makes no check on each
     * id.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> loyaltyCardSegmentationIds) {
        loyaltyCardSegmentationService.deleteAll(loyaltyCardSegmentationIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO) {
        loyaltyCardSegmentationService.findDependenciesAndSaveLoyaltyCardSegmentation(loyaltyCardSegmentationDTO);
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<LoyaltyCardSegmentationDTO> findByHandbooksKitId(@PathVariable Long handbooksKitId) {
        return loyaltyCardSegmentationService.findByHandbooksKitIdWithClientSegment(handbooksKitId);
    }
}
