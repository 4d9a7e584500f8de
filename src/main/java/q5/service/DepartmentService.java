/*
 * Spring service that reads departments through the repository and mapper inherited from
 * GenericService and turns them into DTOs of differing detail. Several list queries raise
 * NotFoundException on an empty result instead of returning an empty list. Besides lookups, it
 * reports whether departments have clients, builds a department list that excludes one department
 * and all its descendants, blocks deleting a city that departments still use, and switches a
 * department's dispatching scheme. A scheme switch saves the department, then records an event,
 * then sends an SSE notification, in that order.
 */
package q5.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

import q5.domain.Department;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.UserDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NotFoundException;
import q5.mapper.DepartmentMapper;
import q5.repository.DepartmentRepository;
import q5.repository.specification.DepartmentSpecification;
import q5.service.customdtobased.SSESenderService;

@Service
@AllArgsConstructor
public class DepartmentService extends GenericService<Department, DepartmentDTO, DepartmentMapper, DepartmentRepository> {

    private final ClientService clientService;
    private final DispatchingSchemeService dispatchingSchemeService;
    private final EventTypeService eventTypeService;
    private final EventService eventService;
    private final OperationService operationService;
    private final RegistrationService registrationService;
    private final SSESenderService sseSenderService;

    /**
     * Returns every department as list-form DTOs; sorting on the id column keeps the order the
     * same between calls.
     */
    public List<DepartmentDTO> findAllForDepartmentList() {
        // сортируем по id
        List<Department> departments = repository.findAll(Sort.by(Sort.Direction.ASC, "id"));
        return mapper.toDTOSForDepartmentList(departments);
    }

    public List<DepartmentDTO> findAllWithConfigurationPackageExceptRSP() {
        List<Department> departments = repository.findAllWithConfigurationPackageExceptRSP();
        // An empty result is treated as missing configuration, so callers of this method never
        // receive an empty list.
        if (departments.isEmpty()) throw new NotFoundException(
                "Убедитесь, что в БД есть хотя бы одно отделение с назначенным пакетом конфигураций"
        );

        return mapper.toDTOSForDepartmentList(departments);
    }

    public List<DepartmentDTO> findAllForPreRegistration() {
        // Only departments flagged visible in pre-registration are loaded; an empty result raises
        // NotFoundException, as above.
        List<Department> departments = repository.findByVisibleInPreRegistration(true);
        if (departments.isEmpty()) throw new NotFoundException(
                "Убедитесь, что в БД есть хотя бы одно отделение, " +
                        "для которого доступна предварительная запись и назначен пакет конфигураций."
        );

        return mapper.toDTOSForDepartmentList(departments);
    }

    public List<DepartmentDTO> findAllForRSP() {
        List<Department> departments = repository.findByRemoteServicePoint(true);
        // Mapping keeps each department's parent so the filter below can inspect the parent's
        // remote flag.
        List<DepartmentDTO> departmentDTOS = mapper.toDTOSLightweightPlusParent(departments);

        // A parent is kept only when it is also a remote service point. For example, RSP A under
        // ordinary department B ends with a null parent, while RSP C under RSP D keeps D.
        departmentDTOS.stream()
                .filter(departmentDTO -> departmentDTO.getParent() != null && !departmentDTO.getParent().getRemoteServicePoint())
                .forEach(departmentDTO -> departmentDTO.setParent(null));

        return departmentDTOS;
    }

    public List<DepartmentDTO> findByCityId(@NonNull Long id) {
        return mapper.toDTOSLightweight(repository.findByCityId(id));
    }

    /**
     * Для удалённых точек обслуживания проверяются записи на сегодня, для остальных отделений — живая очередь
     */
    public Boolean isHaveClients(@NonNull List<DepartmentDTO> departmentDTOS) {
        // Stops at the first department that has clients and returns true; an empty input list
        // returns false. Each DTO id is reloaded as an entity to read its remote flag, and
        // findById(...).get() throws NoSuchElementException for an unknown id.
        for (DepartmentDTO departmentDTO : departmentDTOS) {
            Department department = repository.findById(departmentDTO.getId()).get();
            if (department.getRemoteServicePoint()) {
                // Remote service points count only registrations for today's date, taken from the
                // system clock.
                if (!registrationService.findByDepartmentAndDayToRSP(departmentDTO.getId(), LocalDate.now()).isEmpty())
                    return true;
            } else {
                if (!clientService.findAllForLiveQueue(departmentDTO.getId()).isEmpty())
                    return true;
            }
        }
        return false;
    }

    public List<DepartmentDTO> findAllParents(@NonNull Long id) {
        // Starts from all departments, then removes the department itself, its current parent and
        // every descendant, and finally appends the parent again. Example: 1, 2 (parent 1), 3
        // (parent 2) and 4 with id 2 give [4] after removals, then [4, 1].
        List<Department> departments = repository.findAll();
        Department department = repository.findById(id).orElse(null);
        Department parent = null;
        departments.removeIf(d -> d.getId().equals(id));
        // When the id is unknown, only the id itself and any departments pointing to it as parent
        // are removed, and nothing is appended.
        if (department != null && department.getParent() != null) {
            parent = repository.findById(department.getParent().getId()).orElse(null);
            departments.removeIf(d -> d.getId().equals(department.getParent().getId()));
        }

        recursionToExcludeChildrenFromDepartments(departments, id);
        // The parent is re-added from its own lookup, so it always ends up last in the returned
        // list.
        if (parent != null) departments.add(parent);

        return mapper.toDTOSForDepartmentList(departments);
    }

