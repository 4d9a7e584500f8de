package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.mapstruct.Context;
import org.mapstruct.IterableMapping;
import org.mapstruct.Named;

import q5.domain.AbstractEntity;
import q5.dto.AbstractDTO;

public interface GenericMapper<E extends AbstractEntity, D extends AbstractDTO> {

    /**
     * Сконвертировать entity в DTO.
     *
     * @param entity entity для конвертации
     * @return DTO
     */
    @Named("toDTO")
    @NotNull
    default D toDTO(@NonNull E entity){
        // Creates a fresh context on each call, so repeated objects are shared only within this
        // one mapping. To share instances across several calls, call toDTOCycleAvoiding with one
        // context.
        return toDTOCycleAvoiding(entity, new CycleAvoidingMappingContext());
    }

    /**
     * Сконвертировать entity в DTO.
     *
     * <p> Предотвращает бесконечную рекурсию при обработке зацикленных структур.
     *
     * @param entity entity для конвертации
     * @param context контекст для отслеживания уже смапленых итемов
     * @return DTO
     */
    @Named("toDTOCycleAvoiding")
    @NotNull D toDTOCycleAvoiding(@NonNull E entity, @NonNull @Context CycleAvoidingMappingContext context);

    /**
     * Сконвертировать список entity в список DTO.
     *
     * @param entities список entity для конвертации
     * @return список DTO
     */
    @IterableMapping(qualifiedByName = "toDTO")
    @Named("toDTOS")
    @NotNull List<D> toDTOS(@NonNull List<E> entities);

    /**
     * Сконвертировать список DTO в список entity.
     *
     * @param dtos список DTO для конвертации
     * @return список entity
     */

    @IterableMapping(qualifiedByName = "toEntity")
    @Named("toEntities")
    @NotNull List<E> toEntities(@NonNull List<D> dtos);

    /**
     * Сконвертировать DTO в entity.
     *
     * @param dto DTO для конвертации
     * @return entity
     */

    @Named("toEntity")
    @NotNull
    default E toEntity(@NonNull D dto){
        // As with toDTO, each call starts with an empty context.
        return toEntityCycleAvoiding(dto, new CycleAvoidingMappingContext());
    }

    /**
     * Сконвертировать DTO в entity.
     *
     * <p> Предотвращает бесконечную рекурсию при обработке зацикленных структур.
     *
     * @param dto DTO для конвертации
     * @param context контекст для отслеживания уже смапленых итемов
     * @return entity
     */
    @Named("toEntityCycleAvoiding")
    @NotNull
    E toEntityCycleAvoiding(@NonNull D dto, @NonNull @Context CycleAvoidingMappingContext context);
}
