package q5.service;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.Department;
import q5.domain.NormativeTime;
import q5.dto.NormativeTimeDTO;
import q5.mapper.NormativeTimeMapper;
import q5.repository.DepartmentRepository;
import q5.repository.NormativeTimeRepository;

/**
 * Сервис, отвечающий за работу с сущностью {@link NormativeTime}.
 */
@Service
@RequiredArgsConstructor
public class NormativeTimeService
        extends GenericService<NormativeTime, NormativeTimeDTO, NormativeTimeMapper, NormativeTimeRepository> {

    private final DepartmentRepository departmentRepository;

    /**
     * Ищет в БД нормативное время для конкретной операции
     *
     * @param departmentId id department
     * @param operationId  id operation
     * @return normative time
     */
    public Long findNormativeTime(@NonNull Long departmentId, @NonNull Long operationId) {
        // Normative time is keyed by the department's current dispatching scheme and the
        // operation. A missing department or missing row makes get() throw NoSuchElementException.
        Department department = departmentRepository.findById(departmentId).get();
        NormativeTime normativeTime = repository.findByDispatchingSchemeIdAndOperationId(
                department.getCurrentDispatchingScheme().getId(), operationId).get();
        return normativeTime.getNormativeTime();
    }
}
