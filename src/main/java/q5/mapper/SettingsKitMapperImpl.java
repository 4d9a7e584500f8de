/*
 * Converts SettingsKit entities to SettingsKitDTOs and back by copying the id, the three names and
 * the apply date-time. No nested mapped objects are involved, so the CycleAvoidingMappingContext
 * is only asked for an earlier result and then given the new one. The list methods map each
 * element through toDTO or toEntity in order.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.SettingsKit;
import q5.dto.SettingsKitDTO;

@Component
public class SettingsKitMapperImpl implements SettingsKitMapper {

	/**
	 * A result already recorded in the context for this entity is returned as is. Otherwise a null
	 * entity gives null, and a new DTO is recorded before its fields are copied.
	 */
	@Override
	public SettingsKitDTO toDTOCycleAvoiding(SettingsKit entity, CycleAvoidingMappingContext context) {
		SettingsKitDTO mapped = context.getMappedInstance( entity, SettingsKitDTO.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( entity == null ) {
			return null;
		}
		SettingsKitDTO settingsKitDTO = new SettingsKitDTO();
		// The DTO is recorded before the copy, following the same order as the other mappers, so
		// any lookup of this entity within the same context gets this object.
		context.storeMappedInstance( entity, settingsKitDTO );
		settingsKitDTO.setId( entity.getId() );
		settingsKitDTO.setNameRu( entity.getNameRu() );
		settingsKitDTO.setNameEn( entity.getNameEn() );
		settingsKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
		settingsKitDTO.setApplyDateTime( entity.getApplyDateTime() );
		return settingsKitDTO;
	}

	/**
	 * A null list gives null, and an empty list gives an empty ArrayList; element order is kept.
	 */
	@Override
	public List<SettingsKitDTO> toDTOS(List<SettingsKit> entities) {
		if ( entities == null ) {
			return null;
		}
		List<SettingsKitDTO> list = new ArrayList<>( entities.size() );
		for ( SettingsKit settingsKit : entities ) {
			list.add( toDTO( settingsKit ) );
		}
		return list;
	}

	/**
	 * Null gives null; otherwise each DTO goes through toEntity in order.
	 */
	@Override
	public List<SettingsKit> toEntities(List<SettingsKitDTO> dtos) {
		if ( dtos == null ) {
			return null;
		}
		List<SettingsKit> list = new ArrayList<>( dtos.size() );
		for ( SettingsKitDTO settingsKitDTO : dtos ) {
			list.add( toEntity( settingsKitDTO ) );
		}
		return list;
	}

	/**
	 * Mirrors toDTOCycleAvoiding in the other direction, recording the new entity under the source
	 * DTO before the fields are copied.
	 */
	@Override
	public SettingsKit toEntityCycleAvoiding(SettingsKitDTO dto, CycleAvoidingMappingContext context) {
		SettingsKit mapped = context.getMappedInstance( dto, SettingsKit.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( dto == null ) {
			return null;
		}
		SettingsKit settingsKit = new SettingsKit();
		context.storeMappedInstance( dto, settingsKit );
		settingsKit.setId( dto.getId() );
		settingsKit.setNameRu( dto.getNameRu() );
		settingsKit.setNameEn( dto.getNameEn() );
		settingsKit.setNameCustomLanguage( dto.getNameCustomLanguage() );
		settingsKit.setApplyDateTime( dto.getApplyDateTime() );
		return settingsKit;
	}
}
