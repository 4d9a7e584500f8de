/*
 * Converts NormativeTime objects to NormativeTimeDTO objects and back, walking into the Operation,
 * DispatchingScheme and HandbooksKit they reference. The cycle-aware methods share one
 * CycleAvoidingMappingContext that is passed down the whole call chain. Each of them first asks
 * the context for a target already built from the same source. If there is none, it creates the
 * target, registers it, and only then fills its fields. An Operation holds normative times that
 * point back to it, so this register-before-fill order is what ends the recursion and makes
 * repeated references resolve to one shared target.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;

/**
 * Registered as a Spring component so the implementation can be injected wherever the
 * NormativeTimeMapper type is required.
 */
@Component
public class NormativeTimeMapperImpl implements NormativeTimeMapper {

    @Override
    public NormativeTimeDTO toDTOCycleAvoiding(NormativeTime entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The cache lookup comes first, so a NormativeTime that was already reached earlier in the
        // same traversal returns the same DTO, even if that DTO's fields are still being filled.
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, NormativeTimeDTO.class);
        if (target != null) {
            return target;
        } else if (entity == null) {
            return null;
        } else {
            NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();
            // Registration must come before the operation is mapped. operationToOperationDTO maps
            // the operation's normativeTimes, and if that list contains this entity, the lookup
            // there finds this DTO instead of building a new one. Example: entity N has operation
            // O whose list is [N]. Mapping N stores N, then mapping O stores O, and the list step
            // finds N's DTO and adds it. N's DTO then receives O's DTO, which closes the loop with
            // no infinite recursion.
            cycleAvoidingMappingContext.storeMappedInstance(entity, normativeTimeDTO);
            normativeTimeDTO.setId(entity.getId());
            normativeTimeDTO.setOperation(this.operationToOperationDTO(entity.getOperation(), cycleAvoidingMappingContext));
            normativeTimeDTO.setDispatchingScheme(this.dispatchingSchemeToDispatchingSchemeDTO(entity.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTimeDTO.setNormativeTime(entity.getNormativeTime());
            return normativeTimeDTO;
        }
    }

    @Override
    public List<NormativeTimeDTO> toDTOS(List<NormativeTime> entities) {
        if (entities == null) {
            return null;
        } else {
            // Keeps the order and size of the input, with one toDTO result per element. A null
            // list gives null and an empty list gives an empty list.
            List<NormativeTimeDTO> list = new ArrayList<>(entities.size());

            for (NormativeTime normativeTime : entities) {
                list.add(this.toDTO(normativeTime));
            }

            return list;
        }
    }

    @Override
    public List<NormativeTime> toEntities(List<NormativeTimeDTO> dtos) {
        if (dtos == null) {
            return null;
        } else {
            // Mirrors toDTOS in the entity direction, with one toEntity result per element in the
            // same order.
            List<NormativeTime> list = new ArrayList<>(dtos.size());

            for (NormativeTimeDTO normativeTimeDTO : dtos) {
                list.add(this.toEntity(normativeTimeDTO));
            }

            return list;
        }
    }

    @Override
    public NormativeTime toEntityCycleAvoiding(NormativeTimeDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Mirrors toDTOCycleAvoiding. The DTO is the cache key, so a DTO graph that points back to
        // itself maps to one entity per DTO.
        NormativeTime target = cycleAvoidingMappingContext.getMappedInstance(dto, NormativeTime.class);
        if (target != null) {
            return target;
        } else if (dto == null) {
            return null;
        } else {
            NormativeTime normativeTime = new NormativeTime();
            // Registered before the operation is mapped, so the operation's list of normative time
            // DTOs can resolve back to this entity.
            cycleAvoidingMappingContext.storeMappedInstance(dto, normativeTime);
            normativeTime.setId(dto.getId());
            normativeTime.setOperation(this.operationDTOToOperation(dto.getOperation(), cycleAvoidingMappingContext));
            normativeTime.setDispatchingScheme(this.dispatchingSchemeDTOToDispatchingScheme(dto.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTime.setNormativeTime(dto.getNormativeTime());
            return normativeTime;
        }
    }

    @Override
    public List<NormativeTimeDTO> toDTOSWithoutOperation(List<NormativeTime> normativeTimes) {
        if (normativeTimes == null) {
            return null;
        } else {
            // Each element goes through toDTOWithoutOperation, so none of the resulting DTOs
            // carries an operation.
            List<NormativeTimeDTO> list = new ArrayList<>(normativeTimes.size());

            for (NormativeTime normativeTime : normativeTimes) {
                list.add(this.toDTOWithoutOperation(normativeTime));
            }

            return list;
        }
    }

    @Override
    public NormativeTimeDTO toDTOWithoutOperation(NormativeTime normativeTime) {
        if (normativeTime == null) {
            return null;
        } else {
            NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();
            normativeTimeDTO.setId(normativeTime.getId());
            normativeTimeDTO.setDispatchingScheme(this.dispatchingSchemeToDispatchingSchemeDTO1(normativeTime.getDispatchingScheme()));
            normativeTimeDTO.setNormativeTime(normativeTime.getNormativeTime());
            return normativeTimeDTO;
        }
    }

    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A leaf copy of id and the three names; no references of the kit are followed. It is
        // still registered, so a kit shared by several operations in one traversal maps to one
        // DTO.
        HandbooksKitDTO target = cycleAvoidingMappingContext.getMappedInstance(handbooksKit, HandbooksKitDTO.class);
        if (target != null) {
            return target;
        } else if (handbooksKit == null) {
            return null;
        } else {
            HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKit, handbooksKitDTO);
            handbooksKitDTO.setId(handbooksKit.getId());
            handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
            handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
            handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
            return handbooksKitDTO;
        }
    }

    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A leaf copy of id and two names. Because it is registered, a scheme shared by several
        // normative times in one traversal yields a single DTO.
        DispatchingSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance(dispatchingScheme, DispatchingSchemeDTO.class);
        if (target != null) {
            return target;
        } else if (dispatchingScheme == null) {
            return null;
        } else {
            DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(dispatchingScheme, dispatchingSchemeDTO);
            dispatchingSchemeDTO.setId(dispatchingScheme.getId());
            dispatchingSchemeDTO.setNameRu(dispatchingScheme.getNameRu());
            dispatchingSchemeDTO.setNameEn(dispatchingScheme.getNameEn());
            return dispatchingSchemeDTO;
        }
    }

    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Takes the same steps and uses the same cache as toDTOCycleAvoiding. Whichever of the two
        // meets a given NormativeTime first, the other then returns that DTO.
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance(normativeTime, NormativeTimeDTO.class);
        if (target != null) {
            return target;
        } else if (normativeTime == null) {
            return null;
        } else {
            NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(normativeTime, normativeTimeDTO);
            normativeTimeDTO.setId(normativeTime.getId());
            normativeTimeDTO.setOperation(this.operationToOperationDTO(normativeTime.getOperation(), cycleAvoidingMappingContext));
            normativeTimeDTO.setDispatchingScheme(this.dispatchingSchemeToDispatchingSchemeDTO(normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTimeDTO.setNormativeTime(normativeTime.getNormativeTime());
            return normativeTimeDTO;
        }
    }

    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The source list object itself is the cache key, so the same list reached twice yields
        // the same DTO list.
        List<NormativeTimeDTO> target = cycleAvoidingMappingContext.getMappedInstance(list, List.class);
        if (target != null) {
            return target;
        } else if (list == null) {
            return null;
        } else {
            List<NormativeTimeDTO> list1 = new ArrayList<>(list.size());
            // The new list is registered before its elements are mapped, so a nested path that
            // reaches this list again gets the list still being filled.
            cycleAvoidingMappingContext.storeMappedInstance(list, list1);

            for (NormativeTime normativeTime : list) {
                // Elements that are already in the cache, such as the normative time whose
                // operation is being mapped, are added as their existing DTOs rather than rebuilt.
                list1.add(this.normativeTimeToNormativeTimeDTO(normativeTime, cycleAvoidingMappingContext));
            }

            return list1;
        }
    }

    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance(operation, OperationDTO.class);
        if (target != null) {
            return target;
        } else if (operation == null) {
            return null;
        } else {
            OperationDTO operationDTO = new OperationDTO();
            // Registered before the kit and normative times are mapped, because those are the two
            // branches that can lead back to this operation.
            cycleAvoidingMappingContext.storeMappedInstance(operation, operationDTO);
            operationDTO.setId(operation.getId());
            operationDTO.setNameRu(operation.getNameRu());
            operationDTO.setNameEn(operation.getNameEn());
            operationDTO.setNameCustomLanguage1(operation.getNameCustomLanguage1());
            operationDTO.setNameCustomLanguage2(operation.getNameCustomLanguage2());
            operationDTO.setNameCustomLanguage3(operation.getNameCustomLanguage3());
            operationDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(operation.getHandbooksKit(), cycleAvoidingMappingContext));
            operationDTO.setDisplayNameRu(operation.getDisplayNameRu());
            operationDTO.setDisplayNameEn(operation.getDisplayNameEn());
            operationDTO.setDisplayNameCustomLanguage1(operation.getDisplayNameCustomLanguage1());
            operationDTO.setDisplayNameCustomLanguage2(operation.getDisplayNameCustomLanguage2());
            operationDTO.setDisplayNameCustomLanguage3(operation.getDisplayNameCustomLanguage3());
            operationDTO.setDescriptionRu(operation.getDescriptionRu());
            operationDTO.setDescriptionEn(operation.getDescriptionEn());
            operationDTO.setDescriptionCustomLanguage1(operation.getDescriptionCustomLanguage1());
            operationDTO.setDescriptionCustomLanguage2(operation.getDescriptionCustomLanguage2());
            operationDTO.setDescriptionCustomLanguage3(operation.getDescriptionCustomLanguage3());
            operationDTO.setInfo(operation.getInfo());
            operationDTO.setInfoMessage(operation.getInfoMessage());
            operationDTO.setVisibleInPreRegistration(operation.getVisibleInPreRegistration());
            operationDTO.setPreRegistrationIntervalLength(operation.getPreRegistrationIntervalLength());
            // Mapped last. By then this OperationDTO is in the context, so each element's
            // operation step returns it instead of recursing.
            operationDTO.setNormativeTimes(this.normativeTimeListToNormativeTimeDTOList(operation.getNormativeTimes(), cycleAvoidingMappingContext));
            return operationDTO;
        }
    }

    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = cycleAvoidingMappingContext.getMappedInstance(handbooksKitDTO, HandbooksKit.class);
        if (target != null) {
            return target;
        } else if (handbooksKitDTO == null) {
            return null;
        } else {
            HandbooksKit handbooksKit = new HandbooksKit();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKitDTO, handbooksKit);
            handbooksKit.setId(handbooksKitDTO.getId());
            handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
            handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
            handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());
            return handbooksKit;
        }
    }

    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target = cycleAvoidingMappingContext.getMappedInstance(dispatchingSchemeDTO, DispatchingScheme.class);
        if (target != null) {
            return target;
        } else if (dispatchingSchemeDTO == null) {
            return null;
        } else {
            DispatchingScheme dispatchingScheme = new DispatchingScheme();
            cycleAvoidingMappingContext.storeMappedInstance(dispatchingSchemeDTO, dispatchingScheme);
            dispatchingScheme.setId(dispatchingSchemeDTO.getId());
            dispatchingScheme.setNameRu(dispatchingSchemeDTO.getNameRu());
            dispatchingScheme.setNameEn(dispatchingSchemeDTO.getNameEn());
            return dispatchingScheme;
        }
    }

    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Reverse of normativeTimeToNormativeTimeDTO, keyed on the DTO, and it shares its cache
        // entries with toEntityCycleAvoiding.
        NormativeTime target = cycleAvoidingMappingContext.getMappedInstance(normativeTimeDTO, NormativeTime.class);
        if (target != null) {
            return target;
        } else if (normativeTimeDTO == null) {
            return null;
        } else {
            NormativeTime normativeTime = new NormativeTime();
            cycleAvoidingMappingContext.storeMappedInstance(normativeTimeDTO, normativeTime);
            normativeTime.setId(normativeTimeDTO.getId());
            normativeTime.setOperation(this.operationDTOToOperation(normativeTimeDTO.getOperation(), cycleAvoidingMappingContext));
            normativeTime.setDispatchingScheme(this.dispatchingSchemeDTOToDispatchingScheme(normativeTimeDTO.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTime.setNormativeTime(normativeTimeDTO.getNormativeTime());
            return normativeTime;
        }
    }

    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(List<NormativeTimeDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTime> target = cycleAvoidingMappingContext.getMappedInstance(list, List.class);
        if (target != null) {
            return target;
        } else if (list == null) {
            return null;
        } else {
            List<NormativeTime> list1 = new ArrayList<>(list.size());
            // Registered before the loop, just like the DTO-direction list, so a repeated or
            // self-referencing list resolves to one entity list.
            cycleAvoidingMappingContext.storeMappedInstance(list, list1);

            for (NormativeTimeDTO normativeTimeDTO : list) {
                list1.add(this.normativeTimeDTOToNormativeTime(normativeTimeDTO, cycleAvoidingMappingContext));
            }

            return list1;
        }
    }

    protected Operation operationDTOToOperation(OperationDTO operationDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Operation target = cycleAvoidingMappingContext.getMappedInstance(operationDTO, Operation.class);
        if (target != null) {
            return target;
        } else if (operationDTO == null) {
            return null;
        } else {
            Operation operation = new Operation();
            // Registering first lets the nested normative time DTOs map their operation back to
            // this same entity.
            cycleAvoidingMappingContext.storeMappedInstance(operationDTO, operation);
            operation.setId(operationDTO.getId());
            operation.setNameRu(operationDTO.getNameRu());
            operation.setNameEn(operationDTO.getNameEn());
            operation.setNameCustomLanguage1(operationDTO.getNameCustomLanguage1());
            operation.setNameCustomLanguage2(operationDTO.getNameCustomLanguage2());
            operation.setNameCustomLanguage3(operationDTO.getNameCustomLanguage3());
            operation.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(operationDTO.getHandbooksKit(), cycleAvoidingMappingContext));
            operation.setDisplayNameRu(operationDTO.getDisplayNameRu());
            operation.setDisplayNameEn(operationDTO.getDisplayNameEn());
            operation.setDisplayNameCustomLanguage1(operationDTO.getDisplayNameCustomLanguage1());
            operation.setDisplayNameCustomLanguage2(operationDTO.getDisplayNameCustomLanguage2());
            operation.setDisplayNameCustomLanguage3(operationDTO.getDisplayNameCustomLanguage3());
            operation.setDescriptionRu(operationDTO.getDescriptionRu());
            operation.setDescriptionEn(operationDTO.getDescriptionEn());
            operation.setDescriptionCustomLanguage1(operationDTO.getDescriptionCustomLanguage1());
            operation.setDescriptionCustomLanguage2(operationDTO.getDescriptionCustomLanguage2());
            operation.setDescriptionCustomLanguage3(operationDTO.getDescriptionCustomLanguage3());
            operation.setInfo(operationDTO.getInfo());
            operation.setInfoMessage(operationDTO.getInfoMessage());
            operation.setVisibleInPreRegistration(operationDTO.getVisibleInPreRegistration());
            operation.setPreRegistrationIntervalLength(operationDTO.getPreRegistrationIntervalLength());
            // The list is mapped after the operation is registered, so each element's
            // back-reference resolves to this entity.
            operation.setNormativeTimes(this.normativeTimeDTOListToNormativeTimeList(operationDTO.getNormativeTimes(), cycleAvoidingMappingContext));
            return operation;
        }
    }

    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO1(DispatchingScheme dispatchingScheme) {
        // There is no context here, so every call returns a new DTO. Repeated schemes are not
        // shared.
        if (dispatchingScheme == null) {
            return null;
        } else {
            DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();
            dispatchingSchemeDTO.setId(dispatchingScheme.getId());
            dispatchingSchemeDTO.setNameRu(dispatchingScheme.getNameRu());
            dispatchingSchemeDTO.setNameEn(dispatchingScheme.getNameEn());
            return dispatchingSchemeDTO;
        }
    }
}
