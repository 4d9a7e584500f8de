/*
 * MapStruct mapper for Language, adding nothing beyond the GenericMapper methods.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.Language;
import q5.dto.LanguageDTO;

@Mapper
public interface LanguageMapper extends GenericMapper<Language, LanguageDTO> {
}
