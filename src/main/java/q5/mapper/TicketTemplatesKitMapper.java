/*
 * MapStruct mapper for templates kits, declaring nothing beyond GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.TicketTemplatesKit;
import q5.dto.TicketTemplatesKitDTO;

@Mapper
public interface TicketTemplatesKitMapper extends GenericMapper<TicketTemplatesKit, TicketTemplatesKitDTO>{
}
