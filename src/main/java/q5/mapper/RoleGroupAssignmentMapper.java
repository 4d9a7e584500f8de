/*
 * Declares a role-group assignment mapping with one named variant that keeps both ends of the
 * assignment in lightweight form.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.RoleGroupAssignment;
import q5.dto.RoleGroupAssignmentDTO;

@Mapper(uses = {RoleMapper.class, GroupQualificationMapper.class})
public interface RoleGroupAssignmentMapper extends GenericMapper<RoleGroupAssignment, RoleGroupAssignmentDTO> {

    // Role and group qualification both use their mappers' toDTOLightweight variants; the role,
    // for instance, arrives without its access group.
    @Named("toDTOLightweightAndUniqueConstraint")
    @Mappings({
            @Mapping(target = "role", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "groupQualification", qualifiedByName = "toDTOLightweight")
    })
    RoleGroupAssignmentDTO toDTOLightweightAndUniqueConstraint(@NonNull RoleGroupAssignment roleGroupAssignment);
}
