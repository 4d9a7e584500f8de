/*
 * Converts City objects to CityDTO objects and back, together with the Region and Timezone each
 * city points to. It also offers a lightweight variant that copies only a city's id and names. The
 * full conversions pass one CycleAvoidingMappingContext down the chain City, Region, Timezone. At
 * each step the context is asked for an existing target first, and any new target is stored there
 * before its nested fields are filled. The list methods keep order and size and return null for a
 * null list.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.City;
import q5.domain.Region;
import q5.domain.Timezone;
import q5.dto.CityDTO;
import q5.dto.RegionDTO;
import q5.dto.TimezoneDTO;

@Component
public class CityMapperImpl implements CityMapper {

    @Override
    public CityDTO toDTOCycleAvoiding(City entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The context is consulted before the null check, so a city already mapped in this context
        // returns its earlier DTO and none of the setters below run again.
        CityDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, CityDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();

        // Stored before the fields and the region are copied, so a lookup of this same City
        // through the context while the region is being mapped can be handed this partly filled
        // DTO instead of a new one.
        cycleAvoidingMappingContext.storeMappedInstance( entity, cityDTO );

        cityDTO.setId( entity.getId() );
        cityDTO.setNameRu( entity.getNameRu() );
        cityDTO.setNameEn( entity.getNameEn() );
        cityDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The region, and through it the timezone, are mapped with the same context, so several
        // cities that share a region and are visited with one context can end up with one
        // RegionDTO.
        cityDTO.setRegion( regionToRegionDTO( entity.getRegion(), cycleAvoidingMappingContext ) );

        return cityDTO;
    }

    @Override
    public List<CityDTO> toDTOS(List<City> entities) {
        // A null list gives null, while an empty list gives a new empty list.
        if ( entities == null ) {
            return null;
        }

        // Presized to the input count, with one output entry per input entry in the same order.
        List<CityDTO> list = new ArrayList<CityDTO>( entities.size() );
        for ( City city : entities ) {
            list.add( toDTO( city ) );
        }

        return list;
    }

    @Override
    public List<City> toEntities(List<CityDTO> dtos) {
        // Mirror of toDTOS in the entity direction: null gives null, and each DTO goes through
        // toEntity in order.
        if ( dtos == null ) {
            return null;
        }

        List<City> list = new ArrayList<City>( dtos.size() );
        for ( CityDTO cityDTO : dtos ) {
            list.add( toEntity( cityDTO ) );
        }

        return list;
    }

    @Override
    public City toEntityCycleAvoiding(CityDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // As in the DTO direction, a CityDTO already mapped in this context returns the City built
        // for it and skips the setters.
        City target = cycleAvoidingMappingContext.getMappedInstance( dto, City.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        City city = new City();

        // Registered before setRegion runs, so the region chain mapped below with the same context
        // can find this City for this DTO.
        cycleAvoidingMappingContext.storeMappedInstance( dto, city );

        city.setId( dto.getId() );
        city.setNameRu( dto.getNameRu() );
        city.setNameEn( dto.getNameEn() );
        city.setNameCustomLanguage( dto.getNameCustomLanguage() );
        city.setRegion( regionDTOToRegion( dto.getRegion(), cycleAvoidingMappingContext ) );

        return city;
    }

    @Override
    public CityDTO toDTOLightweight(City city) {
        // Returns null for a null city; otherwise copies only id and the three names, leaving the
        // region unset and using no context at all.
        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();

        cityDTO.setId( city.getId() );
        cityDTO.setNameRu( city.getNameRu() );
        cityDTO.setNameEn( city.getNameEn() );
        cityDTO.setNameCustomLanguage( city.getNameCustomLanguage() );

        return cityDTO;
    }

    @Override
    public List<CityDTO> toDTOSLightweight(List<City> cities) {
        if ( cities == null ) {
            return null;
        }

        // Worked case: [cityA, null] gives [dtoA, null], because toDTOLightweight maps a null
        // element to null instead of dropping it.
        List<CityDTO> list = new ArrayList<CityDTO>( cities.size() );
        for ( City city : cities ) {
            list.add( toDTOLightweight( city ) );
        }

        return list;
    }

    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Same lookup, store and copy order as the City methods; a timezone has no nested objects,
        // so only id, code, base and dstShift are copied.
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

    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RegionDTO target = cycleAvoidingMappingContext.getMappedInstance( region, RegionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        cycleAvoidingMappingContext.storeMappedInstance( region, regionDTO );

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );
        // The timezone is converted last with the shared context, so regions that reference the
        // same timezone within one context can share one TimezoneDTO.
        regionDTO.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), cycleAvoidingMappingContext ) );

        return regionDTO;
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

    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Entity-direction twin of regionToRegionDTO: lookup, null check, store, then copy the
        // names and convert the nested timezone with the same context.
        Region target = cycleAvoidingMappingContext.getMappedInstance( regionDTO, Region.class );
        if ( target != null ) {
            return target;
        }

        if ( regionDTO == null ) {
            return null;
        }

        Region region = new Region();

        cycleAvoidingMappingContext.storeMappedInstance( regionDTO, region );

        region.setId( regionDTO.getId() );
        region.setNameRu( regionDTO.getNameRu() );
        region.setNameEn( regionDTO.getNameEn() );
        region.setNameCustomLanguage( regionDTO.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( regionDTO.getTimezone(), cycleAvoidingMappingContext ) );

        return region;
    }
}
