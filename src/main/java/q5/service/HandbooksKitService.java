/*
 * Reads and edits handbooks kits. The current department's kit is the one with id
 * Constants.HANDBOOKS_KIT_1_CURRENT_ID. One list leaves that kit out, and another keeps only kits
 * that have both a care scheme and an operation tree. Before saving, edit checks that each of the
 * three names is unique among the other kits. A department's kit is read through
 * DepartmentCustomService.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.HandbooksKit;
import q5.dto.DepartmentDTO;
import q5.dto.HandbooksKitDTO;
import q5.exception.NotUniqueValueException;
import q5.mapper.HandbooksKitMapper;
import q5.repository.CareSchemeRepository;
import q5.repository.HandbooksKitRepository;
import q5.repository.OperationTreeRepository;
import q5.service.custom.DepartmentCustomService;

@Service
@RequiredArgsConstructor
public class HandbooksKitService extends GenericService<HandbooksKit, HandbooksKitDTO, HandbooksKitMapper, HandbooksKitRepository> {

    private final CareSchemeRepository careSchemeRepository;
    private final OperationTreeRepository operationTreeRepository;

    private final DepartmentCustomService departmentService; // Используется DepartmentCustomService, а не DepartmentRepository!!!

    // методы получения Справочного набора текущего отделения
    public HandbooksKitDTO getHandbooksKitCurrent() {
        // Inherited findById with the fixed id of the current kit.
        return super.findById(Constants.HANDBOOKS_KIT_1_CURRENT_ID);
    }

    // Метод получения Справочного набора отделения по его идентификатору.
    public HandbooksKitDTO findByDepartmentId(@NonNull Long departmentId) {
        DepartmentDTO departmentDTO = departmentService.findDepartmentById(departmentId);
        // Returns the kit already nested in the department DTO, with no separate kit query.
        return departmentDTO.getHandbooksKit();
    }

    // Метод получения списка Справочных наборов без Справочного набора текущего отделения
    public List<HandbooksKitDTO> allWithoutHandbooksKitCurrent() {
        List<HandbooksKit> handbooksKits = repository.findAll();
        // The isEmpty guard only skips removeIf on an empty list and does not change the result.
        if (!handbooksKits.isEmpty()) {
            handbooksKits.removeIf(h -> h.getId().equals(Constants.HANDBOOKS_KIT_1_CURRENT_ID));
        }
        return mapper.toDTOS(handbooksKits);

    }

    // Метод получения списка Справочных наборов, у которых есть и Схема обслуживания, и Дерево услуг
    public List<HandbooksKitDTO> allForConfigurationPackage() {
        List<HandbooksKit> handbooksKits = repository.findAll();
        if (!handbooksKits.isEmpty()) {
            // Runs up to two exists queries per kit, and short-circuit evaluation skips the
            // operation tree query when no care scheme exists. A kit is dropped when either query
            // is false.
            handbooksKits.removeIf(h -> (!careSchemeRepository.existsByHandbooksKitId(h.getId()) || !operationTreeRepository.existsByHandbooksKitId(h.getId())));
        }
        return mapper.toDTOS(handbooksKits);
    }

    /**
     * Name checks run in the order Russian, English, custom language, and the first conflict
     * throws its own message. The ExceptId queries leave out this kit's own row, so saving a kit
     * with its unchanged names passes.
     */
    public HandbooksKitDTO edit(HandbooksKitDTO handbooksKitDTO) {

        //Не уникальное значение наименования на русском языке
        if (repository.existsByNameRuExceptId(handbooksKitDTO.getId(), handbooksKitDTO.getNameRu())) {
            throw new NotUniqueValueException("\u041d\u0435 \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u043e\u043c \u044f\u0437\u044b\u043a\u0435");
        }

        //Не уникальное значение наименования на английском языке
        if (repository.existsByNameEnExceptId(handbooksKitDTO.getId(), handbooksKitDTO.getNameEn())) {
            throw new NotUniqueValueException("\u041d\u0435 \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f \u043d\u0430 \u0430\u043d\u0433\u043b\u0438\u0439\u0441\u043a\u043e\u043c \u044f\u0437\u044b\u043a\u0435");
        }

        //Не уникальное значение наименования на дополнительном языке
        if (repository.existsByNameCustomExceptId(handbooksKitDTO.getId(), handbooksKitDTO.getNameCustomLanguage())) {
            throw new NotUniqueValueException("\u041d\u0435 \u0443\u043d\u0438\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435 \u043d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u044f \u043d\u0430 \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e\u043c \u044f\u0437\u044b\u043a\u0435");
        }

        // Inherited save runs only after all three uniqueness checks pass.
        return save(handbooksKitDTO);
    }
}
