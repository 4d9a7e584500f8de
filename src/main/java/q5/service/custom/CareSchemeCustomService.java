/*
 * Deletes care schemes together with the records that hang off them, and saves group
 * qualifications, groupings and role-to-qualification assignments. Each save method first swaps
 * every nested DTO reference for a copy freshly loaded by id from its service, then saves through
 * the owning service. Deletion is refused while departments or configuration packages use the
 * scheme; otherwise role assignments and groupings tied to the scheme's group qualifications go
 * first, then the qualifications, then the scheme. Editing a group qualification or an existing
 * grouping is refused while any department using the scheme has clients. The class-level
 * @Transactional runs each public call in one transaction, so an exception thrown partway rolls
 * back the earlier steps of that call.
 */
package q5.service.custom;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.ConfigurationPackage;
import q5.domain.Department;
import q5.dto.CareSchemeDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.GroupingDTO;
import q5.dto.OperationDTO;
import q5.dto.PriorityDTO;
import q5.dto.RoleDTO;
import q5.dto.RoleGroupAssignmentDTO;
import q5.dto.TicketTemplateDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.DepartmentRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.GroupingRepository;
import q5.repository.RoleGroupAssignmentRepository;
import q5.service.CareSchemeService;
import q5.service.ClientSegmentService;
import q5.service.DepartmentService;
import q5.service.DispatchingSchemeService;
import q5.service.GroupQualificationService;
import q5.service.GroupService;
import q5.service.GroupingService;
import q5.service.OperationService;
import q5.service.PriorityService;
import q5.service.RoleGroupAssignmentService;
import q5.service.RoleService;
import q5.service.TicketTemplateService;
import q5.service.customdtobased.SSESenderService;

/**
 * Кастомный сервис для схемы обслуживания
 */

@Service
@Transactional
public class CareSchemeCustomService {

    private final CareSchemeService careSchemeService;

    private final ClientSegmentService clientSegmentService;

    private final DepartmentService departmentService;

    private final DispatchingSchemeService dispatchingSchemeService;

    private final GroupService groupService;

    private final GroupingService groupingService;

    private final GroupQualificationService groupQualificationService;

    private final OperationService operationService;

    private final PriorityService priorityService;

    private final RoleService roleService;

    private final RoleGroupAssignmentService roleGroupAssignmentService;

    private final SSESenderService sseSenderService;

    private final TicketTemplateService ticketTemplateService;

    /**
     * Used only by the deletion path, to list configuration packages that still reference a
     * scheme.
     */
    private final ConfigurationPackageRepository configurationPackageRepository;

    /**
     * Used only by the deletion path, to find departments assigned to a scheme.
     */
    private final DepartmentRepository departmentRepository;

    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;

    /**
     * This repository and the two below do the bulk deletes keyed by care scheme id when a scheme
     * is removed.
     */
    private final GroupQualificationRepository groupQualificationRepository;

    private final GroupingRepository groupingRepository;

    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    /**
     * Удаление схем обслуживания с проверкой зависимостей
     *
     * @param careSchemeIds
     */
    public void deleteAll(List<Long> careSchemeIds) {

        // Ids are handled in list order inside this call's single transaction. The first scheme
        // that fails a check throws. Because the exception is unchecked, schemes already deleted
        // earlier in the same list are rolled back as well. An empty list does nothing. A null
        // element fails the Lombok @NonNull check with a NullPointerException.
        careSchemeIds.forEach(i -> {
            deleteByCareSchemeIdWithDependencies(i);
        });
    }

