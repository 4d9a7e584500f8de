/*
 * Declares the DeviceType mapper, which adds nothing to GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.DeviceType;
import q5.dto.DeviceTypeDTO;

@Mapper
public interface DeviceTypeMapper extends GenericMapper<DeviceType, DeviceTypeDTO> {
}
