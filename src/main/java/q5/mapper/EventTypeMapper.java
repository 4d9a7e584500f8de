/*
 * Declares EventType–EventTypeDTO mapping on the shared generic conversion contract.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.EventType;
import q5.dto.EventTypeDTO;

@Mapper
public interface EventTypeMapper extends GenericMapper<EventType, EventTypeDTO> {}
