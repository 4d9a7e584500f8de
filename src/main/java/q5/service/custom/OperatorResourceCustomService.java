/*
 * Deletes and saves departments and roles together with the records that depend on them, all
 * inside a class-level transaction. Deletion first checks that no user is signed in and that
 * nothing still points at the target. It then clears or deletes the dependents before removing the
 * department or role itself. Saving looks up referenced objects by id, keeps stored sub-objects
 * the request may not replace and checks uniqueness. New records are then registered as
 * pre-registration operator resources, and a department language change pushes a server-sent
 * notification.
 */
package q5.service.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.Department;
import q5.domain.Role;
import q5.domain.RoleGroupAssignment;
import q5.domain.User;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.RoleDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.DepartmentMapper;
import q5.mapper.RoleMapper;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.DepartmentRepository;
import q5.repository.RoleGroupAssignmentRepository;
import q5.repository.RoleRepository;
import q5.repository.UserRepository;
import q5.service.AccessGroupService;
import q5.service.CityService;
import q5.service.ConfigurationPackageUsageService;
import q5.service.DepartmentService;
import q5.service.DeviceService;
import q5.service.DispatchingSchemeService;
import q5.service.LanguageService;
import q5.service.PreRegistrationOperatorResourceService;
import q5.service.RegistrationService;
import q5.service.RoleService;
import q5.service.ScheduleService;
import q5.service.SettingsKitService;
import q5.service.UserService;
import q5.service.WorkplaceService;
import q5.service.customdtobased.SSESenderService;

/**
 * When called through the Spring proxy, each public method runs in a transaction. The bulk methods
 * call the single-item methods directly, so they share one transaction. CannotBeDeletedException
 * is thrown without a throws clause, so it is unchecked, and one thrown midway rolls back what
 * earlier iterations deleted.
 */
@Service
@Transactional
public class OperatorResourceCustomService {

    private static final Logger log = LoggerFactory.getLogger(OperatorResourceCustomService.class);
    private final AccessGroupService accessGroupService;
    private final CityService cityService;
    private final ConfigurationPackageUsageService configurationPackageUsageService;
    private final DepartmentService departmentService;
    private final DeviceService deviceService;
    private final DispatchingSchemeService dispatchingSchemeService;
    private final LanguageService languageService;
    private final PreRegistrationOperatorResourceService preRegistrationOperatorResourceService;
    private final RegistrationService registrationService;
    private final RoleService roleService;
    private final ScheduleService scheduleService;
    private final SettingsKitService settingsKitService;
    private final SSESenderService sseSenderService;
    private final UserService userService;
    private final ValidationService validationService;
    private final WorkplaceService workplaceService;
    private final DepartmentMapper departmentMapper;
    private final RoleMapper roleMapper;
    private final DepartmentRepository departmentRepository;
    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;
    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;
    private final RoleRepository roleRepository;
    private final UserRepository userRepository;

