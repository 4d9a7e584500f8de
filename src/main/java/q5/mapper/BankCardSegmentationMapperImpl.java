/*
 * Converts BankCardSegmentation entities to DTOs and back, together with their nested HandbooksKit
 * and ClientSegment; a ClientSegment also holds its own HandbooksKit. The full conversions thread
 * one CycleAvoidingMappingContext through every nested helper. Each helper looks up its source
 * first, and records a new object before mapping that object's children, so repeated objects can
 * be served from the context. The reduced conversions take no context: toDTOLightweight copies
 * only id, startNumber and endNumber, while toDTOWithClientSegment adds a client segment built by
 * the context-free helpers ending in 1. List methods map element by element and keep order.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.BankCardSegmentation;
import q5.domain.ClientSegment;
import q5.domain.HandbooksKit;
import q5.dto.BankCardSegmentationDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.HandbooksKitDTO;

@Component
public class BankCardSegmentationMapperImpl implements BankCardSegmentationMapper {

    @Override
    public BankCardSegmentationDTO toDTOCycleAvoiding(BankCardSegmentation entity,
                                                      CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check, so a null entity is also passed to the context;
        // null is returned only if nothing was recorded.
        BankCardSegmentationDTO mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(entity, BankCardSegmentationDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (entity == null) {
            return null;
        }
        BankCardSegmentationDTO bankCardSegmentationDTO = new BankCardSegmentationDTO();
        // The DTO is stored before the nested handbooksKit and clientSegment are mapped, so a
        // lookup of this segmentation during those calls, in the same context, gets this instance.
        cycleAvoidingMappingContext.storeMappedInstance(entity, bankCardSegmentationDTO);
        bankCardSegmentationDTO.setId(entity.getId());
        bankCardSegmentationDTO.setStartNumber(entity.getStartNumber());
        // Passing the same context lets handbooksKitToHandbooksKitDTO record the kit DTO it builds
        // here for later lookups in this call.
        bankCardSegmentationDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(entity.getHandbooksKit(),
                cycleAvoidingMappingContext));
        bankCardSegmentationDTO.setEndNumber(entity.getEndNumber());
        // The client segment's own kit is mapped through the same context. If that kit is the
        // object already mapped above, the lookup can return the stored kit DTO instead of
        // building a new one.
        bankCardSegmentationDTO.setClientSegment(clientSegmentToClientSegmentDTO(entity.getClientSegment(),
                cycleAvoidingMappingContext));
        return bankCardSegmentationDTO;
    }

    @Override
    public List<BankCardSegmentationDTO> toDTOS(List<BankCardSegmentation> entities) {
        // A null list yields null and an empty list yields an empty list; otherwise each element
        // goes through the inherited toDTO in order.
        if (entities == null) {
            return null;
        }
        List<BankCardSegmentationDTO> list = new ArrayList<BankCardSegmentationDTO>(entities.size());
        for (BankCardSegmentation bankCardSegmentation : entities) {
            list.add(toDTO(bankCardSegmentation));
        }
        return list;
    }

    @Override
    public List<BankCardSegmentation> toEntities(List<BankCardSegmentationDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<BankCardSegmentation> list = new ArrayList<BankCardSegmentation>(dtos.size());
        // Mirrors toDTOS, with each element passed to the inherited toEntity.
        for (BankCardSegmentationDTO bankCardSegmentationDTO : dtos) {
            list.add(toEntity(bankCardSegmentationDTO));
        }
        return list;
    }

    @Override
    public BankCardSegmentation toEntityCycleAvoiding(BankCardSegmentationDTO dto,
                                                      CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The DTO-to-entity path uses the same order: look up, null check, create, record, then
        // copy fields and map nested kit and segment with the shared context.
        BankCardSegmentation mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(dto, BankCardSegmentation.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (dto == null) {
            return null;
        }
        BankCardSegmentation bankCardSegmentation = new BankCardSegmentation();
        cycleAvoidingMappingContext.storeMappedInstance(dto, bankCardSegmentation);
        bankCardSegmentation.setId(dto.getId());
        bankCardSegmentation.setStartNumber(dto.getStartNumber());
        bankCardSegmentation.setHandbooksKit(handbooksKitDTOToHandbooksKit(dto.getHandbooksKit(),
                cycleAvoidingMappingContext));
        bankCardSegmentation.setEndNumber(dto.getEndNumber());
        bankCardSegmentation.setClientSegment(clientSegmentDTOToClientSegment(dto.getClientSegment(),
                cycleAvoidingMappingContext));
        return bankCardSegmentation;
    }

    @Override
    public BankCardSegmentationDTO toDTOLightweight(BankCardSegmentation bankCardSegmentation) {
        if (bankCardSegmentation == null) {
            return null;
        }
        BankCardSegmentationDTO bankCardSegmentationDTO = new BankCardSegmentationDTO();
        bankCardSegmentationDTO.setId(bankCardSegmentation.getId());
        bankCardSegmentationDTO.setStartNumber(bankCardSegmentation.getStartNumber());
        bankCardSegmentationDTO.setEndNumber(bankCardSegmentation.getEndNumber());
        return bankCardSegmentationDTO;
    }

    @Override
    public List<BankCardSegmentationDTO> toDTOSWithClientSegment(List<BankCardSegmentation> bankCardSegmentations) {
        if (bankCardSegmentations == null) {
            return null;
        }
        List<BankCardSegmentationDTO> list = new ArrayList<BankCardSegmentationDTO>(bankCardSegmentations.size());
        for (BankCardSegmentation bankCardSegmentation : bankCardSegmentations) {
            list.add(toDTOWithClientSegment(bankCardSegmentation));
        }
        return list;
    }

    @Override
    public BankCardSegmentationDTO toDTOWithClientSegment(BankCardSegmentation bankCardSegmentation) {
        if (bankCardSegmentation == null) {
            return null;
        }
        BankCardSegmentationDTO bankCardSegmentationDTO = new BankCardSegmentationDTO();
        bankCardSegmentationDTO.setId(bankCardSegmentation.getId());
        bankCardSegmentationDTO.setStartNumber(bankCardSegmentation.getStartNumber());
        bankCardSegmentationDTO.setEndNumber(bankCardSegmentation.getEndNumber());
        bankCardSegmentationDTO.setClientSegment(clientSegmentToClientSegmentDTO1(bankCardSegmentation.getClientSegment()));
        return bankCardSegmentationDTO;
    }

    /**
     * The kit has no nested objects, so after the lookup and recording step it only copies id, the
     * two names and nameCustomLanguage.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit,
                                                            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(handbooksKit, HandbooksKitDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (handbooksKit == null) {
            return null;
        }
        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        cycleAvoidingMappingContext.storeMappedInstance(handbooksKit, handbooksKitDTO);
        handbooksKitDTO.setId(handbooksKit.getId());
        handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
        handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
        handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
        return handbooksKitDTO;
    }

    /**
     * Copies all client segment fields, including byDefault and editable. Its kit goes through the
     * same context, so a kit already stored in this call is reused.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment,
                                                               CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegmentDTO mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(clientSegment, ClientSegmentDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (clientSegment == null) {
            return null;
        }
        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();
        cycleAvoidingMappingContext.storeMappedInstance(clientSegment, clientSegmentDTO);
        clientSegmentDTO.setId(clientSegment.getId());
        clientSegmentDTO.setNameRu(clientSegment.getNameRu());
        clientSegmentDTO.setNameEn(clientSegment.getNameEn());
        clientSegmentDTO.setNameCustomLanguage(clientSegment.getNameCustomLanguage());
        clientSegmentDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(clientSegment.getHandbooksKit(),
                cycleAvoidingMappingContext));
        clientSegmentDTO.setByDefault(clientSegment.getByDefault());
        clientSegmentDTO.setEditable(clientSegment.getEditable());
        return clientSegmentDTO;
    }

    /**
     * Entity-side counterpart of handbooksKitToHandbooksKitDTO, using the same lookup, recording
     * and four-field copy.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO,
                                                         CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(handbooksKitDTO, HandbooksKit.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (handbooksKitDTO == null) {
            return null;
        }
        HandbooksKit handbooksKit = new HandbooksKit();
        cycleAvoidingMappingContext.storeMappedInstance(handbooksKitDTO, handbooksKit);
        handbooksKit.setId(handbooksKitDTO.getId());
        handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
        handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
        handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());
        return handbooksKit;
    }

    /**
     * Rebuilds a ClientSegment from its DTO and maps its nested kit through the shared context,
     * after recording the new segment.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO,
                                                            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegment mappedInstance =
                cycleAvoidingMappingContext.getMappedInstance(clientSegmentDTO, ClientSegment.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (clientSegmentDTO == null) {
            return null;
        }
        ClientSegment clientSegment = new ClientSegment();
        cycleAvoidingMappingContext.storeMappedInstance(clientSegmentDTO, clientSegment);
        clientSegment.setId(clientSegmentDTO.getId());
        clientSegment.setNameRu(clientSegmentDTO.getNameRu());
        clientSegment.setNameEn(clientSegmentDTO.getNameEn());
        clientSegment.setNameCustomLanguage(clientSegmentDTO.getNameCustomLanguage());
        clientSegment.setHandbooksKit(handbooksKitDTOToHandbooksKit(clientSegmentDTO.getHandbooksKit(),
                cycleAvoidingMappingContext));
        clientSegment.setByDefault(clientSegmentDTO.getByDefault());
        clientSegment.setEditable(clientSegmentDTO.getEditable());
        return clientSegment;
    }

    /**
     * Context-free copy of a kit. Each call creates a new DTO, so the same kit reached twice
     * yields two separate DTO objects.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit handbooksKit) {
        if (handbooksKit == null) {
            return null;
        }
        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        handbooksKitDTO.setId(handbooksKit.getId());
        handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
        handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
        handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
        return handbooksKitDTO;
    }

    /**
     * Used in this class only by toDTOWithClientSegment. It copies every client segment field and
     * builds the nested kit through handbooksKitToHandbooksKitDTO1, with no context or reuse.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO1(ClientSegment clientSegment) {
        if (clientSegment == null) {
            return null;
        }
        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();
        clientSegmentDTO.setId(clientSegment.getId());
        clientSegmentDTO.setNameRu(clientSegment.getNameRu());
        clientSegmentDTO.setNameEn(clientSegment.getNameEn());
        clientSegmentDTO.setNameCustomLanguage(clientSegment.getNameCustomLanguage());
        clientSegmentDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO1(clientSegment.getHandbooksKit()));
        clientSegmentDTO.setByDefault(clientSegment.getByDefault());
        clientSegmentDTO.setEditable(clientSegment.getEditable());
        return clientSegmentDTO;
    }
}
