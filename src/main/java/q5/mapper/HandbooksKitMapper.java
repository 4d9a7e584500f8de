/*
 * MapStruct mapper for HandbooksKit whose only methods come from GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.HandbooksKit;
import q5.dto.HandbooksKitDTO;

@Mapper
public interface HandbooksKitMapper extends GenericMapper<HandbooksKit, HandbooksKitDTO>{
}
