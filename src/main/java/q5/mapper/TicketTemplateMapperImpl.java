/*
 * Converts ticket templates between the domain entity and its DTO in both directions, including
 * the nested templates kit, and maps lists element by element. The cycle-avoiding methods share
 * one CycleAvoidingMappingContext with the protected kit helpers. Each of them looks up an already
 * mapped target first, otherwise creates and registers a new one before copying fields, then
 * passes the same context down to the kit helper. The lightweight method copies only the flat
 * fields and uses no context.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.TicketTemplate;
import q5.domain.TicketTemplatesKit;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;

@Component
public class TicketTemplateMapperImpl implements TicketTemplateMapper {

    @Override
    public TicketTemplateDTO toDTOCycleAvoiding( TicketTemplate entity, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        // The context is consulted before the null check, so a target already stored for this
        // entity is returned as is and no fields are copied again.
        TicketTemplateDTO ticketTemplateDTO = cycleAvoidingMappingContext.getMappedInstance( entity, TicketTemplateDTO.class );
        if ( ticketTemplateDTO != null ) {
            return ticketTemplateDTO;
        }
        if ( entity == null ) {
            return null;
        }

        ticketTemplateDTO = new TicketTemplateDTO();
        // Registering the new DTO before its fields are filled means a nested mapping that leads
        // back to this entity with the same context gets this instance.
        cycleAvoidingMappingContext.storeMappedInstance( entity, ticketTemplateDTO );

        ticketTemplateDTO.setId( entity.getId() );
        ticketTemplateDTO.setNameRu( entity.getNameRu() );
        ticketTemplateDTO.setNameEn( entity.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( entity.getPatternRu() );
        ticketTemplateDTO.setPatternEn( entity.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( entity.getPatternCustomLanguage() );
        // The kit goes through the helper with the same context. For example, templates A and B
        // sharing kit K, mapped one after another with one context, point to the same kit DTO,
        // because the second lookup finds the one stored for K.
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( entity.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplateDTO;
    }

    @Override
    public List<TicketTemplateDTO> toDTOS( List<TicketTemplate> entities ) {
        // A null list gives null, while an empty list gives an empty list.
        if ( entities == null ) {
            return null;
        }

        // Sized to the input, so output order matches input order and each element is handed to
        // toDTO.
        List<TicketTemplateDTO> list = new ArrayList<TicketTemplateDTO>( entities.size() );
        for ( TicketTemplate ticketTemplate : entities ) {
            list.add( toDTO( ticketTemplate ) );
        }

        return list;
    }

    @Override
    public List<TicketTemplate> toEntities( List<TicketTemplateDTO> dtos ) {
        if ( dtos == null ) {
            return null;
        }

        // Same shape as toDTOS in the other direction: one toEntity call per DTO, with order kept.
        List<TicketTemplate> list = new ArrayList<TicketTemplate>( dtos.size() );
        for ( TicketTemplateDTO ticketTemplateDTO : dtos ) {
            list.add( toEntity( ticketTemplateDTO ) );
        }

        return list;
    }

    @Override
    public TicketTemplate toEntityCycleAvoiding( TicketTemplateDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        // Mirrors the DTO direction: an entity stored for this DTO is reused, otherwise a new one
        // is registered before copying.
        TicketTemplate ticketTemplate = cycleAvoidingMappingContext.getMappedInstance( dto, TicketTemplate.class );
        if ( ticketTemplate != null ) {
            return ticketTemplate;
        }
        if ( dto == null ) {
            return null;
        }

        ticketTemplate = new TicketTemplate();
        cycleAvoidingMappingContext.storeMappedInstance( dto, ticketTemplate );

        ticketTemplate.setId( dto.getId() );
        ticketTemplate.setNameRu( dto.getNameRu() );
        ticketTemplate.setNameEn( dto.getNameEn() );
        ticketTemplate.setNameCustomLanguage( dto.getNameCustomLanguage() );
        ticketTemplate.setPatternRu( dto.getPatternRu() );
        ticketTemplate.setPatternEn( dto.getPatternEn() );
        ticketTemplate.setPatternCustomLanguage( dto.getPatternCustomLanguage() );
        // The kit entity is built with the same context, so the template and kit mappings share
        // one record of what has already been created.
        ticketTemplate.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( dto.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplate;
    }

    @Override
    public TicketTemplateDTO toDTOLightweight( TicketTemplate ticketTemplate ) {
        if ( ticketTemplate == null ) {
            return null;
        }

        // There is no context here, and ticketTemplatesKit is left unset, so the result carries
        // only id, names and patterns.
        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );

        return ticketTemplateDTO;
    }

    /**
     * Copies only id and the three names of the kit, with the same lookup-then-store order, so
     * repeated kits collapse to one DTO.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO( TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        TicketTemplatesKitDTO ticketTemplatesKitDTO = cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( ticketTemplatesKitDTO != null ) {
            return ticketTemplatesKitDTO;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Reverse of the helper above: reuses a kit entity stored for this DTO, or registers a new one
     * and gives it id and the three names.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit( TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        TicketTemplatesKit ticketTemplatesKit = cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( ticketTemplatesKit != null ) {
            return ticketTemplatesKit;
        }
        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        ticketTemplatesKit = new TicketTemplatesKit();
        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }
}
