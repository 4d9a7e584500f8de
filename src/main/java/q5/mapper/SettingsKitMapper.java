/*
 * Declares the mapper between SettingsKit and SettingsKitDTO, with every operation taken from
 * GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.SettingsKit;
import q5.dto.SettingsKitDTO;

@Mapper
public interface SettingsKitMapper extends GenericMapper<SettingsKit, SettingsKitDTO> {}
