/*
 * MapStruct mapper for CareScheme and CareSchemeDTO, adding a reduced toDTOLightweight beside the
 * GenericMapper operations.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.CareScheme;
import q5.dto.CareSchemeDTO;

@Mapper
public interface CareSchemeMapper extends GenericMapper<CareScheme, CareSchemeDTO> {

    @Named("toDTOLightweight")
    @Mappings({
            // Both kit references are skipped, so the lightweight DTO leaves handbooksKit and
            // ticketTemplatesKit unset.
            @Mapping(target = "handbooksKit", ignore = true),
            @Mapping(target = "ticketTemplatesKit", ignore = true)
    })
    CareSchemeDTO toDTOLightweight(@NonNull CareScheme careScheme);
}
