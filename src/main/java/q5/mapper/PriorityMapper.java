/*
 * Declares the mapper between Priority and PriorityDTO, with nothing beyond GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.Priority;
import q5.dto.PriorityDTO;

@Mapper
public interface PriorityMapper extends GenericMapper<Priority, PriorityDTO> {
}
