/*
 * Keeps an integer resource value for each department, role and day of week (1–7), and reads and
 * writes it in several shapes. The setOperatorResource overloads fan out over every role or every
 * department into the three-argument version. That version updates the rows a pair already has, or
 * creates seven rows when it has none. getOperatorResource turns a date into its ISO day number to
 * pick one row, which relies on those rows existing. findAllToCustomDTO walks every department
 * through findAllWithAccessGroupOperator, which bundles each operator-access role's rows into one
 * custom DTO.
 */
package q5.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.PreRegistrationOperatorResource;
import q5.dto.DepartmentDTO;
import q5.dto.PreRegistrationOperatorResourceDTO;
import q5.dto.RoleDTO;
import q5.dto.custom.PreRegistrationOperatorResourceCustomDTO;
import q5.mapper.PreRegistrationOperatorResourceMapper;
import q5.repository.PreRegistrationOperatorResourceRepository;
import q5.service.custom.DepartmentCustomService;

@Service
public class PreRegistrationOperatorResourceService extends GenericService<PreRegistrationOperatorResource, PreRegistrationOperatorResourceDTO, PreRegistrationOperatorResourceMapper, PreRegistrationOperatorResourceRepository> {
    /**
     * Resolves a department by id in edit and supplies the full department list for
     * findAllToCustomDTO and the role-wide setOperatorResource.
     */
    private final DepartmentCustomService departmentCustomService;
    /**
     * Resolves a role by id in edit and supplies the role lists: all roles for the department-wide
     * setter, operator-access roles for findAllWithAccessGroupOperator.
     */
    private final RoleService roleService;

    /**
     * Removes every row of the department, for all roles and days.
     */
    public void deleteByDepartmentId(@NonNull Long departmentId) {
        repository.deleteByDepartmentId(departmentId);
    }

    /**
     * Removes every row of the role, across all departments and days.
     */
    public void deleteByRole(@NonNull Long roleId) {
        repository.deleteByRoleId(roleId);
    }

    /**
     * Each entry of the DTO's daysOfWeek list carries a day number and the resource to set for
     * that day.
     */
    public void edit(@NonNull PreRegistrationOperatorResourceCustomDTO preRegistrationOperatorResourceCustomDTO) {
        // A missing id fails here with the given message. A missing department or role object
        // fails earlier, with no message.
        Objects.requireNonNull(preRegistrationOperatorResourceCustomDTO.getDepartment().getId(), "Department must be set");
        Objects.requireNonNull(preRegistrationOperatorResourceCustomDTO.getRole().getId(), "Role must be set");

        // The ids used in the lookups below are taken from the department and role fetched here,
        // not from the incoming DTO.
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(preRegistrationOperatorResourceCustomDTO.getDepartment().getId());
        RoleDTO roleDTO = roleService.findById(preRegistrationOperatorResourceCustomDTO.getRole().getId());
            for (int i = 0; i < preRegistrationOperatorResourceCustomDTO.getDaysOfWeek().size(); i++) {
                Integer day = preRegistrationOperatorResourceCustomDTO.getDaysOfWeek().get(i).getDayOfWeek();
                Integer resource = preRegistrationOperatorResourceCustomDTO.getDaysOfWeek().get(i).getResource();
                // Optional.get throws NoSuchElementException when the department, role and day has
                // no row, so the seven rows must already exist, for example from
                // setOperatorResource.
                PreRegistrationOperatorResource preRegistrationOperatorResource = repository.findByDepartmentIdAndRoleIdAndDayOfWeek(departmentDTO.getId(), roleDTO.getId(), day).get();
                // Only the loaded entity's resource field is changed here.
                preRegistrationOperatorResource.setResource(resource);
                repository.findAll();
            }
    }

    /**
     * Only roles from findAllOperatorAccess are considered. A role with no rows in this department
     * is skipped, so the result can be empty.
     */
    public List<PreRegistrationOperatorResourceCustomDTO> findAllWithAccessGroupOperator(@NonNull Long departmentId) {
        List<RoleDTO> roleDTOS = roleService.findAllOperatorAccess();
        List<PreRegistrationOperatorResourceCustomDTO> customs = new ArrayList<>();

        for (RoleDTO roleDTO : roleDTOS) {
            List<PreRegistrationOperatorResource> preRegistrationOperatorResources = repository.findAllByDepartmentIdAndRoleId(departmentId, roleDTO.getId());
            if (!preRegistrationOperatorResources.isEmpty()) {
                List<PreRegistrationOperatorResourceDTO> preRegistrationOperatorResourceDTOS = mapper.toDTOS(preRegistrationOperatorResources);
                // All of one role's rows (normally seven, one per day) are merged into a single
                // custom DTO.
                PreRegistrationOperatorResourceCustomDTO custom = mapper.toDTOForCustomDTO(preRegistrationOperatorResourceDTOS);
                customs.add(custom);
            }
        }
        return customs;
    }

