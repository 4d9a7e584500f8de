/*
 * Converts AdminStatus entities to AdminStatusDTO objects and back. It copies the id, the two
 * names, the two descriptions and remoteServicePoint field by field. Context-taking methods reuse
 * whatever CycleAvoidingMappingContext already holds for the source, or else build and record a
 * new object. List methods map element by element through toDTO and toEntity from GenericMapper.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.AdminStatus;
import q5.dto.AdminStatusDTO;

@Component
public class AdminStatusMapperImpl implements AdminStatusMapper {

    @Override
    public AdminStatusDTO toDTOCycleAvoiding(AdminStatus entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The context is asked first, even when entity is null; only when it returns nothing does
        // the null check turn a null entity into a null result.
        AdminStatusDTO mappedInstance = cycleAvoidingMappingContext.getMappedInstance(entity, AdminStatusDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (entity == null) {
            return null;
        }
        AdminStatusDTO adminStatusDTO = new AdminStatusDTO();
        // Recording the DTO before copying fields lets a repeated lookup of the same entity within
        // this context return this instance.
        cycleAvoidingMappingContext.storeMappedInstance(entity, adminStatusDTO);
        adminStatusDTO.setId(entity.getId());
        adminStatusDTO.setNameRu(entity.getNameRu());
        adminStatusDTO.setNameEn(entity.getNameEn());
        adminStatusDTO.setDescriptionRu(entity.getDescriptionRu());
        adminStatusDTO.setDescriptionEn(entity.getDescriptionEn());
        // remoteServicePoint is copied by reference, with no conversion, and is the only field
        // here beyond the shared id, name and description set.
        adminStatusDTO.setRemoteServicePoint(entity.getRemoteServicePoint());
        return adminStatusDTO;
    }

    @Override
    public List<AdminStatusDTO> toDTOS(List<AdminStatus> entities) {
        // A null list yields null and an empty list yields an empty list. Otherwise the result has
        // the same size and order, with null elements passed straight to toDTO.
        if (entities == null) {
            return null;
        }
        List<AdminStatusDTO> list = new ArrayList<AdminStatusDTO>(entities.size());
        for (AdminStatus adminStatus : entities) {
            list.add(toDTO(adminStatus));
        }
        return list;
    }

    @Override
    public List<AdminStatus> toEntities(List<AdminStatusDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<AdminStatus> list = new ArrayList<AdminStatus>(dtos.size());
        for (AdminStatusDTO adminStatusDTO : dtos) {
            list.add(toEntity(adminStatusDTO));
        }
        return list;
    }

    @Override
    public AdminStatus toEntityCycleAvoiding(AdminStatusDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The reverse direction follows the same order: look up, then null check, then create,
        // record and copy the same six fields.
        AdminStatus mappedInstance = cycleAvoidingMappingContext.getMappedInstance(dto, AdminStatus.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (dto == null) {
            return null;
        }
        AdminStatus adminStatus = new AdminStatus();
        cycleAvoidingMappingContext.storeMappedInstance(dto, adminStatus);
        adminStatus.setId(dto.getId());
        adminStatus.setNameRu(dto.getNameRu());
        adminStatus.setNameEn(dto.getNameEn());
        adminStatus.setDescriptionRu(dto.getDescriptionRu());
        adminStatus.setDescriptionEn(dto.getDescriptionEn());
        adminStatus.setRemoteServicePoint(dto.getRemoteServicePoint());
        return adminStatus;
    }
}
