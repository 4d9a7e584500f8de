/*
 * Adds to the generic Workplace mapper a lightweight projection that leaves department and devices
 * unset, and a list overload that applies it to each element.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Workplace;
import q5.dto.WorkplaceDTO;

@Mapper
public interface WorkplaceMapper extends GenericMapper<Workplace, WorkplaceDTO> {

	@Mappings({
			@Mapping(target = "department", ignore = true),
			@Mapping(target = "devices", ignore = true)
	})
	@Named("toDTOLightweight")
	WorkplaceDTO toDTOLightweight(@NonNull Workplace workplace);

	/**
	 * The qualifier selects the single-element toDTOLightweight for each item.
	 */
	@IterableMapping(qualifiedByName = "toDTOLightweight")
	List<WorkplaceDTO> toDTOLightweight(@NonNull List<Workplace> workplaces);
}
