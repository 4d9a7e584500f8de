package q5.mapper.custom;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.dto.CentralSettingValueDTO;
import q5.dto.ClientStatusDTO;

/**
 * Builds client statuses from central setting values.
 */
@Mapper
public interface ClientStatusCustomMapper {

    /**
     * @param centralSettingValueDTOS - это то, что нам нужно из центральных настроек.
     *                                но мы берем только id, valueRu и valueEn.
     * @return обнимапленный объект
     */
    @IterableMapping(qualifiedByName = "toDTO")
    List<ClientStatusDTO> toDTOS(@NonNull List<CentralSettingValueDTO> centralSettingValueDTOS);

    /**
     * @param centralSettingValueDTO - это то, что нам нужно из центральных настроек.
     *                               но мы берем только id, valueRu и valueEn.
     * @return обнимапленный объект
     */
    @Mappings({
            // Targets with no listed source would be matched by name.
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "valueRu", target = "nameRu"),
            @Mapping(source = "valueEn", target = "nameEn"),
            @Mapping(source = "valueRu", target = "descriptionRu"),
            @Mapping(source = "valueEn", target = "descriptionEn")
    })
    @Named("toDTO")
    ClientStatusDTO toDTO(@NonNull CentralSettingValueDTO centralSettingValueDTO);

}