    private void recursionToExcludeChildrenFromDepartments(List<Department> departments, Long parentId) {
        // Iterates over a snapshot copy because the loop removes from the live list, which would
        // otherwise fail with ConcurrentModificationException.
        List<Department> resultDepartments = new ArrayList<>(departments);

        for (Department childDepartment : resultDepartments) {
            if (childDepartment.getParent() != null && childDepartment.getParent().getId() != null && childDepartment.getParent().getId().equals(parentId)) {
                departments.remove(childDepartment);
                // Recursing with the removed child's id removes the grandchildren too, so the
                // whole subtree disappears, one call level per tree level.
                recursionToExcludeChildrenFromDepartments(departments, childDepartment.getId());
            }
        }
    }

    public List<DepartmentDTO> findByHandbooksKitId(@NonNull Long settingsKitId) {
        return mapper.toDTOS(repository.findByHandbooksKitId(settingsKitId));
    }

    public List<DepartmentDTO> findByCareSchemeId(@NonNull Long careSchemeId) {
        return mapper.toDTOSForDepartmentList(repository.findByCareSchemeId(careSchemeId));
    }

    public List<DepartmentDTO> findByOperationTreeId(@NonNull Long operationTreeId) {
        return mapper.toDTOSForDepartmentList(repository.findByOperationTreeId(operationTreeId));
    }

    public DepartmentDTO findByIdForModify(@NonNull Long id) {
        // get() throws NoSuchElementException when no department has this id; the same holds for
        // the other single-id lookups below.
        Department department = repository.findById(id).get();
        return mapper.toDTOForUpdateAndEdit(department);
    }

    public DepartmentDTO findByIdLightweight(@NonNull Long id) {
        Department department = repository.findById(id).get();
        return mapper.toDTOLightweight(department);
    }

    public DepartmentDTO findByNameRu(@NonNull String nameRu) {
        return mapper.toDTO(repository.findByNameRu(nameRu));
    }

    public List<DepartmentDTO> findBySettingsKitId(@NonNull Long settingsKitId) {
        return mapper.toDTOS(repository.findBySettingsKitId(settingsKitId));
    }

    public List<DepartmentDTO> findNamesByFilter(@NonNull FilterControllersDTO filterControllersDTO, @NonNull Boolean isVisibleInPreRegistration) {
        Long operationId = filterControllersDTO.getOperationId();
        // The handbooks kit is taken from the chosen operation; with no operation selected it
        // stays null.
        Long handbooksKitId = operationId == null ? null : operationService.findById(operationId).getHandbooksKit().getId();

        // Elem 1 И(AND) Elem 2, поэтому код ниже читается следующим образом =>
        // cityId выбрали на форме И операционное дерево не null И есть стуктура услуги И предварительная запись
        List<Department> departments = repository.findAll(Specification.where(
                DepartmentSpecification.byCityId(filterControllersDTO.getCityId())
                        .and(DepartmentSpecification.byNotNullOperationTree())
                        .and(DepartmentSpecification.byHandbooksKitId(handbooksKitId))
                        .and(DepartmentSpecification.byVisibleInPreRegistration(isVisibleInPreRegistration))
        ));

        // Throws when no department matches all four conditions combined.
        if (departments.isEmpty()) throw new NotFoundException(
                "Убедитесь, что в БД есть хотя бы одно отделение, " +
                        "для которого доступна предварительная запись и назначен пакет конфигураций."
        );

        return mapper.toDTOSForDepartmentList(departments);
    }

    public DepartmentDTO findNamesById(@NonNull Long id) {
        // Produces the same lightweight mapping as findByIdLightweight.
        Department department = repository.findById(id).get();
        return mapper.toDTOLightweight(department);
    }

    public DepartmentDTO getDepartmentInfoById(@NonNull Long id) {
        Department department = repository.findById(id).get();
        return mapper.toDTOForTicketKiosk(department);
    }

    public void validationCityBeforeDeleteById(@NonNull Long cityId) {
        // Any department that references the city blocks its deletion.
        if (!findByCityId(cityId).isEmpty()) throw new CannotBeDeletedException(
                "Нельзя удалить город, так как он используется в Отделениях."
        );
    }

    public void switchScheme(UserDTO user, @NonNull Long departmentId, @NonNull Long dispatchingSchemeId) {
        DepartmentDTO department = findById(departmentId);
        // The old scheme is read before it is overwritten so the event text can name both the
        // previous and the new scheme.
        DispatchingSchemeDTO oldDispatchingScheme = department.getCurrentDispatchingScheme();
        DispatchingSchemeDTO dispatchingScheme = dispatchingSchemeService.findById(dispatchingSchemeId);
        department.setCurrentDispatchingScheme(dispatchingScheme);
        save(department);
        // ручное создание события о смене режима работы
        EventTypeDTO eventType = eventTypeService.find7ChangeWorkMode();
        EventDTO event = new EventDTO(eventType, null, null, user);
        event.setDateTime(LocalDateTime.now());
        // The event type's Russian name is the format template, filled with the old scheme name
        // (an empty string when there was none), the new scheme name, the department name and the
        // user's login.
        event.setDescription(String.format(
                eventType.getNameRu(), oldDispatchingScheme == null ? "" : oldDispatchingScheme.getNameRu(), dispatchingScheme.getNameRu(), department.getNameRu(), user.getLogin()
        ));
        eventService.save(event);

        // нужно разослать SSE, людей о том, что меняется схема
        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(
                departmentId, 0L, "switchDispatchingScheme", ""
        );
        sseSenderService.send(notificationUserDTO);
    }

    public Boolean isHaveClients(@NonNull Long id) {
        // Unlike the list overload, this overload checks every client of the department through
        // findByDepartmentId, without splitting remote service points from live queues.
        return !clientService.findByDepartmentId(id).isEmpty();
    }
}
