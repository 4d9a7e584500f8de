/*
 * MapStruct mapper declaration for BankCardSegmentation and BankCardSegmentationDTO that adds two
 * reduced DTO forms beside the GenericMapper operations. toDTOLightweight drops both nested
 * objects. toDTOWithClientSegment keeps the client segment and drops the handbooks kit, and
 * toDTOSWithClientSegment applies it to a list.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.BankCardSegmentation;
import q5.dto.BankCardSegmentationDTO;

@Mapper
public interface BankCardSegmentationMapper extends GenericMapper<BankCardSegmentation, BankCardSegmentationDTO> {

    @Named("toDTOLightweight")
    @Mappings({
            // Both nested targets are ignored, so only the plain fields of the segmentation are
            // mapped.
            @Mapping(target = "clientSegment", ignore = true),
            @Mapping(target = "handbooksKit", ignore = true)
    })
    BankCardSegmentationDTO toDTOLightweight(@NonNull BankCardSegmentation bankCardSegmentation);

    @IterableMapping(qualifiedByName = "toDTOWithClientSegment")
    List<BankCardSegmentationDTO> toDTOSWithClientSegment(@NonNull List<BankCardSegmentation> bankCardSegmentations);

    @Named("toDTOWithClientSegment")
    @Mappings({
            // handbooksKit is left out even though clientSegment is mapped.
            @Mapping(target = "clientSegment", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "handbooksKit", ignore = true)
    })
    BankCardSegmentationDTO toDTOWithClientSegment(@NonNull BankCardSegmentation bankCardSegmentation);
}