    /**
     * Results are concatenated department by department, in the order findAllDepartments returns
     * them.
     */
    public List<PreRegistrationOperatorResourceCustomDTO> findAllToCustomDTO() {
        List<PreRegistrationOperatorResourceCustomDTO> customs = new ArrayList<>();
        List<DepartmentDTO> departmentDTOS = departmentCustomService.findAllDepartments();
        for (DepartmentDTO departmentDTO : departmentDTOS) {
            customs.addAll(findAllWithAccessGroupOperator(departmentDTO.getId()));
        }
        return customs;
    }

    @Override
    public PreRegistrationOperatorResourceDTO findById(@NonNull Long id) {
        // Optional.get throws NoSuchElementException for an unknown id.
        PreRegistrationOperatorResource preRegistrationOperatorResource = repository.findById(id).get();
        return mapper.toDTO(preRegistrationOperatorResource);
    }

    public Integer getOperatorResource(@NonNull Long departmentId, @NonNull Long roleId, @NonNull LocalDate date) {
        // The ISO numbering runs from Monday = 1 to Sunday = 7, the same numbers
        // setOperatorResource stores; a Wednesday, for example, gives 3.
        Integer dayOfWeek = date.getDayOfWeek().getValue();
        PreRegistrationOperatorResource preRegistrationOperatorResource = repository.findByDepartmentIdAndRoleIdAndDayOfWeek(departmentId, roleId, dayOfWeek)
                .orElseThrow(() -> new IllegalStateException(String.format("Элемент preRegistrationOperatorResource с departmentId: %s, roleId: %s, dayOfWeek: %s не найден",
                        departmentId, roleId, date)));
        return preRegistrationOperatorResource.getResource();
    }

    /**
     * Returns an empty list when the department and role pair has no rows.
     */
    public List<PreRegistrationOperatorResourceDTO> getOperatorResources(@NonNull Long departmentId, @NonNull Long roleId) {
        List<PreRegistrationOperatorResource> preRegistrationOperatorResources = repository.findAllByDepartmentIdAndRoleId(departmentId, roleId);
        return mapper.toDTOS(preRegistrationOperatorResources);
    }

    /**
     * Covers every role from findAll, not only operator-access roles. With three roles and no
     * existing rows this creates 3 × 7 = 21 rows.
     */
    public void setOperatorResource(DepartmentDTO departmentDTO, @NonNull Integer resource) {
        List<RoleDTO> roleDTOS = roleService.findAll();
        for (RoleDTO roleDTO: roleDTOS){
            setOperatorResource(departmentDTO, roleDTO, resource);
        }
    }

    /**
     * Applies the value across all departments. With four departments and no existing rows this
     * creates 28 rows for the role.
     */
    public void setOperatorResource(RoleDTO roleDTO, @NonNull Integer resource) {
        List<DepartmentDTO> departmentDTOS = departmentCustomService.findAllDepartments();
        for (DepartmentDTO departmentDTO: departmentDTOS){
            setOperatorResource(departmentDTO, roleDTO, resource);
        }
    }

    public void setOperatorResource(@NonNull DepartmentDTO departmentDTO, @NonNull RoleDTO roleDTO, @NonNull Integer resource) {
        List<PreRegistrationOperatorResourceDTO> preRegistrationOperatorResourceDTOS = getOperatorResources(departmentDTO.getId(),roleDTO.getId());
        // If any rows exist, only those are overwritten. A pair holding days 1–5 keeps days 6 and
        // 7 absent.
        if (preRegistrationOperatorResourceDTOS.size() > 0) {
            for (PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO : preRegistrationOperatorResourceDTOS) {
                preRegistrationOperatorResourceDTO.setResource(resource);
                save(preRegistrationOperatorResourceDTO);
            }
        } else {
            // Creates days 1 through 7 inclusive, giving seven rows per pair to match the day
            // numbers used in getOperatorResource.
            for (int dayOfWeek = 1; dayOfWeek < 8; dayOfWeek++) {
                PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO = new PreRegistrationOperatorResourceDTO(departmentDTO, roleDTO, dayOfWeek, resource);
                save(preRegistrationOperatorResourceDTO);
            }
        }
    }

    public PreRegistrationOperatorResourceService(final DepartmentCustomService departmentCustomService, final RoleService roleService) {
        this.departmentCustomService = departmentCustomService;
        this.roleService = roleService;
    }

}
