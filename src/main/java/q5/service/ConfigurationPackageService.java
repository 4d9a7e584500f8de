/*
 * Creates, edits, deletes and applies configuration packages, each tying together one care scheme,
 * one handbooks kit and one operation tree. saveWithDependencies checks that the package is unique
 * and saves it; edit and deleteById add their own guards before it or before removal.
 * applyInDepartments copies the package's three references onto departments and records the usage
 * through ConfigurationPackageUsageService. Where a department's kit or tree changes, its
 * registrations are removed. Each create, edit, delete and application writes an event whose
 * description is the event type's Russian name used as a format template.
 */
package q5.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.ConfigurationPackage;
import q5.domain.Department;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.EventTypeDTO;
import q5.exception.NotUniqueValueException;
import q5.exception.ServicePackException;
import q5.mapper.ConfigurationPackageMapper;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.DepartmentRepository;
import q5.service.custom.ValidationService;

/**
 * Inherits findAll, findById, save and the repository and mapper fields from GenericService; the
 * methods below add the cross-service checks and event logging on top of them.
 */
@Service
public class ConfigurationPackageService extends GenericService<ConfigurationPackage,
        ConfigurationPackageDTO, ConfigurationPackageMapper, ConfigurationPackageRepository> {

    /**
     * Used where the department's stored entity state is needed before its DTO is modified and
     * saved.
     */
    private final DepartmentRepository departmentRepository;

    private final CareSchemeService careSchemeService;

    private final ConfigurationPackageUsageService configurationPackageUsageService;

    private final DepartmentService departmentService;

    private final EventTypeService eventTypeService;

    private final EventService eventService;

    private final HandbooksKitService handbooksKitService;

    private final OperationTreeService operationTreeService;

    private final RegistrationService registrationService;

    private final ValidationService validationService;

    /**
     * Проверка уникальности пакета конфигурации и его сохранение
     *
     * @param configurationPackageDTO экземпляр пакета
     * @return сохраненный пакет
     */
    public ConfigurationPackageDTO saveWithDependencies(@NonNull ConfigurationPackageDTO configurationPackageDTO) {
        // The full list is loaded before validation so the duplicate check below can compare the
        // incoming DTO against every stored package.
        List<ConfigurationPackageDTO> configurationPackageDTOS = findAll();
        EventTypeDTO eventType;

        configurationPackageDTO = (ConfigurationPackageDTO) validationService.setNullForEmptyNameFields(configurationPackageDTO);

        // Captured before save, because the DTO is replaced by the save result and the event type
        // must match the state the caller sent.
        Boolean isNew = configurationPackageDTO.isNew();

        if (!isNew) {
            // Drops the stored copy of the package being edited, so an edit is not reported as a
            // duplicate of itself; this and the contains check rely on the DTO's equality.
            configurationPackageDTOS.remove(findById(configurationPackageDTO.getId()));
        }

        if (configurationPackageDTOS.contains(configurationPackageDTO)) {
            throw new NotUniqueValueException();
        }
        Objects.requireNonNull(configurationPackageDTO.getCareScheme(), "CareScheme must be set");
        Objects.requireNonNull(configurationPackageDTO.getHandbooksKit(), "HandbooksKit must be set");
        Objects.requireNonNull(configurationPackageDTO.getOperationTree(), "OperationTree must be set");

        Long careSchemeId = configurationPackageDTO.getCareScheme().getId();
        Long handbooksKitId = configurationPackageDTO.getHandbooksKit().getId();
        Long operationTreeId = configurationPackageDTO.getOperationTree().getId();

        Optional<ConfigurationPackage> cp = repository.findByCareSchemeIdAndHandbooksKitIdAndOperationTreeId(
                careSchemeId, handbooksKitId, operationTreeId);

        // Rejects a second package with the same scheme, kit and tree triple. For example, editing
        // package 5 whose triple is found under id 5 passes, but a match under id 7, or any match
        // for a new package, throws.
        if (!cp.isEmpty() &&
                (configurationPackageDTO.getId() == null || (configurationPackageDTO.getId() != null &&
                        !configurationPackageDTO.getId().equals(cp.get().getId())))) {
            throw new ServicePackException("Пакет с такой конфигурацией уже существует.");
        }

        // Replaces the caller's nested references with the DTOs loaded by id, so the saved package
        // and the event description below use the stored values.
        configurationPackageDTO.setCareScheme(careSchemeService.findById(careSchemeId));
        configurationPackageDTO.setHandbooksKit(handbooksKitService.findById(handbooksKitId));
        configurationPackageDTO.setOperationTree(operationTreeService.findById(operationTreeId));
        // Сохраняем пакет
        configurationPackageDTO = save(configurationPackageDTO);

        // Добавляем запись в журнал событий, если успешно добавили пакет
        if (isNew) {
            // One event type is chosen for a newly created package and another for an edited one.
            eventType = eventTypeService.find46AddConfigurationPackage();
        } else {
            eventType = eventTypeService.find47EditConfigurationPackage();
        }

        // The event type's Russian name is the format pattern; it receives the package, kit, tree
        // and scheme names in that order.
        var description = String.format(eventType.getNameRu(),
                configurationPackageDTO.getNameRu(),
                configurationPackageDTO.getHandbooksKit().getNameRu(),
                configurationPackageDTO.getOperationTree().getNameRu(),
                configurationPackageDTO.getCareScheme().getNameRu());
        eventService.save(eventType, configurationPackageDTO, description);

        return configurationPackageDTO;
    }

    /**
     * Counts registrations that would become invalid if the package were applied. A department
     * counts when it already has a kit or tree whose id differs from the package's. For example,
     * two such departments with 3 and 4 registrations give a prompt showing 7. An empty list, or
     * no differing departments, returns an empty string. A missing package id throws
     * IllegalStateException.
     */
    public String checkDepartments(@NonNull Long configurationPackageId, @NonNull List<DepartmentDTO> departmentDTOS){
        ConfigurationPackage configurationPackage = repository.findById(configurationPackageId)
                .orElseThrow(() -> new IllegalStateException(
                        String.format("Пакет конфигураций с id: %d не существует в базе данных.",
                                configurationPackageId)));

        long count = 0;

        for (DepartmentDTO department : departmentDTOS) {

            // Reloads each department by id, so only the id of the passed DTO matters.
            department = departmentService.findById(department.getId());

                if ((department.getHandbooksKit() != null && !department.getHandbooksKit().getId().equals(
                        configurationPackage.getHandbooksKit().getId())) ||
                        (department.getOperationTree() != null && !department.getOperationTree().getId().equals(
                                configurationPackage.getOperationTree().getId()))) {

                    count += registrationService.getCount(department);

                }
        }

        if (count > 0) {
            return String.format("Следующее количество предварительных записей станет недействительным: (%d). Продолжить?", count);
        }

        return "";
    }

    /**
     * Применение пакета конфигурации в отделениях
     *
     * @param id идентификатор пакета конфигурации
     * @param departmentDTOS список отделений
     */
    public void applyInDepartments(@NonNull Long id, @NonNull List<DepartmentDTO> departmentDTOS) {
        // Throws IllegalStateException before anything is changed when no package has this id.
        checkDepartments(id, departmentDTOS);
        // Получаем пакет конфигурации
        ConfigurationPackageDTO configurationPackageDTO = findById(id);
        // Both completeness flags of the care scheme must be true, or nothing is applied.
        if (!(configurationPackageDTO.getCareScheme().getGroupingFilled() &&
                configurationPackageDTO.getCareScheme().getGroupQualificationFilled())) {
            throw new ServicePackException("Применяемая схема обслуживания не прошла проверку комплектности.");
        }

        // The client check covers the whole list at once, so one serving department blocks all of
        // them before any is modified.
        if (departmentService.isHaveClients(departmentDTOS)) {
            throw new ServicePackException("Отделение обслуживает клиентов.");
        }

        List<DepartmentDTO> departmentModifyDTOS = new ArrayList<>();

        for (DepartmentDTO departmentDTO : departmentDTOS) {

            // Получаем информацию об отделении до операции его изменения
            Department department = departmentRepository.findById(departmentDTO.getId()).get();

            // Same condition as in checkDepartments, evaluated on the entity before modification.
            // Registrations are deleted only when the kit or tree actually changes; a department
            // with neither set, or only a different care scheme, keeps them.
            if (
                (department.getHandbooksKit() != null && !department.getHandbooksKit().getId().equals(
                        configurationPackageDTO.getHandbooksKit().getId())) ||
                (department.getOperationTree() != null && !department.getOperationTree().getId().equals(
                        configurationPackageDTO.getOperationTree().getId()))) {

                registrationService.deleteByDepartment(department);
            }

            // Reloads the DTO so the saved department keeps its stored fields apart from the three
            // references set below.
            departmentDTO = departmentService.findById(departmentDTO.getId());

            // Применяем пакет к отделению и сохраняем его
            departmentDTO.setOperationTree(configurationPackageDTO.getOperationTree());
            departmentDTO.setHandbooksKit(configurationPackageDTO.getHandbooksKit());
            departmentDTO.setCareScheme(configurationPackageDTO.getCareScheme());
            departmentService.save(departmentDTO);
            // Only departments that were saved are collected, and they drive both the usage
            // records and the per-department events.
            departmentModifyDTOS.add(departmentDTO);
        }

        // Добавляем записи в таблицу ConfigurationPackageUsage
        configurationPackageUsageService.save(configurationPackageDTO, LocalDateTime.now(), departmentModifyDTOS);

        // Добавляем записи в журнал событий, если успешно добавили в таблицу ConfigurationPackageUsage
        var eventType = eventTypeService.find49ConfigurationPackageUsage();
        // One event per modified department, formatted with the package name and the department
        // name.
        for (DepartmentDTO departmentDTO : departmentModifyDTOS) {
            eventService.save(eventType, configurationPackageDTO,
                    String.format(eventType.getNameRu(), configurationPackageDTO.getNameRu(), departmentDTO.getNameRu()));
        }
    }

    /**
     * Deletes sequentially; an exception on one id stops the loop, and later ids are not
     * processed.
     */
    public void deleteAll(List<Long> configurationPackageIds) {
        configurationPackageIds.forEach(this::deleteById);
    }

    @Override
    public void deleteById(@NonNull Long id) {
        // Throws CannotBeDeletedException when the package is currently applied in any department,
        // so no event is logged and nothing is deleted. Otherwise it removes the package's old
        // usage rows before the package itself.
        configurationPackageUsageService.deleteByConfigurationPackageId(id);
        var eventType = eventTypeService.find48DeleteConfigurationPackage();
        // The name is read before the repository delete, while the package still exists.
        String description = String.format(eventType.getNameRu(), findById(id).getNameRu());
        eventService.save(eventType, findById(id), description);
        repository.deleteById(id);
    }

    /**
     * Once a package has any usage history, its scheme, kit and tree ids may not change. Other
     * edits still go through the full uniqueness checks of saveWithDependencies.
     */
    public ConfigurationPackageDTO edit(@NonNull ConfigurationPackageDTO configurationPackageDTO) {
        List<ConfigurationPackageUsageDTO> configurationPackagesUsingDTO = configurationPackageUsageService
                .findByConfigurationPackage(configurationPackageDTO.getId());
        if (!configurationPackagesUsingDTO.isEmpty()) {
            ConfigurationPackage configurationPackage = repository.findById(configurationPackageDTO.getId()).get();
            if (!configurationPackage.getCareScheme().getId().equals(configurationPackageDTO.getCareScheme().getId()) ||
                    !configurationPackage.getHandbooksKit().getId().equals(configurationPackageDTO.getHandbooksKit().getId()) ||
                    !configurationPackage.getOperationTree().getId().equals(configurationPackageDTO.getOperationTree().getId())) {
                throw new ServicePackException("Данный пакет конфигураций уже применен.");
            }
        }
        configurationPackageDTO = saveWithDependencies(configurationPackageDTO);
        return configurationPackageDTO;
    }

    public List<ConfigurationPackageDTO> findAllLightweight() {
        List<ConfigurationPackage> configurationPackages = repository.findAll();
        // Uses the mapper's lightweight conversion instead of the full toDTOS used by the find-by
        // methods.
        return mapper.toDTOSLightweight(configurationPackages);
    }

    public List<ConfigurationPackageDTO> findAllLightweightParent() {
        List<ConfigurationPackage> configurationPackages = repository.findAll();
        List<ConfigurationPackageDTO> configurationPackageDTOS = mapper.toDTOSLightweightParent(configurationPackages);
        // Sets the applied flag per package. Each call queries that package's usage rows and then
        // each department's history, so the cost grows with the number of packages and usages.
        configurationPackageDTOS.stream().forEach(cp ->
                cp.setApplied(configurationPackageUsageService.isPackageConfigurationUsed(cp.getId())));
        return configurationPackageDTOS;
    }

    public List<ConfigurationPackageDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {
        return mapper.toDTOS(repository.findByHandbooksKitId(handbooksKitId));
    }

    public List<ConfigurationPackageDTO> findByOperationTreeId(@NonNull Long operationTreeId) {
        return mapper.toDTOS(repository.findByOperationTreeId(operationTreeId));
    }

    public ConfigurationPackageDTO findByIdForModify(@NonNull Long id) {
        ConfigurationPackage configurationPackage = repository.findById(id).get();
        // Maps with the lightweight-parent conversion, the same one findAllLightweightParent uses
        // for lists.
        return mapper.toDTOLightweightParent(configurationPackage);
    }

    /**
     * Конструктор
     *
     * @param departmentRepository                репозиторий для модели отделений
     * @param careSchemeService                   сервис для модели схемы обслуживания
     * @param configurationPackageUsageService    сервис для модели применения пакета настроек
     * @param departmentService                   сервис для модели отделений
     * @param eventTypeService                    сервис для справочника типов событий
     * @param eventService                        сервис для модели журнала событий
     * @param handbooksKitService                 сервис для набора справочников
     * @param operationTreeService                сервис дерева операций
     * @param registrationService                 сервис предварительной записи
     * @param validationService                   сервис валидации полей при сохранении
     */
    public ConfigurationPackageService(final DepartmentRepository departmentRepository,
                                       final CareSchemeService careSchemeService,
                                       final ConfigurationPackageUsageService configurationPackageUsageService,
                                       final DepartmentService departmentService,
                                       final EventTypeService eventTypeService,
                                       final EventService eventService,
                                       final HandbooksKitService handbooksKitService,
                                       final OperationTreeService operationTreeService,
                                       final RegistrationService registrationService,
                                       final ValidationService validationService) {
        this.departmentRepository = departmentRepository;
        this.careSchemeService = careSchemeService;
        this.configurationPackageUsageService = configurationPackageUsageService;
        this.departmentService = departmentService;
        this.eventTypeService = eventTypeService;
        this.eventService = eventService;
        this.handbooksKitService = handbooksKitService;
        this.operationTreeService = operationTreeService;
        this.registrationService = registrationService;
        this.validationService = validationService;
    }

}
