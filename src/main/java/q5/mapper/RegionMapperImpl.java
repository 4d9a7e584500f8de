/*
 * Implements region mapping as a Spring component, converting regions and their timezones in both
 * directions. The full conversions share a cycle-avoiding context. Each one first asks the context
 * for an object already mapped from the same source; otherwise it creates the target, registers it
 * in the context, and only then copies fields and descends into the timezone. List conversions go
 * element by element through the single-object methods. The lightweight conversion skips both the
 * context and the timezone.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Region;
import q5.domain.Timezone;
import q5.dto.RegionDTO;
import q5.dto.TimezoneDTO;

@Component
public class RegionMapperImpl implements RegionMapper {

    @Override
    public RegionDTO toDTOCycleAvoiding(Region entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Returning the instance already mapped from this entity keeps one target per source
        // within a single context, so repeated or circular references share one object.
        RegionDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, RegionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        // The DTO is registered before its fields are filled, so a nested mapping that leads back
        // to this entity receives this same, still incomplete DTO instead of recursing again.
        cycleAvoidingMappingContext.storeMappedInstance( entity, regionDTO );

        regionDTO.setId( entity.getId() );
        regionDTO.setNameRu( entity.getNameRu() );
        regionDTO.setNameEn( entity.getNameEn() );
        regionDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The timezone is mapped with the same context, so a timezone shared by several regions in
        // one call becomes a single TimezoneDTO.
        regionDTO.setTimezone( timezoneToTimezoneDTO( entity.getTimezone(), cycleAvoidingMappingContext ) );

        return regionDTO;
    }

    @Override
    public List<RegionDTO> toDTOS(List<Region> entities) {
        if ( entities == null ) {
            return null;
        }

        // A null list gives null and an empty list gives an empty list; otherwise the output keeps
        // the input's size and order, with one toDTO call per element.
        List<RegionDTO> list = new ArrayList<RegionDTO>( entities.size() );
        for ( Region region : entities ) {
            list.add( toDTO( region ) );
        }

        return list;
    }

    @Override
    public List<Region> toEntities(List<RegionDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Region> list = new ArrayList<Region>( dtos.size() );
        for ( RegionDTO regionDTO : dtos ) {
            list.add( toEntity( regionDTO ) );
        }

        return list;
    }

    @Override
    public Region toEntityCycleAvoiding(RegionDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Region target = cycleAvoidingMappingContext.getMappedInstance( dto, Region.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        Region region = new Region();

        cycleAvoidingMappingContext.storeMappedInstance( dto, region );

        region.setId( dto.getId() );
        region.setNameRu( dto.getNameRu() );
        region.setNameEn( dto.getNameEn() );
        region.setNameCustomLanguage( dto.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( dto.getTimezone(), cycleAvoidingMappingContext ) );

        return region;
    }

    /**
     * Needs no context because it never descends into the timezone, which stays null in the
     * result.
     */
    @Override
    public RegionDTO toDTOLightweight(Region region) {
        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );

        return regionDTO;
    }

    /**
     * Follows the same look-up, register, then copy order as the region conversions, copying id,
     * code, base and DST shift.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TimezoneDTO target = cycleAvoidingMappingContext.getMappedInstance( timezone, TimezoneDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();

        cycleAvoidingMappingContext.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Timezone target = cycleAvoidingMappingContext.getMappedInstance( timezoneDTO, Timezone.class );
        if ( target != null ) {
            return target;
        }

        if ( timezoneDTO == null ) {
            return null;
        }

        Timezone timezone = new Timezone();

        cycleAvoidingMappingContext.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }
}
