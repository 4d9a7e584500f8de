/*
 * Converts GroupQualification entities to DTOs and back. Scalar fields are copied and the nested
 * care scheme, group, ticket template and their kits are rebuilt. The two cycle-avoiding entry
 * points pass one CycleAvoidingMappingContext through every nested helper. Each method checks the
 * context before building an object and registers the new object before filling its fields, so a
 * source object reached by two paths in one call can map to one shared target. The list methods
 * hand each element to toDTO or toEntity in turn. The registrar, voc and lightweight variants take
 * no context and copy a reduced set of fields.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.HandbooksKit;
import q5.domain.TicketTemplate;
import q5.domain.TicketTemplatesKit;
import q5.dto.CareSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;

/**
 * Registered as a Spring component so it can be injected wherever a GroupQualificationMapper is
 * required.
 */
@Component
public class GroupQualificationMapperImpl implements GroupQualificationMapper {

    @Override
    public GroupQualificationDTO toDTOCycleAvoiding(GroupQualification entity, CycleAvoidingMappingContext context) {
        // The context is asked before the null check, so the lookup runs even for a null entity; a
        // non-null result is returned as is and no second DTO is built.
        GroupQualificationDTO _groupQualification = context.getMappedInstance( entity, GroupQualificationDTO.class );
        if ( _groupQualification != null ) {
            return _groupQualification;
        }
        if ( entity == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();
        // Stored before any field is copied, so any later lookup of this entity in the same
        // context, including one made while the nested objects below are being mapped, can get
        // this object rather than a new copy.
        context.storeMappedInstance( entity, groupQualificationDTO );

        groupQualificationDTO.setId( entity.getId() );
        // careScheme is mapped before group and both receive the same context, so a HandbooksKit
        // object held by both the care scheme and the group becomes one HandbooksKitDTO referenced
        // from both, provided the context returns what was stored for it.
        groupQualificationDTO.setCareScheme( careSchemeToCareSchemeDTO( entity.getCareScheme(), context ) );
        groupQualificationDTO.setGroup( groupToGroupDTO( entity.getGroup(), context ) );
        groupQualificationDTO.setFactor( entity.getFactor() );
        groupQualificationDTO.setWaitMaxTime( entity.getWaitMaxTime() );
        // The ticket template's TicketTemplatesKit goes through the same helper and context as the
        // care scheme's kit, so one kit object reached by both paths is mapped once.
        groupQualificationDTO.setTicketTemplate( ticketTemplateToTicketTemplateDTO( entity.getTicketTemplate(), context ) );
        groupQualificationDTO.setPromoTextRu( entity.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( entity.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( entity.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( entity.getLetter() );

        return groupQualificationDTO;
    }

    @Override
    public List<GroupQualificationDTO> toDTOS(List<GroupQualification> entity) {
        if ( entity == null ) {
            return null;
        }

        // Pre-sized to the input because exactly one result is added per element, null elements
        // included, which are passed to toDTO unchanged.
        List<GroupQualificationDTO> list = new ArrayList<GroupQualificationDTO>( entity.size() );
        for ( GroupQualification groupQualification : entity ) {
            list.add( toDTO( groupQualification ) );
        }

        return list;
    }

    @Override
    public List<GroupQualification> toEntities(List<GroupQualificationDTO> dto) {
        if ( dto == null ) {
            return null;
        }

        List<GroupQualification> list = new ArrayList<GroupQualification>( dto.size() );
        for ( GroupQualificationDTO groupQualificationDTO : dto ) {
            list.add( toEntity( groupQualificationDTO ) );
        }

        return list;
    }

    @Override
    public GroupQualification toEntityCycleAvoiding(GroupQualificationDTO dto, CycleAvoidingMappingContext context) {
        // Same lookup-first rule as the DTO direction: a non-null instance already held by the
        // context for this DTO is returned unchanged.
        GroupQualification _groupQualification = context.getMappedInstance( dto, GroupQualification.class );
        if ( _groupQualification != null ) {
            return _groupQualification;
        }
        if ( dto == null ) {
            return null;
        }

        GroupQualification groupQualification = new GroupQualification();
        // Registered before the nested helpers run, for the same reason as in toDTOCycleAvoiding:
        // later lookups of this DTO in the context can find this entity.
        context.storeMappedInstance( dto, groupQualification );

        groupQualification.setId( dto.getId() );
        // A HandbooksKitDTO object shared by the care scheme DTO and the group DTO becomes a
        // single HandbooksKit entity, because both helpers use this one context.
        groupQualification.setCareScheme( careSchemeDTOToCareScheme( dto.getCareScheme(), context ) );
        groupQualification.setGroup( groupDTOToGroup( dto.getGroup(), context ) );
        groupQualification.setFactor( dto.getFactor() );
        groupQualification.setWaitMaxTime( dto.getWaitMaxTime() );
        groupQualification.setTicketTemplate( ticketTemplateDTOToTicketTemplate( dto.getTicketTemplate(), context ) );
        groupQualification.setPromoTextRu( dto.getPromoTextRu() );
        groupQualification.setPromoTextEn( dto.getPromoTextEn() );
        groupQualification.setPromoTextCustomLanguage( dto.getPromoTextCustomLanguage() );
        groupQualification.setLetter( dto.getLetter() );

        return groupQualification;
    }

    @Override
    public GroupQualificationDTO toDTOForRegistrar(GroupQualification groupQualification) {
        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        groupQualificationDTO.setId( groupQualification.getId() );
        groupQualificationDTO.setGroup( groupToGroupDTO1( groupQualification.getGroup() ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    @Override
    public GroupQualificationDTO toDTOForVoc(GroupQualification groupQualification) {
        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        groupQualificationDTO.setId( groupQualification.getId() );
        groupQualificationDTO.setGroup( groupToGroupDTO1( groupQualification.getGroup() ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    @Override
    public GroupQualificationDTO toDTOLightweight(GroupQualification groupQualification) {
        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        groupQualificationDTO.setId( groupQualification.getId() );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    /**
     * Copies only id and the three names. The kit is still registered in the context, so when the
     * care scheme and the group hold the same kit, the second request gets the first DTO.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO _handbooksKit = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( _handbooksKit != null ) {
            return _handbooksKit;
        }
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        context.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Reached from both careSchemeToCareSchemeDTO and ticketTemplateToTicketTemplateDTO with one
     * context, so a kit shared by those paths yields one DTO.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO _ticketTemplatesKit = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( _ticketTemplatesKit != null ) {
            return _ticketTemplatesKit;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
        context.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Fills the names, then both kits through their context-aware helpers, then the two filled
     * flags copied unchanged; a null kit on the entity leaves that DTO kit null.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO _careScheme = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( _careScheme != null ) {
            return _careScheme;
        }
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();
        context.storeMappedInstance( careScheme, careSchemeDTO );

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), context ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), context ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Unlike groupToGroupDTO1, this shares the context. Because toDTOCycleAvoiding maps the care
     * scheme first, the group's kit DTO can be the same object already produced for the care
     * scheme.
     */
    protected GroupDTO groupToGroupDTO(Group group, CycleAvoidingMappingContext context) {
        GroupDTO _group = context.getMappedInstance( group, GroupDTO.class );
        if ( _group != null ) {
            return _group;
        }
        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();
        context.storeMappedInstance( group, groupDTO );

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( group.getHandbooksKit(), context ) );

        return groupDTO;
    }

    /**
     * Copies names and patterns in all three languages, then maps the kit through the shared
     * context so it can coincide with the care scheme's kit DTO.
     */
    protected TicketTemplateDTO ticketTemplateToTicketTemplateDTO(TicketTemplate ticketTemplate, CycleAvoidingMappingContext context) {
        TicketTemplateDTO _ticketTemplate = context.getMappedInstance( ticketTemplate, TicketTemplateDTO.class );
        if ( _ticketTemplate != null ) {
            return _ticketTemplate;
        }
        if ( ticketTemplate == null ) {
            return null;
        }

        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();
        context.storeMappedInstance( ticketTemplate, ticketTemplateDTO );

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( ticketTemplate.getTicketTemplatesKit(), context ) );

        return ticketTemplateDTO;
    }

    /**
     * Entity-direction counterpart of handbooksKitToHandbooksKitDTO: four fields copied, instance
     * registered so a shared kit DTO maps to one entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit _handbooksKit = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( _handbooksKit != null ) {
            return _handbooksKit;
        }
        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();
        context.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit _ticketTemplatesKit = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( _ticketTemplatesKit != null ) {
            return _ticketTemplatesKit;
        }
        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();
        context.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }

    /**
     * Builds the entity with both kits and both flags. The kits go through context-aware helpers,
     * so identical kit DTOs reached elsewhere in the same call reuse these entities.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme _careScheme = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( _careScheme != null ) {
            return _careScheme;
        }
        if ( careSchemeDTO == null ) {
            return null;
        }

        CareScheme careScheme = new CareScheme();
        context.storeMappedInstance( careSchemeDTO, careScheme );

        careScheme.setId( careSchemeDTO.getId() );
        careScheme.setNameRu( careSchemeDTO.getNameRu() );
        careScheme.setNameEn( careSchemeDTO.getNameEn() );
        careScheme.setNameCustomLanguage( careSchemeDTO.getNameCustomLanguage() );
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), context ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), context ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Group entity with its kit; the kit helper is the same one the care scheme uses, so a shared
     * kit DTO gives one HandbooksKit.
     */
    protected Group groupDTOToGroup(GroupDTO groupDTO, CycleAvoidingMappingContext context) {
        Group _group = context.getMappedInstance( groupDTO, Group.class );
        if ( _group != null ) {
            return _group;
        }
        if ( groupDTO == null ) {
            return null;
        }

        Group group = new Group();
        context.storeMappedInstance( groupDTO, group );

        group.setId( groupDTO.getId() );
        group.setNameRu( groupDTO.getNameRu() );
        group.setNameEn( groupDTO.getNameEn() );
        group.setNameCustomLanguage( groupDTO.getNameCustomLanguage() );
        group.setHandbooksKit( handbooksKitDTOToHandbooksKit( groupDTO.getHandbooksKit(), context ) );

        return group;
    }

    /**
     * Copies names and patterns, then resolves the TicketTemplatesKit through the context shared
     * with careSchemeDTOToCareScheme.
     */
    protected TicketTemplate ticketTemplateDTOToTicketTemplate(TicketTemplateDTO ticketTemplateDTO, CycleAvoidingMappingContext context) {
        TicketTemplate _ticketTemplate = context.getMappedInstance( ticketTemplateDTO, TicketTemplate.class );
        if ( _ticketTemplate != null ) {
            return _ticketTemplate;
        }
        if ( ticketTemplateDTO == null ) {
            return null;
        }

        TicketTemplate ticketTemplate = new TicketTemplate();
        context.storeMappedInstance( ticketTemplateDTO, ticketTemplate );

        ticketTemplate.setId( ticketTemplateDTO.getId() );
        ticketTemplate.setNameRu( ticketTemplateDTO.getNameRu() );
        ticketTemplate.setNameEn( ticketTemplateDTO.getNameEn() );
        ticketTemplate.setNameCustomLanguage( ticketTemplateDTO.getNameCustomLanguage() );
        ticketTemplate.setPatternRu( ticketTemplateDTO.getPatternRu() );
        ticketTemplate.setPatternEn( ticketTemplateDTO.getPatternEn() );
        ticketTemplate.setPatternCustomLanguage( ticketTemplateDTO.getPatternCustomLanguage() );
        ticketTemplate.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( ticketTemplateDTO.getTicketTemplatesKit(), context ) );

        return ticketTemplate;
    }

    /**
     * Context-free kit copy: each call builds a new HandbooksKitDTO, so two groups holding one kit
     * get two distinct DTOs with equal field values.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit handbooksKit) {
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Called only by toDTOForRegistrar and toDTOForVoc in this class; nothing is looked up or
     * stored, so repeated groups are copied afresh on every call.
     */
    protected GroupDTO groupToGroupDTO1(Group group) {
        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( group.getHandbooksKit() ) );

        return groupDTO;
    }
}
