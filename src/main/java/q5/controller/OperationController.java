/*
 * Manages operations under operation. Create and edit take multipart requests that carry the DTO
 * and an optional icon file for OperationService. Lookups return that service's DTOs, and
 * deletions go through DictionaryService.
 */
package q5.controller;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import q5.dto.OperationDTO;
import q5.service.OperationService;
import q5.service.custom.DictionaryService;

@RestController
@RequestMapping("operation")
@AllArgsConstructor
public class OperationController {
    private final DictionaryService dictionaryService;
    private final OperationService operationService;

    /**
     * Expects a part named operationDTO, converted to the DTO, and an optional part named file. A
     * request without the file passes null as the icon. Responds 201 with no body.
     */
    @PostMapping(value = "/add", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestPart OperationDTO operationDTO, Optional<MultipartFile> file) throws IOException {
        operationService.uploadIcon(operationDTO, file.orElse(null));
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<OperationDTO> byHandbooksKitId(@PathVariable Long handbooksKitId) {
        return operationService.findByHandbooksKitIdLightweight(handbooksKitId);
    }

    @GetMapping("/byId/{id}")
    public OperationDTO byId(@PathVariable Long id) {
        return operationService.findByIdWithoutHandbooksKit(id);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        dictionaryService.deleteOperationWithDependencies(id);
    }

    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> operationIds) {
        dictionaryService.deleteOperationsWithDependencies(operationIds);
    }

    /**
     * Uses the same multipart layout as add, plus a deleteIcon request parameter that is null when
     * omitted. The file, null or not, and the flag are both handed to checkDeleteIcon, which
     * decides what happens to the icon.
     */
    @PutMapping(value = "/edit", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public void edit(@RequestPart OperationDTO operationDTO, Optional<MultipartFile> file, Boolean deleteIcon) throws IOException {
        operationService.checkDeleteIcon(operationDTO, file.orElse(null), deleteIcon);
    }

    /**
     * Both ids are optional query parameters passed on unchanged, so either can reach the service
     * as null.
     */
    @GetMapping("/operations")
    public List<OperationDTO> operations(Long handbooksKitId, Long operationTreeId) {
        return operationService.findAllOperationsForDropDown(handbooksKitId, operationTreeId);
    }
}
