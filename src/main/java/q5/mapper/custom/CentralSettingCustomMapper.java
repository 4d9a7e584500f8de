package q5.mapper.custom;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.dto.CentralSettingDTO;
import q5.dto.CentralSettingValueDTO;
import q5.dto.custom.CentralSettingCustomDTO;

/**
 * Combines a setting and its values into one custom DTO.
 */
@Mapper
public interface CentralSettingCustomMapper {
    /**
     * @param centralSettingDTO       из этого дто нам нужны только id, code, nameRu, nameEn, descriptionRu, descriptionEn
     *                                и type. Мы записываем это в получаемое дто customDTO
     * @param centralSettingValueDTOS список значений сеттинга, записывается в centralSettingValues
     * @return обнимапленный объект
     */
    @Mappings({
            // With two source parameters, each target needs the parameter name as a prefix.
            @Mapping(source = "centralSettingDTO.id", target = "id"),
            @Mapping(source = "centralSettingDTO.code", target = "code"),
            @Mapping(source = "centralSettingDTO.nameRu", target = "nameRu"),
            @Mapping(source = "centralSettingDTO.nameEn", target = "nameEn"),
            @Mapping(source = "centralSettingDTO.descriptionRu", target = "descriptionRu"),
            @Mapping(source = "centralSettingDTO.descriptionEn", target = "descriptionEn"),
            @Mapping(source = "centralSettingDTO.type", target = "type"),
            @Mapping(source = "centralSettingValueDTOS", target = "centralSettingValues")
    })
    @Named("toDTOForCustomDTO")
    CentralSettingCustomDTO toDTOForCustomDTO(@NonNull CentralSettingDTO centralSettingDTO, @NonNull List<CentralSettingValueDTO> centralSettingValueDTOS);
}
