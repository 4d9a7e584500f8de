/*
 * MapStruct mapper declaration pairing AccessGroup with AccessGroupDTO through GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.AccessGroup;
import q5.dto.AccessGroupDTO;

@Mapper
public interface AccessGroupMapper extends GenericMapper<AccessGroup, AccessGroupDTO> {
}
