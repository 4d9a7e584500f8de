/*
 * Adds two ClientSegment conversions to GenericMapper: a registrar view published under the
 * qualifier name toDTOForTicketKiosk, and a lightweight view without handbooksKit, which also has
 * a list form.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.BeanMapping;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.ClientSegment;
import q5.dto.ClientSegmentDTO;

@Mapper
public interface ClientSegmentMapper extends GenericMapper<ClientSegment, ClientSegmentDTO> {

    /**
     * Copies only the six listed targets, so editable stays unset while handbooksKit is included.
     */
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "nameRu"),
            @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage"),
            @Mapping(target = "byDefault"),
            @Mapping(target = "handbooksKit"),
    })
    @Named("toDTOForTicketKiosk")
    ClientSegmentDTO toDTOForRegistrar(@NonNull ClientSegment clientSegment);

    @Mapping(target = "handbooksKit", ignore = true)
    @Named("toDTOLightweight")
    ClientSegmentDTO toDTOLightweight(@NonNull ClientSegment clientSegment);

    /**
     * Each element goes through toDTOLightweight, so no item in the result carries a handbooksKit.
     */
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<ClientSegmentDTO> toDTOSLightweight(@NonNull List<ClientSegment> clientSegments);
}
