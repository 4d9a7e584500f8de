/*
 * Converts AuthorizationMethod entities to AuthorizationMethodDTO objects and back by copying only
 * the id, nameRu and nameEn. The two context-taking methods first ask CycleAvoidingMappingContext
 * for an object already recorded for the source, and return it if found. Otherwise they create
 * one, record it, then copy the fields. The list methods map each element through toDTO or
 * toEntity, inherited via GenericMapper, in input order.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.AuthorizationMethod;
import q5.dto.AuthorizationMethodDTO;

@Component
public class AuthorizationMethodMapperImpl implements AuthorizationMethodMapper {

    @Override
    public AuthorizationMethodDTO toDTOCycleAvoiding(AuthorizationMethod entity,
                                                     CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The context is queried before entity is checked for null, so a null entity also reaches
        // getMappedInstance; a null result follows only if nothing was recorded.
        AuthorizationMethodDTO mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(entity, AuthorizationMethodDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (entity == null) {
            return null;
        }
        AuthorizationMethodDTO authorizationMethodDTO = new AuthorizationMethodDTO();
        // The new DTO is stored before the three fields are set, so any lookup of this entity in
        // the same context returns this instance.
        cycleAvoidingMappingContext.storeMappedInstance(entity, authorizationMethodDTO);
        authorizationMethodDTO.setId(entity.getId());
        authorizationMethodDTO.setNameRu(entity.getNameRu());
        authorizationMethodDTO.setNameEn(entity.getNameEn());
        return authorizationMethodDTO;
    }

    @Override
    public List<AuthorizationMethodDTO> toDTOS(List<AuthorizationMethod> entities) {
        // A null list yields null and an empty list yields an empty list; each element, null or
        // not, goes to toDTO.
        if (entities == null) {
            return null;
        }
        List<AuthorizationMethodDTO> list = new ArrayList<AuthorizationMethodDTO>(entities.size());
        for (AuthorizationMethod authorizationMethod : entities) {
            list.add(toDTO(authorizationMethod));
        }
        return list;
    }

    @Override
    public List<AuthorizationMethod> toEntities(List<AuthorizationMethodDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<AuthorizationMethod> list = new ArrayList<AuthorizationMethod>(dtos.size());
        // Result size equals dtos.size(), since every element adds exactly one entry, null ones
        // included.
        for (AuthorizationMethodDTO authorizationMethodDTO : dtos) {
            list.add(toEntity(authorizationMethodDTO));
        }
        return list;
    }

    @Override
    public AuthorizationMethod toEntityCycleAvoiding(AuthorizationMethodDTO dto,
                                                     CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // As in the DTO direction, the lookup precedes the null check, and the new entity is
        // recorded before its fields are filled.
        AuthorizationMethod mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(dto, AuthorizationMethod.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (dto == null) {
            return null;
        }
        AuthorizationMethod authorizationMethod = new AuthorizationMethod();
        cycleAvoidingMappingContext.storeMappedInstance(dto, authorizationMethod);
        authorizationMethod.setId(dto.getId());
        authorizationMethod.setNameRu(dto.getNameRu());
        authorizationMethod.setNameEn(dto.getNameEn());
        return authorizationMethod;
    }
}