    /**
     * Удаление схемы обслуживания с проверкой зависимосте
     *
     * @param careSchemeId
     */
    public void deleteByCareSchemeIdWithDependencies(@NonNull Long careSchemeId) {

        //Проверка на принадлежность к отделению
        List<Department> departments = departmentRepository.findByCareSchemeId(careSchemeId);
        // The department check comes first, so a scheme used by both departments and packages
        // reports only its departments. The scheme is loaded here only to put its Russian name
        // into the message. The names are joined in square brackets, for example "[A, B]".
        if (!departments.isEmpty()) {
            throw new CannotBeDeletedException("Схема обслуживания [" + careSchemeService.findById(careSchemeId).getNameRu() + "] назначена на отделения: " + departments.stream().map(i -> i.getNameRu()).collect(Collectors.joining(", ", "[", "]")));
        }

        //Проверка на принадлежность пакету конфигураций
        List<ConfigurationPackage> packages = configurationPackageRepository.findByCareSchemeId(careSchemeId);
        // This check is reached only when no department uses the scheme. No rows have been deleted
        // yet, so a refusal here leaves the data unchanged.
        if (!packages.isEmpty()) {
            throw new CannotBeDeletedException("Схема обслуживания [" + careSchemeService.findById(careSchemeId).getNameRu() + "] используется в пакетах конфигураций: " + packages.stream().map(i -> i.getNameRu()).collect(Collectors.joining(", ", "[", "]")));
        }

        //Удаление ролей в квалификации групп
        roleGroupAssignmentRepository.deleteAllByGroupQualification_CareScheme_Id(careSchemeId);

        //Удаление зависимых степень удаленности категорий
        groupingRepository.deleteAllByGroupQualification_CareScheme_Id(careSchemeId);

        //Удаление квалификации групп
        groupQualificationRepository.deleteAllByCareSchemeId(careSchemeId);

        //Удаление самой схемы обслуживания
        careSchemeService.deleteById(careSchemeId);
    }

    /**
     * Сохранение квалификации групп с авто-сохранением ролей с доступом к интерфейсу оператора
     *
     * @param groupQualificationDTO
     * @return
     */
    public GroupQualificationDTO saveGroupQualification(@NonNull GroupQualificationDTO groupQualificationDTO) {

        //Получение объектов, на которые делак ссылку сохраняемый объект
        CareSchemeDTO careSchemeDTO = careSchemeService.findById(groupQualificationDTO.getCareScheme().getId());
        // The incoming care scheme must carry an id. A null scheme fails here with a
        // NullPointerException before anything is saved.
        groupQualificationDTO.setCareScheme(careSchemeDTO);

        // A ticket template is optional and is reloaded only when present. The group below, by
        // contrast, is required.
        if (groupQualificationDTO.getTicketTemplate() != null) {
            TicketTemplateDTO ticketTemplateDTO = ticketTemplateService.findById(groupQualificationDTO.getTicketTemplate().getId());
            groupQualificationDTO.setTicketTemplate(ticketTemplateDTO);
        }

        GroupDTO groupDTO = groupService.findById(groupQualificationDTO.getGroup().getId());
        groupQualificationDTO.setGroup(groupDTO);

        //Сохранение самой квалификации групп
        GroupQualificationDTO savedGroupQualification = groupQualificationService.save(groupQualificationDTO);

        //Авто-сохранение ролей с достуом к оператору на новую квалификацию
        List<RoleDTO> operators = roleService.findAllOperatorAccess();
        // The role list, the dispatching scheme list and the primary priority are loaded once,
        // before the loops, and shared by every assignment created below.
        List<DispatchingSchemeDTO> dispatchingSchemeDTOS = dispatchingSchemeService.findAll();
        PriorityDTO primaryPriorityDTO = priorityService.find1Primary();

        // One assignment is saved for each pair of operator-access role and dispatching scheme,
        // and each uses the primary priority. For example, 2 roles and 3 schemes give 6
        // assignments. If either list is empty, none are created.
        for (RoleDTO roleDTO : operators) {
            for (DispatchingSchemeDTO dispatchingSchemeDTO : dispatchingSchemeDTOS) {
                roleGroupAssignmentService.save(new RoleGroupAssignmentDTO(roleDTO, savedGroupQualification, dispatchingSchemeDTO, primaryPriorityDTO));
            }
        }

        // The assignments above point to this saved DTO, which carries whatever the group
        // qualification service set on save.
        return savedGroupQualification;
    }

