/*
 * Declares the TicketTemplate mapper based on GenericMapper, adding a lightweight DTO conversion.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

import q5.domain.TicketTemplate;
import q5.dto.TicketTemplateDTO;

@Mapper
public interface TicketTemplateMapper extends GenericMapper<TicketTemplate, TicketTemplateDTO> {

	/**
	 * Leaves ticketTemplatesKit unset in the lightweight DTO; other properties are mapped by name.
	 */
	@Mapping(target = "ticketTemplatesKit", ignore = true)
	TicketTemplateDTO toDTOLightweight(@NonNull TicketTemplate ticketTemplate);
}
