/*
 * Turns setting values into ClientStatusDTOs, one for each value, using each localized value as
 * both name and description.
 */
package q5.mapper.custom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.dto.CentralSettingValueDTO;
import q5.dto.ClientStatusDTO;

@Component
public class ClientStatusCustomMapperImpl implements ClientStatusCustomMapper {

    @Override
    public List<ClientStatusDTO> toDTOS(List<CentralSettingValueDTO> centralSettingValueDTOS) {
        if (centralSettingValueDTOS == null) {
            return null;
        } else {
            // Null input gives null, and every element, null ones included, goes through toDTO, so
            // a null element becomes a null entry.
            List<ClientStatusDTO> list = new ArrayList<>(centralSettingValueDTOS.size());
            for (CentralSettingValueDTO centralSettingValueDTO : centralSettingValueDTOS) {
                list.add(this.toDTO(centralSettingValueDTO));
            }

            return list;
        }
    }

    @Override
    public ClientStatusDTO toDTO(CentralSettingValueDTO centralSettingValueDTO) {
        if (centralSettingValueDTO == null) {
            return null;
        } else {
            ClientStatusDTO clientStatusDTO = new ClientStatusDTO();
            // Each localized value fills two fields: valueRu "A" and valueEn "B" give nameRu and
            // descriptionRu "A", and nameEn and descriptionEn "B".
            clientStatusDTO.setNameRu(centralSettingValueDTO.getValueRu());
            clientStatusDTO.setDescriptionEn(centralSettingValueDTO.getValueEn());
            clientStatusDTO.setId(centralSettingValueDTO.getId());
            clientStatusDTO.setNameEn(centralSettingValueDTO.getValueEn());
            clientStatusDTO.setDescriptionRu(centralSettingValueDTO.getValueRu());
            return clientStatusDTO;
        }
    }
}
