/*
 * Manages groupings, which link an operation and a client segment within a care scheme to a group
 * qualification. Deletion is refused while a configuration package on the grouping's care scheme
 * is in use. The lookups resolve a grouping by operation and segment, optionally narrowed by care
 * scheme, and return its group qualification as a DTO. The operation list is a repository query
 * mapped to DTOs.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

import q5.domain.GroupQualification;
import q5.domain.Grouping;
import q5.domain.Operation;
import q5.dto.GroupQualificationDTO;
import q5.dto.GroupingDTO;
import q5.dto.OperationDTO;
import q5.mapper.GroupQualificationMapper;
import q5.mapper.GroupingMapper;
import q5.mapper.OperationMapper;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.GroupingRepository;
import q5.repository.OperationRepository;

@Service
@RequiredArgsConstructor
public class GroupingService extends GenericService<Grouping, GroupingDTO, GroupingMapper, GroupingRepository> {

    private final CareSchemeService careSchemeService;
    private final ClientSegmentService clientSegmentService;
    private final GroupQualificationService groupQualificationService;
    private final GroupQualificationMapper groupQualificationMapper;
    private final OperationMapper operationMapper;

    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;

    private final OperationRepository operationRepository;

    /**
     * Deletes ids one by one in list order. The first grouping whose care scheme is in use throws
     * and leaves the remaining ids untouched.
     */
    public void deleteAll(List<Long> groupingIds) {
        groupingIds.forEach(item -> deleteByIdWithValidation(item));
    }

    public void deleteByIdWithValidation(@NonNull Long id) {
        // Refuses deletion with a DataIntegrityViolationException while a package with this
        // grouping's care scheme is in use.
        if (configurationPackageUsageRepository.existsByConfigurationPackage_CareScheme_Id(findById(id).getCareScheme().getId())) {
            throw new DataIntegrityViolationException("Care scheme is used in department(s) and couldn't be deleted");
        }
        // Removes only the grouping row. Its group qualification and care scheme stay.
        super.deleteById(id);
    }

    public List<GroupingDTO> findAllByCareSchemeId(@NonNull Long careSchemeId) {
        // Lightweight list mapping of all groupings in one care scheme.
        return mapper.toDTOSListLightweight(repository.findAllByCareSchemeId(careSchemeId));
    }

    public GroupingDTO findByIdLightweight(@NonNull Long id) {
        // Optional.get throws NoSuchElementException when the id does not exist.
        return mapper.toDTOLightweightAndUniqueConstraint(repository.findById(id).get());
    }

    // По идее требуется существование только одной связи Группы с кортежем (Услуга, Сегмент)
    public GroupQualificationDTO findGroupQualification(@NonNull Long operationId, @NonNull Long clientSegmentId) {
        // Without a care scheme filter the repository must return at most one grouping, and Spring
        // Data throws when an Optional query finds several. No match throws NoSuchElementException
        // from get.
        Grouping grouping = repository.findByOperationIdAndClientSegmentId(operationId, clientSegmentId).get();
        final GroupQualification groupQualification = grouping.getGroupQualification();
        return groupQualificationMapper.toDTO(groupQualification);
    }

    public GroupQualificationDTO findGroupQualification(@NonNull final Long operationId, @NonNull final Long clientSegmentId, @NonNull final Long careSchemeId) {
        // Missing groupings throw IllegalStateException, whose formatted message carries all three
        // ids so the caller can see which combination has no group assigned.
        Grouping grouping = repository.findByOperationIdAndClientSegmentIdAndCareSchemeId(operationId, clientSegmentId, careSchemeId)
                .orElseThrow(() -> new IllegalStateException(String.format("\u0421\u0443\u0449\u043d\u043e\u0441\u0442\u044c Grouping \u0441 operationId: %s, clientSegmentId: %s, careSchemeId: %s \u043d\u0435 \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u0443\u0435\u0442 \u0432 \u0431\u0430\u0437\u0435 \u0434\u0430\u043d\u043d\u044b\u0445. " +
                        "\u041f\u0435\u0440\u0435\u0439\u0434\u0438\u0442\u0435 \u043d\u0430 \u0432\u043a\u043b\u0430\u0434\u043a\u0443 \u0420\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u0438\u0435 \u043f\u043e \u0433\u0440\u0443\u043f\u043f\u0430\u043c \u0438 \u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0438\u0442\u0435 \u0433\u0440\u0443\u043f\u043f\u0443 \u0434\u043b\u044f \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u0439 \u0443\u0441\u043b\u0443\u0433\u0438.", operationId, clientSegmentId, careSchemeId)));
        final GroupQualification groupQualification = grouping.getGroupQualification();
        return groupQualificationMapper.toDTO(groupQualification);
    }

    public List<OperationDTO> getOperations(@NonNull Long clientSegmentId, @NonNull Long careSchemeId, @NonNull Long groupQualificationId) {
        // Filtering by segment, scheme and qualification happens in the repository query, and the
        // result is only mapped here.
        List<Operation> operations = operationRepository.findOperations(clientSegmentId, careSchemeId, groupQualificationId);
        return operationMapper.toDTOS(operations);
    }
}