    /**
     * Deletion is refused with CannotBeDeletedException in three cases, checked in this order:
     * someone is signed in to the department or one of its workplaces, any workplace belongs to
     * it, or any device is assigned to it. Only after all checks pass are the dependents removed.
     */
    public void deleteDepartmentWithDependencies(UserDTO userDTO, @NonNull Long id) {
        // A department user counts as signed in unless both the admin status id and the operator
        // status id equal Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID. For example, an
        // unauthorised admin status paired with any other operator status still blocks deletion.
        boolean isLoggedInDepartment = !userService.findByDepartmentId(id)
            .stream().filter(u -> (!u.getAdminStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID) ||
            (u.getAdminStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID) && !u.getOperatorStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID)))
            && u.getDepartment().getId().equals(id)).collect(Collectors.toList()).isEmpty();
        // Any user found by workplace id for any of the department's workplaces blocks deletion,
        // whatever that user's status.
        boolean isLoggedInWorkplace = workplaceService.findByDepartmentId(id).stream()
            .anyMatch(w -> !userService.findByWorkplaceId(w.getId()).isEmpty());
        if (isLoggedInDepartment || isLoggedInWorkplace) {
            throw new CannotBeDeletedException("Нельзя удалить отделение, так как пользователи авторизованы в этом отделении или на рабочем месте этого отделения.");
        }
        //если ссылаются рабочие места, устройства
        List<WorkplaceDTO> workplaceDTOS = workplaceService.findByDepartmentId(id);
        if (!workplaceDTOS.isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить отделение, так как на него назначено рабочее место");
        }
        List<DeviceDTO> deviceDTO = deviceService.findByDepartmentId(id);
        if (!deviceDTO.isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить отделение, так как оно назначено на устройства.");
        }
        //если у пользоватилей departmentId=id
        List<User> userDTOListWithDepartmentId = userRepository.findByDepartmentId(id).stream().
            filter(u -> u.getAdminStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID) &&
                u.getOperatorStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID) &&
                u.getDepartment().getId().equals(id)).collect(Collectors.toList());
        // Signed-out users are kept but lose their department link; the loaded entities are
        // changed in place, and no save call is made here.
        userDTOListWithDepartmentId.forEach(u -> u.setDepartment(null));
        // The department-keyed pre-registrations, registrations, devices, workplaces and
        // configuration package usages are removed first, and the department itself is deleted
        // last.
        preRegistrationOperatorResourceService.deleteByDepartmentId(id); //preregistration
        registrationService.deleteByDepartmentId(id); //registration
        deleteWorkspaceWithDependencies(userDTO, id); //workspace
        configurationPackageUsageService.deleteByDepartmentId(id);
        departmentService.deleteById(id); //department
    }

    /**
     * Deletion is blocked while any user holds the role, and the message names the first such
     * user's login. Otherwise the role's pre-registration data and each RoleGroupAssignment are
     * deleted by id before the role.
     */
    public void deleteRoleWithDependencies(@NonNull Long id) {
        //если пользователю назначена на удаляемую роль
        List<User> users = userRepository.findAllByRoles_Id(id);
        if (!users.isEmpty()) {
            throw new CannotBeDeletedException("Выбранную роль нельзя удалить, так как она присвоена пользователю " + users.get(0).getLogin());
        }
        //при удалении роли - удалить данные из предрегистрации
        preRegistrationOperatorResourceService.deleteByRole(id);
        List<RoleGroupAssignment> roles = roleGroupAssignmentRepository.findByRoleId(id); // RoleGroupAssignment
        roles.forEach(r -> roleGroupAssignmentRepository.deleteById(r.getId()));
        roleRepository.deleteById(id); //Role
    }

    /**
     * Roles are deleted in list order. The first refusal replaces the single-role message with a
     * general one, and ids after it are not tried. A null list throws NullPointerException, and an
     * empty list does nothing.
     */
    public void deleteRolesWithDependencies(List<Long> roleIds) {
        try {
            roleIds.forEach(id -> deleteRoleWithDependencies(id));
        } catch (CannotBeDeletedException ex) {
            throw new CannotBeDeletedException("Невозможно удалить, выбранные роли присвоены пользователям.");
        }
    }

    /**
     * Each department is deleted in list order with the same caller. The first exception
     * propagates unchanged and stops the loop.
     */
    public void deleteDepartmentsWithDependencies(UserDTO userDTO, List<Long> departmentIds) {
        departmentIds.forEach(id -> deleteDepartmentWithDependencies(userDTO, id));
    }

    /**
     * Devices of every workplace in the department are collected and deleted through deviceService
     * with the caller's UserDTO. The department's workplaces are then read again and deleted, so
     * devices go before the workplaces they were found through.
     */
    public void deleteWorkspaceWithDependencies(UserDTO userDTO, @NonNull Long departmentId) {
        List<WorkplaceDTO> workplaceDTOS = workplaceService.findByDepartmentId(departmentId);
        List<DeviceDTO> deviceDTOS = new ArrayList<>();
        for (WorkplaceDTO w: workplaceDTOS) {
            deviceDTOS.addAll(deviceService.findByWorkplaceId(w.getId()));
        }
        deviceService.deleteAll(userDTO, deviceDTOS.stream().map(d -> d.getId()).collect(Collectors.toList()));
        List<Long> idWorkspaceDTOS = workplaceService.findByDepartmentId(departmentId).stream().map(w -> w.getId()).collect(Collectors.toList());
        workplaceService.deleteAll(idWorkspaceDTOS);
    }

    /**
     * Validates and saves a department, returning a DTO mapped from the saved entity. An existing
     * department (isNew false) is refused while its queue has clients. Any save is refused with
     * NotUniqueValueException when another stored department equals the incoming one by
     * DepartmentDTO.equals.
     */
    public DepartmentDTO findDependenciesAndSaveDepartment(@NonNull DepartmentDTO departmentDTO) {
        if (!departmentDTO.isNew()) {
            //если есть клиенты в отделении
            if (departmentService.isHaveClients(departmentDTO.getId())) {
                throw new CannotBeEditedException("Нельзя редактировать Отделение \"" + departmentDTO.getNameRu() + "\", так как в очереди этого отделения есть клиенты.");
            }
        }
        // The stored copy is read before name fields are normalised. It is used to exclude the
        // department from the uniqueness check and to restore the sub-objects below.
        DepartmentDTO savedDepartment = !departmentDTO.isNew() ? departmentService.findById(departmentDTO.getId()) : null;
        departmentDTO = (DepartmentDTO) validationService.setNullForEmptyNameFields(departmentDTO);
        List<DepartmentDTO> departmentDTOS = departmentService.findAll();
        if (!departmentDTO.isNew()) {
            // Without this removal, an unchanged existing department would match itself and be
            // rejected as a duplicate.
            departmentDTOS.remove(savedDepartment);
        }
        if (departmentDTOS.contains(departmentDTO)) {
            throw new NotUniqueValueException();
        }

        // New departments start with the dispatching scheme from find1Green and the default
        // settings kit.
        if (departmentDTO.isNew()) {
            departmentDTO.setCurrentDispatchingScheme(dispatchingSchemeService.find1Green());
            departmentDTO.setSettingsKit(settingsKitService.getSettingsKit1Default());
        }

        // Parent, schedule, city and language are replaced by the full objects looked up by their
        // ids. A parent id with no stored department makes Optional.get throw
        // NoSuchElementException.
        if (departmentDTO.getParent() != null) {
            Department department = departmentRepository.findById(departmentDTO.getParent().getId()).get();
            departmentDTO.setParent(departmentMapper.toDTO(department));
        }
        if (departmentDTO.getSchedule() != null) {
            departmentDTO.setSchedule(scheduleService.findById(departmentDTO.getSchedule().getId()));
        }
        if (departmentDTO.getCity() != null) {
            departmentDTO.setCity(cityService.findById(departmentDTO.getCity().getId()));
        }
        if (departmentDTO.getLanguage() != null) {
            departmentDTO.setLanguage(languageService.findById(departmentDTO.getLanguage().getId()));
        }
        boolean isNew = departmentDTO.isNew();
        // For an existing department, the stored values override the request's handbooks kit,
        // operation tree, care scheme, settings kit, non-empty configuration package usages and
        // dispatching scheme. A request value survives only where the stored one is null or empty.
        if (!isNew) {
            if (savedDepartment.getHandbooksKit() != null) {
                departmentDTO.setHandbooksKit(savedDepartment.getHandbooksKit());
            }
            if (savedDepartment.getOperationTree() != null) {
                departmentDTO.setOperationTree(savedDepartment.getOperationTree());
            }
            if (savedDepartment.getCareScheme() != null) {
                departmentDTO.setCareScheme(savedDepartment.getCareScheme());
            }
            if (savedDepartment.getSettingsKit() != null) {
                departmentDTO.setSettingsKit(savedDepartment.getSettingsKit());
            }
            if (savedDepartment.getConfigurationPackageUsages() != null && !savedDepartment.getConfigurationPackageUsages().isEmpty()) {
                departmentDTO.setConfigurationPackageUsages(savedDepartment.getConfigurationPackageUsages());
            }
            if (savedDepartment.getCurrentDispatchingScheme() != null) {
                departmentDTO.setCurrentDispatchingScheme(savedDepartment.getCurrentDispatchingScheme());
            }
        }
        DepartmentDTO oldDepartment = null;
        // The department is read again before saving so that its previous language can be compared
        // afterwards.
        if (!isNew) {
            oldDepartment = departmentService.findById(departmentDTO.getId());
        }

        // The returned DTO is mapped from the entity passed to save, not from the request DTO.
        Department department = departmentMapper.toEntity(departmentDTO);
        departmentRepository.save(department);
        departmentDTO = departmentMapper.toDTO(department);

        // Language ids are compared with nulls allowed. Old 3 and new null differ and send the
        // notification, while null to null does not. The notification carries the department id,
        // 0, the event name and a URL template.
        if (!isNew && !Objects.equals(oldDepartment.getLanguage() == null ? null : oldDepartment.getLanguage().getId(),
            departmentDTO.getLanguage() == null ? null : departmentDTO.getLanguage().getId())) {
            NotificationUserDTO notificationUserDTO = new NotificationUserDTO(departmentDTO.getId(),
                0L, "languageDepartmentChanged", "/currentLanguagesByUserId/{userId}");
            sseSenderService.send(notificationUserDTO);
        }

        // Only a newly created department is registered as a pre-registration operator resource,
        // and only after it is saved.
        if (isNew) {
            preRegistrationOperatorResourceService.setOperatorResource(departmentDTO, 0);
        }
        return departmentDTO;
    }

    /**
     * A role is saved only when every user holding it is signed out of both administration and the
     * operator console; the first user signed in to either raises CannotBeEditedException. The id
     * is captured before saving, so a null id still marks the role as new after validateAndSave.
     */
    public RoleDTO saveRoleWithDependencies(@NonNull RoleDTO roleDTO) {
        Long id = roleDTO.getId();
        List<User> users = userRepository.findAllByRoles_Id(id);
        for (User u : users) {
            if (!u.getAdminStatus().getId().equals(Constants.ADMIN_STATUS_1_UNAUTHORISED_ID)) {
                throw new CannotBeEditedException("Невозможно изменить права, пользователь аутентифицирован в модуле администрирования");
            }
            if (!u.getOperatorStatus().getId().equals(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID)) {
                throw new CannotBeEditedException("Невозможно изменить права, пользователь аутентифицирован в пульте оператора");
            }
        }

        // The access group is replaced by the full object looked up by its id before validation.
        if (roleDTO.getAccessGroup() != null) {
            roleDTO.setAccessGroup(accessGroupService.findById(roleDTO.getAccessGroup().getId()));
        }
        roleDTO = roleService.validateAndSave(roleDTO);
        // Converting to an entity and back returns the role in the mapper's form rather than the
        // object validateAndSave returned.
        Role role = roleMapper.toEntity(roleDTO);
        roleDTO = roleMapper.toDTO(role);
        if (id == null) {
            preRegistrationOperatorResourceService.setOperatorResource(roleDTO, 0);
        }
        return roleDTO;
    }

    public OperatorResourceCustomService(final AccessGroupService accessGroupService,
        final CityService cityService,
        final ConfigurationPackageUsageService configurationPackageUsageService,
        final DepartmentService departmentService,
        final DeviceService deviceService,
        final DispatchingSchemeService dispatchingSchemeService,
        final LanguageService languageService,
        final PreRegistrationOperatorResourceService preRegistrationOperatorResourceService,
        final RegistrationService registrationService,
        final RoleService roleService,
        final ScheduleService scheduleService,
        final SettingsKitService settingsKitService,
        final SSESenderService sseSenderService,
        final UserService userService,
        final ValidationService validationService,
        final WorkplaceService workplaceService,
        final DepartmentMapper departmentMapper,
        final RoleMapper roleMapper,
        final DepartmentRepository departmentRepository,
        final ConfigurationPackageUsageRepository configurationPackageUsageRepository,
        final RoleGroupAssignmentRepository roleGroupAssignmentRepository,
        final RoleRepository roleRepository,
        final UserRepository userRepository) {
        this.accessGroupService = accessGroupService;
        this.cityService = cityService;
        this.configurationPackageUsageService = configurationPackageUsageService;
        this.departmentService = departmentService;
        this.deviceService = deviceService;
        this.dispatchingSchemeService = dispatchingSchemeService;
        this.languageService = languageService;
        this.preRegistrationOperatorResourceService = preRegistrationOperatorResourceService;
        this.registrationService = registrationService;
        this.roleService = roleService;
        this.scheduleService = scheduleService;
        this.settingsKitService = settingsKitService;
        this.sseSenderService = sseSenderService;
        this.userService = userService;
        this.validationService = validationService;
        this.workplaceService = workplaceService;
        this.departmentMapper = departmentMapper;
        this.roleMapper = roleMapper;
        this.departmentRepository = departmentRepository;
        this.configurationPackageUsageRepository = configurationPackageUsageRepository;
        this.roleGroupAssignmentRepository = roleGroupAssignmentRepository;
        this.roleRepository = roleRepository;
        this.userRepository = userRepository;
    }
}
