/*
 * Creates care schemes after checking that the required kit references and name are present, that
 * the Russian name is not already taken, and that the handbooks kit and ticket templates kit
 * already hold the records a scheme depends on. The checks run in a fixed order and throw on the
 * first failure, so save is reached only when every check passes. Other lookups return the schemes
 * of a kit, the schemes usable in configuration packages, and the scheme attached to a department,
 * which is read from the department DTO rather than queried directly.
 */
package q5.service;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.CareScheme;
import q5.dto.CareSchemeDTO;
import q5.dto.DepartmentDTO;
import q5.exception.EmptyHandbookException;
import q5.exception.NotUniqueValueException;
import q5.mapper.CareSchemeMapper;
import q5.repository.CareSchemeRepository;
import q5.repository.ClientSegmentRepository;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.DepartmentRepository;
import q5.repository.GroupRepository;
import q5.repository.OperationRepository;
import q5.repository.TicketTemplateRepository;
import q5.service.custom.DepartmentCustomService;

@Service
@AllArgsConstructor
public class CareSchemeService extends GenericService<CareScheme, CareSchemeDTO, CareSchemeMapper, CareSchemeRepository> {
    private final DepartmentCustomService departmentService;
    private final ClientSegmentRepository clientSegmentRepository;
    private final ConfigurationPackageRepository configurationPackageRepository;
    private final DepartmentRepository departmentRepository;
    private final GroupRepository groupRepository;
    private final OperationRepository operationRepository;
    private final TicketTemplateRepository ticketTemplateRepository;

    /**
     * Null checks come first, before any repository query, then name uniqueness, then one query
     * per dependent handbook.
     */
    public CareSchemeDTO addWithValidation(@NonNull CareSchemeDTO careSchemeDTO) {

        // Проверка obligatory полей

        Objects.requireNonNull(careSchemeDTO.getHandbooksKit());
        Objects.requireNonNull(careSchemeDTO.getTicketTemplatesKit());
        Objects.requireNonNull(careSchemeDTO.getNameRu());

        // Both kit ids are read once and reused by the handbook checks below.
        Long handbooksKitId = careSchemeDTO.getHandbooksKit().getId();
        Long ticketTemplatesKitId = careSchemeDTO.getTicketTemplatesKit().getId();

        //Проверка уникальности наименования

        if (repository.existsByNameRu(careSchemeDTO.getNameRu())) {
            throw new NotUniqueValueException("Не уникальное значение названия");
        }

        // Для каждого обвзяательного справочника
        // проверка, что хотя бы одна сущность (запись) существует

        if (!operationRepository.existsByHandbooksKitId(handbooksKitId)) {
            throw new EmptyHandbookException("В справочнике операций должна существовать хотя бы одна запись");
        }
        // Сегментов клиента должно быть больше одного
        if (clientSegmentRepository.countByHandbooksKitId(handbooksKitId) <= 1) {
            // A kit with exactly one client segment still fails: counts of 0 and 1 throw, and 2
            // passes.
            throw new EmptyHandbookException("В справочнике сегментов клиента должна существовать хотя бы одна запись");
        }

        if (!groupRepository.existsByHandbooksKitId(handbooksKitId)) {
            throw new EmptyHandbookException("В справочнике групп должна существовать хотя бы одна запись");
        }
        // This check runs against the ticket templates kit id, not the handbooks kit id used by
        // the checks above it.
        if (!ticketTemplateRepository.existsByTicketTemplatesKitId(ticketTemplatesKitId)) {
            throw new EmptyHandbookException("В наборе шаблонов талонов должна существовать хотя бы одна запись");
        }

        // The DTO is saved as received, without reloading its kits by id.
        return save(careSchemeDTO);
    }

    public CareSchemeDTO findByDepartmentId(@NonNull Long departmentId) {
        // The scheme comes from the department DTO, so its content depends on how the department
        // service maps the department.
        DepartmentDTO departmentDTO = departmentService.findDepartmentById(departmentId);
        return departmentDTO.getCareScheme();
    }

    public List<CareSchemeDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {
        return mapper.toDTOS(repository.findByHandbooksKitId(handbooksKitId));
    }

    public List<CareSchemeDTO> findForConfigurationPackage(@NonNull Long handbooksKitId) {
        // By its derived-name form, this query keeps the kit's schemes whose grouping and group
        // qualification flags are both true.
        return mapper.toDTOS(repository.findByHandbooksKitIdAndGroupingFilledIsTrueAndGroupQualificationFilledIsTrue(handbooksKitId));
    }
}
