/*
 * Implements role mapping as a Spring component, converting roles and their access groups in both
 * directions. The full conversions share a cycle-avoiding context. Each one checks the context for
 * a target already built from the same source; otherwise it creates one, registers it, then copies
 * fields and descends into the access group with the same context. List conversions loop over the
 * single-object methods. The lightweight forms skip the context and the access group but keep the
 * names and the EDITABLE flag.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.domain.Role;
import q5.dto.AccessGroupDTO;
import q5.dto.RoleDTO;

@Component
public class RoleMapperImpl implements RoleMapper {

    @Override
    public RoleDTO toDTOCycleAvoiding(Role entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A hit means this role was already mapped in this context, so the same DTO is returned
        // and circular references end here.
        RoleDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, RoleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        // Storing the DTO before its fields are set lets any nested mapping that refers back to
        // this role reuse it rather than recurse.
        cycleAvoidingMappingContext.storeMappedInstance( entity, roleDTO );

        roleDTO.setId( entity.getId() );
        roleDTO.setNameRu( entity.getNameRu() );
        roleDTO.setNameEn( entity.getNameEn() );
        roleDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // Mapped with the shared context, so roles in one call that point at the same access group
        // end up sharing one AccessGroupDTO.
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO( entity.getAccessGroup(), cycleAvoidingMappingContext ) );
        roleDTO.setEDITABLE( entity.getEDITABLE() );

        return roleDTO;
    }

    @Override
    public List<RoleDTO> toDTOS(List<Role> entities) {
        if ( entities == null ) {
            return null;
        }

        // A null list gives null and an empty list gives an empty list; otherwise there is one
        // toDTO result per element, in input order.
        List<RoleDTO> list = new ArrayList<RoleDTO>( entities.size() );
        for ( Role role : entities ) {
            list.add( toDTO( role ) );
        }

        return list;
    }

    @Override
    public List<Role> toEntities(List<RoleDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Role> list = new ArrayList<Role>( dtos.size() );
        for ( RoleDTO roleDTO : dtos ) {
            list.add( toEntity( roleDTO ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOCycleAvoiding with the same look-up, register, then copy order, building a Role
     * and AccessGroup from their DTOs.
     */
    @Override
    public Role toEntityCycleAvoiding(RoleDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Role target = cycleAvoidingMappingContext.getMappedInstance( dto, Role.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        Role role = new Role();

        cycleAvoidingMappingContext.storeMappedInstance( dto, role );

        role.setId( dto.getId() );
        role.setNameRu( dto.getNameRu() );
        role.setNameEn( dto.getNameEn() );
        role.setNameCustomLanguage( dto.getNameCustomLanguage() );
        role.setAccessGroup( accessGroupDTOToAccessGroup( dto.getAccessGroup(), cycleAvoidingMappingContext ) );
        role.setEDITABLE( dto.getEDITABLE() );

        return role;
    }

    /**
     * Copies the same fields as the full form except the access group, which stays null, so no
     * context is needed.
     */
    @Override
    public RoleDTO toDTOLightweight(Role role) {
        if ( role == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        roleDTO.setId( role.getId() );
        roleDTO.setNameRu( role.getNameRu() );
        roleDTO.setNameEn( role.getNameEn() );
        roleDTO.setNameCustomLanguage( role.getNameCustomLanguage() );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    @Override
    public List<RoleDTO> toDTOSLightweight(List<Role> roles) {
        if ( roles == null ) {
            return null;
        }

        // A null list gives null; each element goes through toDTOLightweight, so none of the
        // results carries an access group.
        List<RoleDTO> list = new ArrayList<RoleDTO>( roles.size() );
        for ( Role role : roles ) {
            list.add( toDTOLightweight( role ) );
        }

        return list;
    }

    /**
     * Copies id, names and descriptions. An access group already mapped in this context is
     * returned as is, so a group referenced by many roles is converted only once.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO(AccessGroup accessGroup, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroupDTO target = cycleAvoidingMappingContext.getMappedInstance( accessGroup, AccessGroupDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroup == null ) {
            return null;
        }

        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();

        cycleAvoidingMappingContext.storeMappedInstance( accessGroup, accessGroupDTO );

        accessGroupDTO.setId( accessGroup.getId() );
        accessGroupDTO.setNameRu( accessGroup.getNameRu() );
        accessGroupDTO.setNameEn( accessGroup.getNameEn() );
        accessGroupDTO.setDescriptionRu( accessGroup.getDescriptionRu() );
        accessGroupDTO.setDescriptionEn( accessGroup.getDescriptionEn() );

        return accessGroupDTO;
    }

    protected AccessGroup accessGroupDTOToAccessGroup(AccessGroupDTO accessGroupDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroup target = cycleAvoidingMappingContext.getMappedInstance( accessGroupDTO, AccessGroup.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroupDTO == null ) {
            return null;
        }

        AccessGroup accessGroup = new AccessGroup();

        cycleAvoidingMappingContext.storeMappedInstance( accessGroupDTO, accessGroup );

        accessGroup.setId( accessGroupDTO.getId() );
        accessGroup.setNameRu( accessGroupDTO.getNameRu() );
        accessGroup.setNameEn( accessGroupDTO.getNameEn() );
        accessGroup.setDescriptionRu( accessGroupDTO.getDescriptionRu() );
        accessGroup.setDescriptionEn( accessGroupDTO.getDescriptionEn() );

        return accessGroup;
    }
}
