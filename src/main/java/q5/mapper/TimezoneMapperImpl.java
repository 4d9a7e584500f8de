/*
 * Maps time zones between entity and DTO by copying id, code, base and dstShift, and maps lists
 * through toDTO and toEntity. Both cycle-avoiding methods reuse a target the context already
 * holds, and otherwise register a new one before copying.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Timezone;
import q5.dto.TimezoneDTO;

@Component
public class TimezoneMapperImpl implements TimezoneMapper {

    @Override
    public TimezoneDTO toDTOCycleAvoiding( Timezone entity, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        // Checked before the null test, so a DTO stored earlier for this entity comes back
        // unchanged.
        TimezoneDTO timezoneDTO = cycleAvoidingMappingContext.getMappedInstance( entity, TimezoneDTO.class );
        if ( timezoneDTO != null ) {
            return timezoneDTO;
        }
        if ( entity == null ) {
            return null;
        }

        timezoneDTO = new TimezoneDTO();
        // Stored before the fields are set, so a repeat of this entity in the same context
        // resolves to this DTO.
        cycleAvoidingMappingContext.storeMappedInstance( entity, timezoneDTO );

        timezoneDTO.setId( entity.getId() );
        timezoneDTO.setCode( entity.getCode() );
        timezoneDTO.setBase( entity.getBase() );
        timezoneDTO.setDstShift( entity.getDstShift() );

        return timezoneDTO;
    }

    @Override
    public List<TimezoneDTO> toDTOS( List<Timezone> entities ) {
        // Null input gives null; otherwise the result holds one toDTO result per element, in
        // order.
        if ( entities == null ) {
            return null;
        }

        List<TimezoneDTO> list = new ArrayList<TimezoneDTO>( entities.size() );
        for ( Timezone timezone : entities ) {
            list.add( toDTO( timezone ) );
        }

        return list;
    }

    @Override
    public List<Timezone> toEntities( List<TimezoneDTO> dtos ) {
        // Null input gives null; otherwise the result holds one toEntity result per DTO, in order.
        if ( dtos == null ) {
            return null;
        }

        List<Timezone> list = new ArrayList<Timezone>( dtos.size() );
        for ( TimezoneDTO timezoneDTO : dtos ) {
            list.add( toEntity( timezoneDTO ) );
        }

        return list;
    }

    @Override
    public Timezone toEntityCycleAvoiding( TimezoneDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        Timezone timezone = cycleAvoidingMappingContext.getMappedInstance( dto, Timezone.class );
        if ( timezone != null ) {
            return timezone;
        }
        if ( dto == null ) {
            return null;
        }

        timezone = new Timezone();
        // Registered before copying, as in the DTO direction.
        cycleAvoidingMappingContext.storeMappedInstance( dto, timezone );

        timezone.setId( dto.getId() );
        timezone.setCode( dto.getCode() );
        timezone.setBase( dto.getBase() );
        timezone.setDstShift( dto.getDstShift() );

        return timezone;
    }
}
