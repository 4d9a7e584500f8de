/*
 * Looks up operation trees and saves them after validation. Saving normalizes empty names,
 * requires the tree to be unique among all stored trees, and, when a handbooks kit is set,
 * requires the kit to hold at least one operation, one group and one client segment. The kit from
 * the input is then replaced with the stored one before the inherited save.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.OperationTree;
import q5.dto.DepartmentDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.OperationTreeDTO;
import q5.exception.CannotBeEditedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.OperationTreeMapper;
import q5.repository.OperationTreeRepository;
import q5.service.custom.DepartmentCustomService;
import q5.service.custom.ValidationService;

@Service
@RequiredArgsConstructor
public class OperationTreeService extends
        GenericService<OperationTree, OperationTreeDTO, OperationTreeMapper, OperationTreeRepository> {

    private final ClientSegmentService clientSegmentService;

    private final DepartmentCustomService departmentService;

    private final GroupService groupService;

    private final HandbooksKitService handbooksKitService;

    private final OperationService operationService;

    private final OperationNodeService operationNodeService;

    private final ValidationService validationService;

    /**
     * The tree is read from the department DTO rather than from the tree repository.
     */
    public OperationTreeDTO findByDepartmentId(@NonNull Long departmentId) {
        DepartmentDTO departmentDTO = departmentService
                .findDepartmentById(departmentId);
        return departmentDTO.getOperationTree();
    }

    public List<OperationTreeDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {
        return mapper.toDTOS(repository.findByHandbooksKitId(handbooksKitId));
    }

    public OperationTreeDTO findDependenciesAndSaveOperationTree(@NonNull OperationTreeDTO operationTreeDTO) {
        operationTreeDTO = validationService.setNullForEmptyNameFields(operationTreeDTO);
        // Uniqueness is checked across every stored tree, not just those of one kit. When editing,
        // the tree's own stored copy is removed first.
        List<OperationTreeDTO> operationTreeDTOS = findAll();
        if (!operationTreeDTO.isNew()) {
            operationTreeDTOS.remove(findById(operationTreeDTO.getId()));
        }
        if (operationTreeDTOS.contains(operationTreeDTO)) {
            throw new NotUniqueValueException();
        }

        if (operationTreeDTO.getHandbooksKit() != null) {
            HandbooksKitDTO handbooksKitDTO = operationTreeDTO.getHandbooksKit();
            // Uses the lighter lookups, since only emptiness matters; any empty list throws.
            if (operationService.findByHandbooksKitIdLightweight(handbooksKitDTO.getId()).isEmpty()
                    || groupService.findByHandbooksKitId(handbooksKitDTO.getId()).isEmpty()
                    || clientSegmentService.findByHandbooksKitIdLightweight(handbooksKitDTO.getId()).isEmpty()) {
                throw new CannotBeEditedException("Набор справочников должен содержать как минимум 1 услугу, 1 группу и 1 сегмент");
            }
            // Replaces the input's kit with the stored kit found by its id.
            operationTreeDTO
                    .setHandbooksKit(handbooksKitService.findById(operationTreeDTO.getHandbooksKit().getId()));
        }
        return save(operationTreeDTO);
    }

}
