/*
 * Binds GenericMapper to WayOfQueuing and its DTO, adding no mappings.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.WayOfQueuing;
import q5.dto.WayOfQueuingDTO;

@Mapper
public interface WayOfQueuingMapper extends GenericMapper<WayOfQueuing, WayOfQueuingDTO> {
}