    /**
     * Редактирование квалификации групп
     *
     * @param groupQualificationDTO
     * @return
     */
    public GroupQualificationDTO editGroupQualification(@NonNull GroupQualificationDTO groupQualificationDTO) {

        //Проверка в случае редактирования
        List<DepartmentDTO> departments = departmentService.findByCareSchemeId(groupQualificationDTO.getCareScheme().getId());

        // The client check uses the care scheme id from the incoming DTO before that reference is
        // reloaded. Unlike saveGroupQualification, this path creates no role assignments.
        if (!departments.isEmpty()) {
            if (departmentService.isHaveClients(departments)) {
                throw new CannotBeEditedException("Редактирование запрещено, пока в отделении с данной схемой обслуживания есть клиенты");
            }
        }

        //Получение объектов, на которые делак ссылку сохраняемый объект
        CareSchemeDTO careSchemeDTO = careSchemeService.findById(groupQualificationDTO.getCareScheme().getId());
        // This runs only after the client check passes, so a refused edit makes no lookups and no
        // save.
        groupQualificationDTO.setCareScheme(careSchemeDTO);

        if (groupQualificationDTO.getTicketTemplate() != null) {
            TicketTemplateDTO ticketTemplateDTO = ticketTemplateService.findById(groupQualificationDTO.getTicketTemplate().getId());
            groupQualificationDTO.setTicketTemplate(ticketTemplateDTO);
        }

        GroupDTO groupDTO = groupService.findById(groupQualificationDTO.getGroup().getId());
        groupQualificationDTO.setGroup(groupDTO);

        //Сохранение самой квалификации групп
        GroupQualificationDTO saved = groupQualificationService.save(groupQualificationDTO);

        //Отправка SSE сообщений
        for (DepartmentDTO departmentDTO : departments) {
            // The department list was read before the save. Each department that uses the scheme
            // gets one monitoring message for the operator interface. If the scheme has no
            // departments, nothing is sent.
            sseSenderService.sendToMonitoring(departmentDTO.getId(), "operator", "groupQualificationChanged");
        }

        // The result is the DTO returned by the save, not the argument.
        return saved;
    }

    /**
     * Сохранение степени удаленности с добавлением родительских связей
     *
     * @param groupingDTO
     * @return
     */
    public GroupingDTO saveWithValidation(@NonNull GroupingDTO groupingDTO) {

        // Проверка обязательных полей
        Objects.requireNonNull(groupingDTO.getOperation());
        // Each required reference is checked in turn. The first missing one throws a
        // NullPointerException with no message, before any lookup runs.
        Objects.requireNonNull(groupingDTO.getCareScheme());
        Objects.requireNonNull(groupingDTO.getClientSegment());
        Objects.requireNonNull(groupingDTO.getGroupQualification());

        // The scheme is loaded before the edit check so that the check uses the id of the stored
        // scheme.
        CareSchemeDTO careSchemeDTO = careSchemeService.findById(groupingDTO.getCareScheme().getId());

        // The client check applies only to an existing grouping. A new grouping may be added even
        // while departments using the scheme have clients.
        if (!groupingDTO.isNew()) {
            //Проверка в случае редактирования
            List<DepartmentDTO> departments = departmentService.findByCareSchemeId(careSchemeDTO.getId());

            if (!departments.isEmpty()) {
                if (departmentService.isHaveClients(departments)) {
                    throw new CannotBeEditedException("Редактирование запрещено, пока в отделении с данной схемой обслуживания есть клиенты");
                }
            }
        }

        // All three references are resolved by id before any of them is set, so a failed lookup
        // leaves the DTO's fields as the caller sent them.
        OperationDTO operationDTO = operationService.findById(groupingDTO.getOperation().getId());
        ClientSegmentDTO clientSegmentDTO = clientSegmentService.findById(groupingDTO.getClientSegment().getId());
        GroupQualificationDTO groupQualificationDTO = groupQualificationService.findById(groupingDTO.getGroupQualification().getId());

        groupingDTO.setCareScheme(careSchemeDTO);
        groupingDTO.setClientSegment(clientSegmentDTO);
        groupingDTO.setOperation(operationDTO);
        groupingDTO.setGroupQualification(groupQualificationDTO);

        // The caller gets back whatever the grouping service returns.
        return groupingService.save(groupingDTO);
    }

