/*
 * Adds MapStruct methods to GenericMapper for NormativeTime that build DTOs with operation left
 * unmapped, either one at a time or for a list.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.NormativeTime;
import q5.dto.NormativeTimeDTO;

@Mapper
public interface NormativeTimeMapper extends GenericMapper<NormativeTime, NormativeTimeDTO> {

	/**
	 * Each element is converted by the method named toDTOWithoutOperation.
	 */
	@IterableMapping(qualifiedByName = "toDTOWithoutOperation")
	@Named("toDTOSWithoutOperation")
	List<NormativeTimeDTO> toDTOSWithoutOperation(@NonNull List<NormativeTime> normativeTimes);

	@Mapping(target = "operation", ignore = true)
	@Named("toDTOWithoutOperation")
	NormativeTimeDTO toDTOWithoutOperation(@NonNull NormativeTime normativeTime);
}
