/*
 * Declares the MapStruct mapper for OperationTree and OperationTreeDTO, plus a same-type copy that
 * leaves out handbooksKit.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;

import q5.domain.OperationTree;
import q5.dto.OperationTreeDTO;

@Mapper
public interface OperationTreeMapper extends GenericMapper<OperationTree, OperationTreeDTO> {

    @Mapping(target = "handbooksKit", ignore = true)
    OperationTree toDTOLightweight(@NonNull OperationTree operationTree);

}
