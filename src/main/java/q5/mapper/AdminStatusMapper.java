/*
 * MapStruct mapper declaration pairing AdminStatus with AdminStatusDTO through GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.AdminStatus;
import q5.dto.AdminStatusDTO;

@Mapper
public interface AdminStatusMapper extends GenericMapper<AdminStatus, AdminStatusDTO> {
}
