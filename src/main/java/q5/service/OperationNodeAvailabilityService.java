/*
 * Manages which operation nodes are available to which client segment under each dispatching
 * scheme. The default method attaches an enabled availability to every node of the segment's
 * operation tree for each dispatching scheme, then saves the nodes. Lookups read availabilities by
 * node, or check the pre-registration flag of the kit's non-editable segment under the scheme
 * returned by find1Green.
 */
package q5.service;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.ClientSegment;
import q5.domain.OperationNodeAvailability;
import q5.dto.ClientSegmentDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.mapper.OperationNodeAvailabilityMapper;
import q5.repository.ClientSegmentRepository;
import q5.repository.OperationNodeAvailabilityRepository;

/**
 * Сервис, отвечающий за работу с сущностью {@link OperationNodeAvailability}.
 */
@Service
@RequiredArgsConstructor
public class OperationNodeAvailabilityService
        extends GenericService<OperationNodeAvailability, OperationNodeAvailabilityDTO, OperationNodeAvailabilityMapper, OperationNodeAvailabilityRepository> {

    private final DispatchingSchemeService dispatchingSchemeService;

    private final OperationNodeService operationNodeService;

    private final ClientSegmentRepository clientSegmentRepository;

    /**
     * Принимает в себя клиентский сегмент, для каждой схемы распределения клиентов
     * создаёт доступности операционных узлов и сохраняет узлы в БД.
     */
    public void createDefaultOperationNodeAvailabilities(ClientSegmentDTO clientSegmentDTO) {

        // Nodes of the operation tree that belongs to the segment's handbooks kit.
        List<OperationNodeDTO> operationNodeDTOS = this.operationNodeService.findByOperationTreeHandbooksKitId(
                clientSegmentDTO.getHandbooksKit().getId());

        // One availability per node per scheme, with both flags true: 5 nodes and 3 schemes add 15
        // availabilities.
        dispatchingSchemeService
                .findAll()
                .forEach(d -> {
                    operationNodeDTOS.stream().forEach(on -> on.addOperationNodeAvailability(
                            new OperationNodeAvailabilityDTO(clientSegmentDTO,
                                                             on,
                                                             d,
                                                             true, true)
                    ));
                });
        // Nothing reaches the database before this loop; each node is saved together with the
        // availabilities just added to it.
        operationNodeDTOS.forEach(operationNodeService::save);
    }

    public List<OperationNodeAvailabilityDTO> findByOperationNodeId(@NonNull Long operationNodeId) {
        return mapper.toDTOS(repository.findByOperationNodeId(operationNodeId));
    }

    public Boolean isActiveByPreRegistration(@NonNull Long operationNodeId, @NonNull Long handbookKitId) {
        // Optional.get throws NoSuchElementException if the kit has no non-editable segment.
        ClientSegment clientSegment = clientSegmentRepository
                .findByHandbooksKitIdAndEditableFalse(handbookKitId).get();
        Optional<OperationNodeAvailability> ona = repository
                .findOperationNodeAvailability(clientSegment.getId(),
                                               dispatchingSchemeService.find1Green().getId(),
                                               operationNodeId);
        if (ona.isPresent()) {
            return ona.get().getActive();
        }
        // No availability row for this segment, scheme and node counts as inactive.
        return false;
    }

}
