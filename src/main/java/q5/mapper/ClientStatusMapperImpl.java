/*
 * Converts ClientStatus objects to ClientStatusDTO objects and back, copying id, nameRu, nameEn,
 * descriptionRu, descriptionEn and remoteServicePoint. The single-object conversions go through a
 * CycleAvoidingMappingContext even though a status has no nested objects here. The context is
 * asked first, and a new object is registered before its fields are set. The list conversions call
 * toDTO or toEntity per element and return null for a null list.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.ClientStatus;
import q5.dto.ClientStatusDTO;

@Component
public class ClientStatusMapperImpl implements ClientStatusMapper {

    @Override
    public ClientStatusDTO toDTOCycleAvoiding(ClientStatus entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A status already mapped in this context comes back as the earlier DTO and skips the
        // copy.
        ClientStatusDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, ClientStatusDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        ClientStatusDTO clientStatusDTO = new ClientStatusDTO();

        // Registered before the fields are set, so a later lookup of the same status with this
        // context can return this DTO instead of a new one.
        cycleAvoidingMappingContext.storeMappedInstance( entity, clientStatusDTO );

        clientStatusDTO.setId( entity.getId() );
        clientStatusDTO.setNameRu( entity.getNameRu() );
        clientStatusDTO.setNameEn( entity.getNameEn() );
        clientStatusDTO.setDescriptionRu( entity.getDescriptionRu() );
        clientStatusDTO.setDescriptionEn( entity.getDescriptionEn() );
        clientStatusDTO.setRemoteServicePoint( entity.getRemoteServicePoint() );

        return clientStatusDTO;
    }

    @Override
    public List<ClientStatusDTO> toDTOS(List<ClientStatus> entities) {
        if ( entities == null ) {
            return null;
        }

        // Presized to the input count; an empty list gives an empty list, and order is kept.
        List<ClientStatusDTO> list = new ArrayList<ClientStatusDTO>( entities.size() );
        for ( ClientStatus clientStatus : entities ) {
            list.add( toDTO( clientStatus ) );
        }

        return list;
    }

    @Override
    public List<ClientStatus> toEntities(List<ClientStatusDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<ClientStatus> list = new ArrayList<ClientStatus>( dtos.size() );
        for ( ClientStatusDTO clientStatusDTO : dtos ) {
            list.add( toEntity( clientStatusDTO ) );
        }

        return list;
    }

    @Override
    public ClientStatus toEntityCycleAvoiding(ClientStatusDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The reverse direction follows the same order of lookup, null check, store and copy, and
        // copies the same six values.
        ClientStatus target = cycleAvoidingMappingContext.getMappedInstance( dto, ClientStatus.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        ClientStatus clientStatus = new ClientStatus();

        cycleAvoidingMappingContext.storeMappedInstance( dto, clientStatus );

        clientStatus.setId( dto.getId() );
        clientStatus.setNameRu( dto.getNameRu() );
        clientStatus.setNameEn( dto.getNameEn() );
        clientStatus.setDescriptionRu( dto.getDescriptionRu() );
        clientStatus.setDescriptionEn( dto.getDescriptionEn() );
        clientStatus.setRemoteServicePoint( dto.getRemoteServicePoint() );

        return clientStatus;
    }
}
