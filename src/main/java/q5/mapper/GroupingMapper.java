/*
 * Declares a MapStruct mapper from Grouping to GroupingDTO on top of the generic methods it
 * inherits. Its lightweight conversion sends the nested care scheme, operation and group
 * qualification through methods named toDTOLightweight, including those in OperationMapper.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Grouping;
import q5.dto.GroupingDTO;

@Mapper(uses = {
        OperationMapper.class,
})
public interface GroupingMapper extends GenericMapper<Grouping, GroupingDTO> {

    @Mappings({
            @Mapping(target = "careScheme", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "groupQualification", qualifiedByName = "toDTOLightweight"),
    })
    @Named("toDTOLightweightAndUniqueConstraint")
    GroupingDTO toDTOLightweightAndUniqueConstraint(@NonNull Grouping grouping);

    // Converts each element with toDTOLightweightAndUniqueConstraint, which this qualifier can
    // select because that method carries the matching @Named.
    @IterableMapping(qualifiedByName = {"toDTOLightweightAndUniqueConstraint"})
    List<GroupingDTO> toDTOSListLightweight(@NonNull List<Grouping> list);

}
