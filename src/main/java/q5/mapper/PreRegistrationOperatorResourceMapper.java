/*
 * Maps PreRegistrationOperatorResource records to DTOs, with department and role handed to
 * DepartmentMapper and RoleMapper. It also folds a list of such DTOs into one
 * PreRegistrationOperatorResourceCustomDTO. That object holds a department, a role and one
 * DaysOfWeekDTO per entry. The lightweight variant leaves department and role out.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.PreRegistrationOperatorResource;
import q5.dto.PreRegistrationOperatorResourceDTO;
import q5.dto.custom.DaysOfWeekDTO;
import q5.dto.custom.PreRegistrationOperatorResourceCustomDTO;

@Mapper(uses = {DepartmentMapper.class, RoleMapper.class})
public interface PreRegistrationOperatorResourceMapper extends GenericMapper<PreRegistrationOperatorResource, PreRegistrationOperatorResourceDTO> {
    @NotNull
    @Named("toDTOForCustomDTO")
    default PreRegistrationOperatorResourceCustomDTO toDTOForCustomDTO(@NonNull List<PreRegistrationOperatorResourceDTO> preRegistrationOperatorResourceDTOS) {
        // A null list fails at once with NullPointerException. An empty list passes both checks
        // and then fails at get(0) with IndexOutOfBoundsException.
        if (preRegistrationOperatorResourceDTOS == null) {
            throw new NullPointerException("preRegistrationOperatorResourceDTOS is marked non-null but is null");
        }

        // At most one entry per day of the week; department and role are taken from the first entry
        if (preRegistrationOperatorResourceDTOS.size() > 7) {
            // Only the count is checked, so eight or more entries throw. Repeated days are
            // accepted, and each becomes its own DaysOfWeekDTO.
            throw new IllegalStateException("The size is not as expected");
        }
        // Department and role come only from index 0, so differing values on later entries are
        // dropped.
        PreRegistrationOperatorResourceCustomDTO preRegistrationOperatorResourceCustomDTO = new PreRegistrationOperatorResourceCustomDTO(
                preRegistrationOperatorResourceDTOS.get(0).getDepartment(),
                preRegistrationOperatorResourceDTOS.get(0).getRole()
        );
        List<DaysOfWeekDTO> daysOfWeek = new ArrayList<>();
        for (PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO : preRegistrationOperatorResourceDTOS) {
            // Example: entries A, B and C give a daysOfWeek list of three pairs, each holding that
            // entry's dayOfWeek and resource, in A, B, C order.
            DaysOfWeekDTO daysOfWeekDTO = new DaysOfWeekDTO(preRegistrationOperatorResourceDTO.getDayOfWeek(), preRegistrationOperatorResourceDTO.getResource());
            daysOfWeek.add(daysOfWeekDTO);
        }
        preRegistrationOperatorResourceCustomDTO.setDaysOfWeek(daysOfWeek);
        return preRegistrationOperatorResourceCustomDTO;
    }

    // Copies every matching property except department and role, so this variant makes no
    // DepartmentMapper or RoleMapper call.
    @Mappings({
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "role", ignore = true)
    })
    @Named("toDTOLightweight")
    PreRegistrationOperatorResourceDTO toDTOLightweight(@NonNull PreRegistrationOperatorResource preRegistrationOperatorResource);

}
