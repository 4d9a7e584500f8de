/*
 * Combines a setting's descriptive fields and its list of values into one CentralSettingCustomDTO.
 */
package q5.mapper.custom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.dto.CentralSettingDTO;
import q5.dto.CentralSettingValueDTO;
import q5.dto.custom.CentralSettingCustomDTO;

@Component
public class CentralSettingCustomMapperImpl implements CentralSettingCustomMapper {

  @Override
  public CentralSettingCustomDTO toDTOForCustomDTO(CentralSettingDTO centralSettingDTO, List<CentralSettingValueDTO> centralSettingValueDTOS) {
    // Returns null only when both inputs are null; if just one is null the DTO is still built and
    // that input's fields stay unset.
    if (centralSettingDTO == null && centralSettingValueDTOS == null) {
      return null;
    } else {
      CentralSettingCustomDTO centralSettingCustomDTO = new CentralSettingCustomDTO();
      if (centralSettingDTO != null) {
        centralSettingCustomDTO.setNameRu(centralSettingDTO.getNameRu());
        centralSettingCustomDTO.setDescriptionEn(centralSettingDTO.getDescriptionEn());
        centralSettingCustomDTO.setCode(centralSettingDTO.getCode());
        centralSettingCustomDTO.setId(centralSettingDTO.getId());
        centralSettingCustomDTO.setNameEn(centralSettingDTO.getNameEn());
        centralSettingCustomDTO.setDescriptionRu(centralSettingDTO.getDescriptionRu());
        centralSettingCustomDTO.setType(centralSettingDTO.getType());
      }

      if (centralSettingValueDTOS != null) {
        List<CentralSettingValueDTO> list = centralSettingValueDTOS;
        if (list != null) {
          // The list is copied into a new ArrayList that holds the same element objects, so later
          // adds or removes on the caller's list leave the DTO unchanged, while edits to an
          // element are seen through both.
          centralSettingCustomDTO.setCentralSettingValues(new ArrayList<>(list));
        }
      }

      return centralSettingCustomDTO;
    }
  }
}
