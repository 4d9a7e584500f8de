/*
 * Declares Group–GroupDTO conversion on the generic contract, plus lightweight single and list
 * variants that leave the handbooks kit out.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.Group;
import q5.dto.GroupDTO;

@Mapper
public interface GroupMapper extends GenericMapper<Group, GroupDTO> {
    @Mapping(target = "handbooksKit", ignore = true)
    @Named("toDTOLightweight")
    GroupDTO toDTOLightweight(@NonNull Group entity);

    /**
     * The list variant applies toDTOLightweight to each element.
     */
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<GroupDTO> toDTOSLightweight(@NonNull List<Group> entity);

}
