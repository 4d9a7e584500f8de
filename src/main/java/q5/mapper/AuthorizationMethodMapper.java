/*
 * MapStruct mapper declaration pairing AuthorizationMethod with AuthorizationMethodDTO via
 * GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.AuthorizationMethod;
import q5.dto.AuthorizationMethodDTO;

@Mapper
public interface AuthorizationMethodMapper extends GenericMapper<AuthorizationMethod, AuthorizationMethodDTO> {
}
