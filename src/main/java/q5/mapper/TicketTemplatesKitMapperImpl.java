/*
 * Maps templates kits between entity and DTO by copying id and the three names, and maps lists
 * through toDTO and toEntity. The cycle-avoiding methods first check the shared context for an
 * existing target. Otherwise they create and register one before copying fields, so the same
 * source mapped twice with one context yields one target.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.TicketTemplatesKit;
import q5.dto.TicketTemplatesKitDTO;

@Component
public class TicketTemplatesKitMapperImpl implements TicketTemplatesKitMapper {

    @Override
    public TicketTemplatesKitDTO toDTOCycleAvoiding( TicketTemplatesKit entity, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        // The lookup comes before the null check, so a DTO stored for this entity is returned
        // without copying fields again.
        TicketTemplatesKitDTO ticketTemplatesKitDTO = cycleAvoidingMappingContext.getMappedInstance( entity, TicketTemplatesKitDTO.class );
        if ( ticketTemplatesKitDTO != null ) {
            return ticketTemplatesKitDTO;
        }
        if ( entity == null ) {
            return null;
        }

        ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
        // Stored before the setters run, so a nested mapping that reaches this entity again with
        // the same context returns this instance.
        cycleAvoidingMappingContext.storeMappedInstance( entity, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( entity.getId() );
        ticketTemplatesKitDTO.setNameRu( entity.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( entity.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    @Override
    public List<TicketTemplatesKitDTO> toDTOS( List<TicketTemplatesKit> entities ) {
        // A null list maps to null; otherwise the result has the input's size and order.
        if ( entities == null ) {
            return null;
        }

        List<TicketTemplatesKitDTO> list = new ArrayList<TicketTemplatesKitDTO>( entities.size() );
        for ( TicketTemplatesKit ticketTemplatesKit : entities ) {
            list.add( toDTO( ticketTemplatesKit ) );
        }

        return list;
    }

    @Override
    public List<TicketTemplatesKit> toEntities( List<TicketTemplatesKitDTO> dtos ) {
        // Same as toDTOS in reverse, with one toEntity call per DTO.
        if ( dtos == null ) {
            return null;
        }

        List<TicketTemplatesKit> list = new ArrayList<TicketTemplatesKit>( dtos.size() );
        for ( TicketTemplatesKitDTO ticketTemplatesKitDTO : dtos ) {
            list.add( toEntity( ticketTemplatesKitDTO ) );
        }

        return list;
    }

    @Override
    public TicketTemplatesKit toEntityCycleAvoiding( TicketTemplatesKitDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        TicketTemplatesKit ticketTemplatesKit = cycleAvoidingMappingContext.getMappedInstance( dto, TicketTemplatesKit.class );
        if ( ticketTemplatesKit != null ) {
            return ticketTemplatesKit;
        }
        if ( dto == null ) {
            return null;
        }

        ticketTemplatesKit = new TicketTemplatesKit();
        // Registered before copying, matching the DTO direction.
        cycleAvoidingMappingContext.storeMappedInstance( dto, ticketTemplatesKit );

        ticketTemplatesKit.setId( dto.getId() );
        ticketTemplatesKit.setNameRu( dto.getNameRu() );
        ticketTemplatesKit.setNameEn( dto.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( dto.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }
}