    /**
     * Сохранение доступа ролей к квалификации групп
     *
     * @param roleGroupAssignmentDTO
     */
    public void saveRoleGroupAssignment(@NonNull RoleGroupAssignmentDTO roleGroupAssignmentDTO) {

        // Проверка обязательных полей
        Objects.requireNonNull(roleGroupAssignmentDTO.getRole());
        // All four references must be present. The priority comes from the caller here, whereas
        // the automatically created assignments always use the primary priority.
        Objects.requireNonNull(roleGroupAssignmentDTO.getGroupQualification());
        Objects.requireNonNull(roleGroupAssignmentDTO.getDispatchingScheme());
        Objects.requireNonNull(roleGroupAssignmentDTO.getPriority());

        // Each reference is reloaded by id, so only the ids of the incoming nested DTOs matter.
        GroupQualificationDTO groupQualificationDTO = groupQualificationService.findById(roleGroupAssignmentDTO.getGroupQualification().getId());
        DispatchingSchemeDTO dispatchingSchemeDTO = dispatchingSchemeService.findById(roleGroupAssignmentDTO.getDispatchingScheme().getId());
        RoleDTO roleDTO = roleService.findById(roleGroupAssignmentDTO.getRole().getId());
        PriorityDTO priorityDTO = priorityService.findById(roleGroupAssignmentDTO.getPriority().getId());

        roleGroupAssignmentDTO.setDispatchingScheme(dispatchingSchemeDTO);
        roleGroupAssignmentDTO.setGroupQualification(groupQualificationDTO);
        roleGroupAssignmentDTO.setPriority(priorityDTO);
        roleGroupAssignmentDTO.setRole(roleDTO);

        // The saved result is not returned to the caller.
        roleGroupAssignmentService.save(roleGroupAssignmentDTO);
    }

    /**
     * Сохранение доступа для новой роли к квалификации групп
     *
     * @param role
     */
    public void saveRoleGroupAssignmentForNewRole(@NonNull RoleDTO role) {

        //Проверка на доступ в интерфейс оператора
        if (role.getAccessGroup().getId().equals(Constants.ACCESS_GROUP_4_OPERATOR_ID)) {
            // This branch runs only when the role's access group id equals the operator constant.
            // Roles in any other access group get no assignments. A role with no access group
            // throws a NullPointerException.
            List<GroupQualificationDTO> groupQualificationDTOS = groupQualificationService.findAll();
            List<DispatchingSchemeDTO> dispatchingSchemeDTOS = dispatchingSchemeService.findAll();
            PriorityDTO primaryPriorityDTO = priorityService.find1Primary();

            for (GroupQualificationDTO groupQualificationDTO : groupQualificationDTOS) {
                for (DispatchingSchemeDTO dispatchingSchemeDTO : dispatchingSchemeDTOS) {
                    // This mirrors saveGroupQualification from the role side. There is one
                    // assignment for each pair of group qualification and dispatching scheme, for
                    // example 4 qualifications and 2 schemes give 8, all with the primary
                    // priority. The role is used as passed and is not reloaded.
                    roleGroupAssignmentService.save(new RoleGroupAssignmentDTO(role, groupQualificationDTO, dispatchingSchemeDTO, primaryPriorityDTO));
                }
            }
        }
    }

    /**
     * Every collaborator is supplied through the constructor, and the fields are final, so none of
     * them changes after construction.
     */
    public CareSchemeCustomService(final CareSchemeService careSchemeService, final ClientSegmentService clientSegmentService, final DepartmentService departmentService,
                                   final DispatchingSchemeService dispatchingSchemeService, final GroupService groupService, final GroupingService groupingService,
                                   final GroupQualificationService groupQualificationService, final OperationService operationService, final PriorityService priorityService,
                                   final RoleService roleService, final RoleGroupAssignmentService roleGroupAssignmentService, final SSESenderService sseSenderService,
                                   final TicketTemplateService ticketTemplateService, final ConfigurationPackageRepository configurationPackageRepository,
                                   final DepartmentRepository departmentRepository, final ConfigurationPackageUsageRepository configurationPackageUsageRepository,
                                   final GroupQualificationRepository groupQualificationRepository, final GroupingRepository groupingRepository,
                                   final RoleGroupAssignmentRepository roleGroupAssignmentRepository) {
        this.careSchemeService = careSchemeService;
        this.clientSegmentService = clientSegmentService;
        this.departmentService = departmentService;
        this.dispatchingSchemeService = dispatchingSchemeService;
        this.groupService = groupService;
        this.groupingService = groupingService;
        this.groupQualificationService = groupQualificationService;
        this.operationService = operationService;
        this.priorityService = priorityService;
        this.roleService = roleService;
        this.roleGroupAssignmentService = roleGroupAssignmentService;
        this.sseSenderService = sseSenderService;
        this.ticketTemplateService = ticketTemplateService;
        this.configurationPackageRepository = configurationPackageRepository;
        this.departmentRepository = departmentRepository;
        this.configurationPackageUsageRepository = configurationPackageUsageRepository;
        this.groupQualificationRepository = groupQualificationRepository;
        this.groupingRepository = groupingRepository;
        this.roleGroupAssignmentRepository = roleGroupAssignmentRepository;
    }
}
