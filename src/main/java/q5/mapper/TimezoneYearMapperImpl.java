/*
 * Maps timezone years between entity and DTO by copying id, year, winter and summer and converting
 * the nested time zone through protected helpers; lists are mapped through toDTO and toEntity. The
 * cycle-avoiding methods and the helpers share one context. Each returns a target already stored
 * for its source, or else creates one, registers it, then copies fields.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Timezone;
import q5.domain.TimezoneYear;
import q5.dto.TimezoneDTO;
import q5.dto.TimezoneYearDTO;

@Component
public class TimezoneYearMapperImpl implements TimezoneYearMapper {

    @Override
    public TimezoneYearDTO toDTOCycleAvoiding( TimezoneYear entity, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        // A DTO stored for this entity is returned at once, before the null check.
        TimezoneYearDTO timezoneYearDTO = cycleAvoidingMappingContext.getMappedInstance( entity, TimezoneYearDTO.class );
        if ( timezoneYearDTO != null ) {
            return timezoneYearDTO;
        }
        if ( entity == null ) {
            return null;
        }

        timezoneYearDTO = new TimezoneYearDTO();
        // Stored before the time zone is mapped, so a path back to this year in the same context
        // finds this instance.
        cycleAvoidingMappingContext.storeMappedInstance( entity, timezoneYearDTO );

        timezoneYearDTO.setId( entity.getId() );
        // For example, take two years of the same zone mapped with one context. The first call
        // stores a TimezoneDTO for the zone, the second finds it, and both year DTOs hold that one
        // object.
        timezoneYearDTO.setTimezone( timezoneToTimezoneDTO( entity.getTimezone(), cycleAvoidingMappingContext ) );
        timezoneYearDTO.setYear( entity.getYear() );
        timezoneYearDTO.setWinter( entity.getWinter() );
        timezoneYearDTO.setSummer( entity.getSummer() );

        return timezoneYearDTO;
    }

    @Override
    public List<TimezoneYearDTO> toDTOS( List<TimezoneYear> entities ) {
        // A null list gives null; otherwise each element goes through toDTO, in order.
        if ( entities == null ) {
            return null;
        }

        List<TimezoneYearDTO> list = new ArrayList<TimezoneYearDTO>( entities.size() );
        for ( TimezoneYear timezoneYear : entities ) {
            list.add( toDTO( timezoneYear ) );
        }

        return list;
    }

    @Override
    public List<TimezoneYear> toEntities( List<TimezoneYearDTO> dtos ) {
        // A null list gives null; otherwise each DTO goes through toEntity, in order.
        if ( dtos == null ) {
            return null;
        }

        List<TimezoneYear> list = new ArrayList<TimezoneYear>( dtos.size() );
        for ( TimezoneYearDTO timezoneYearDTO : dtos ) {
            list.add( toEntity( timezoneYearDTO ) );
        }

        return list;
    }

    @Override
    public TimezoneYear toEntityCycleAvoiding( TimezoneYearDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        TimezoneYear timezoneYear = cycleAvoidingMappingContext.getMappedInstance( dto, TimezoneYear.class );
        if ( timezoneYear != null ) {
            return timezoneYear;
        }
        if ( dto == null ) {
            return null;
        }

        timezoneYear = new TimezoneYear();
        cycleAvoidingMappingContext.storeMappedInstance( dto, timezoneYear );

        timezoneYear.setId( dto.getId() );
        // The time zone entity is built by the helper with the same context as the year.
        timezoneYear.setTimezone( timezoneDTOToTimezone( dto.getTimezone(), cycleAvoidingMappingContext ) );
        timezoneYear.setYear( dto.getYear() );
        timezoneYear.setWinter( dto.getWinter() );
        timezoneYear.setSummer( dto.getSummer() );

        return timezoneYear;
    }

    /**
     * Copies the same four fields as TimezoneMapperImpl does, so both copies must change together
     * when Timezone gains or loses fields.
     */
    protected TimezoneDTO timezoneToTimezoneDTO( Timezone timezone, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        TimezoneDTO timezoneDTO = cycleAvoidingMappingContext.getMappedInstance( timezone, TimezoneDTO.class );
        if ( timezoneDTO != null ) {
            return timezoneDTO;
        }
        if ( timezone == null ) {
            return null;
        }

        timezoneDTO = new TimezoneDTO();
        cycleAvoidingMappingContext.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Reverse of the helper above: reuses a Timezone stored for this DTO, or registers a new one
     * before copying.
     */
    protected Timezone timezoneDTOToTimezone( TimezoneDTO timezoneDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext ) {
        Timezone timezone = cycleAvoidingMappingContext.getMappedInstance( timezoneDTO, Timezone.class );
        if ( timezone != null ) {
            return timezone;
        }
        if ( timezoneDTO == null ) {
            return null;
        }

        timezone = new Timezone();
        cycleAvoidingMappingContext.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }
}
