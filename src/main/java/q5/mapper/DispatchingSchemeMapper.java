/*
 * Declares the DispatchingScheme mapper, which adds nothing to GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.DispatchingScheme;
import q5.dto.DispatchingSchemeDTO;

@Mapper
public interface DispatchingSchemeMapper extends GenericMapper<DispatchingScheme, DispatchingSchemeDTO> {
}
