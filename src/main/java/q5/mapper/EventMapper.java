/*
 * Declares the Event mapper, which adds nothing to GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.Event;
import q5.dto.EventDTO;

@Mapper
public interface EventMapper extends GenericMapper<Event, EventDTO> {
}
