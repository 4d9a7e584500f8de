/*
 * Declares MapStruct mappings for LoyaltyCardSegmentation beyond the GenericMapper ones. One gives
 * a lightweight DTO without clientSegment and handbooksKit; the others give DTOs that carry the
 * client segment, singly or for a list. LoyaltyCardSegmentationMapperImpl holds the matching
 * implementation.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.LoyaltyCardSegmentation;
import q5.dto.LoyaltyCardSegmentationDTO;

@Mapper
public interface LoyaltyCardSegmentationMapper extends
    GenericMapper<LoyaltyCardSegmentation, LoyaltyCardSegmentationDTO> {

  @Mappings({
      @Mapping(target = "clientSegment", ignore = true),
      @Mapping(target = "handbooksKit", ignore = true)
  })
  @Named("toDTOLightweight")
  LoyaltyCardSegmentationDTO toDTOLightweight(@NonNull LoyaltyCardSegmentation lightCompanyDTO);

  /**
   * Each list element goes through the method named toDTOWithClientSegment, so the list form gets
   * that method's null handling and field choices.
   */
  @IterableMapping(qualifiedByName = "toDTOWithClientSegment")
  List<LoyaltyCardSegmentationDTO> toDTOSWithClientSegment(
      @NonNull List<LoyaltyCardSegmentation> loyaltyCardSegmentations);

  @Mappings({
      @Mapping(target = "clientSegment", qualifiedByName = "toDTOLightweight"),
      @Mapping(target = "handbooksKit", ignore = true)
  })
  @Named("toDTOWithClientSegment")
  LoyaltyCardSegmentationDTO toDTOWithClientSegment(
      @NonNull LoyaltyCardSegmentation loyaltyCardSegmentation);
}
