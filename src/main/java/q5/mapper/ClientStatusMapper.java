/*
 * Maps ClientStatus to ClientStatusDTO using only the conversions inherited from GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.ClientStatus;
import q5.dto.ClientStatusDTO;

@Mapper
public interface ClientStatusMapper extends GenericMapper<ClientStatus, ClientStatusDTO> {
}
