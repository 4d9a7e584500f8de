/*
 * Adds lightweight role mappings that leave out the access group, for single roles and for lists.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.Role;
import q5.dto.RoleDTO;

@Mapper
public interface RoleMapper extends GenericMapper<Role, RoleDTO> {

    @Named("toDTOLightweight")
    @Mapping(target = "accessGroup", ignore = true)
    RoleDTO toDTOLightweight(@NonNull Role role);

    /**
     * Named so other mappers can select it; each element goes through toDTOLightweight.
     */
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    @Named("toDTOSLightweight")
    List<RoleDTO> toDTOSLightweight(@NonNull List<Role> roles);
}
