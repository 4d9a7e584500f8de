/*
 * Converts Group and GroupDTO in both directions, including the nested handbooks kit, which two
 * protected helpers map under the same CycleAvoidingMappingContext as the group. The full methods
 * look up, register, then fill, so a kit already mapped in that context is reused. The lightweight
 * methods skip the context entirely and never set the kit. List methods delegate per element, and
 * toDTOS and toEntities get a fresh context for each group through the generic defaults.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Group;
import q5.domain.HandbooksKit;
import q5.dto.GroupDTO;
import q5.dto.HandbooksKitDTO;

@Component
public class GroupMapperImpl implements GroupMapper {

    @Override
    public GroupDTO toDTOCycleAvoiding(Group entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupDTO target = (GroupDTO) cycleAvoidingMappingContext.getMappedInstance( entity, GroupDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        cycleAvoidingMappingContext.storeMappedInstance( entity, groupDTO );

        groupDTO.setId( entity.getId() );
        groupDTO.setNameRu( entity.getNameRu() );
        groupDTO.setNameEn( entity.getNameEn() );
        groupDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The same context is passed down, so a kit already registered in this pass is returned
        // unchanged, and a graph that reaches one kit twice gets one HandbooksKitDTO. A null kit
        // maps to null when the context yields nothing.
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( entity.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return groupDTO;
    }

    @Override
    public List<GroupDTO> toDTOS(List<Group> entities) {
        if ( entities == null ) {
            return null;
        }

        List<GroupDTO> list = new ArrayList<GroupDTO>( entities.size() );
        for ( Group group : entities ) {
            // Each group is mapped with its own context. Two groups that share one HandbooksKit
            // object therefore each get their own kit mapping.
            list.add( toDTO( group ) );
        }

        return list;
    }

    @Override
    public List<Group> toEntities(List<GroupDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Group> list = new ArrayList<Group>( dtos.size() );
        for ( GroupDTO groupDTO : dtos ) {
            list.add( toEntity( groupDTO ) );
        }

        return list;
    }

    @Override
    public Group toEntityCycleAvoiding(GroupDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Group target = (Group) cycleAvoidingMappingContext.getMappedInstance( dto, Group.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        Group group = new Group();

        cycleAvoidingMappingContext.storeMappedInstance( dto, group );

        group.setId( dto.getId() );
        group.setNameRu( dto.getNameRu() );
        group.setNameEn( dto.getNameEn() );
        group.setNameCustomLanguage( dto.getNameCustomLanguage() );
        // The kit is rebuilt as a new HandbooksKit unless this context already produced one for
        // the same DTO.
        group.setHandbooksKit( handbooksKitDTOToHandbooksKit( dto.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return group;
    }

    /**
     * Uses no context lookup or registration and copies no kit, only the id and the three names.
     * The handbooksKit of the returned DTO is never assigned here.
     */
    @Override
    public GroupDTO toDTOLightweight(Group entity) {
        if ( entity == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        groupDTO.setId( entity.getId() );
        groupDTO.setNameRu( entity.getNameRu() );
        groupDTO.setNameEn( entity.getNameEn() );
        groupDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return groupDTO;
    }

    @Override
    public List<GroupDTO> toDTOSLightweight(List<Group> entity) {
        if ( entity == null ) {
            return null;
        }

        List<GroupDTO> list = new ArrayList<GroupDTO>( entity.size() );
        for ( Group group : entity ) {
            // Maps each element with the lightweight variant. A null list gives null, and order
            // and size are kept.
            list.add( toDTOLightweight( group ) );
        }

        return list;
    }

    /**
     * Helper used by toDTOCycleAvoiding. It follows the same lookup, null check and
     * register-then-fill order as the top-level methods and copies the kit's id and names.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target = (HandbooksKitDTO) cycleAvoidingMappingContext.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Reverse helper used by toEntityCycleAvoiding for the DTO's kit, with the same lookup and
     * registration order.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = (HandbooksKit) cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }
}
