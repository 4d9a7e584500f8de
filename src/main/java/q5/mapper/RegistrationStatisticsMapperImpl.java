/*
 * Converts RegistrationStatistics objects, and the graph they reach through the operation node,
 * way of queuing, operation, schedule and their references, between domain entities and DTOs in
 * both directions. Methods that take a CycleAvoidingMappingContext look each source up in it
 * first, and register a new target before filling its fields. A source met again within one call,
 * including on a back-reference loop, therefore yields the same target instead of recursing. The
 * context-free helpers build fresh objects on every call and back toEntity and toEntities. The
 * registrar and lightweight DTO methods hand the operation node to the injected node mapper.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.ClientSegment;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.RegistrationStatistics;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.WayOfQueuing;
import q5.dto.ClientSegmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.RegistrationStatisticsDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.WayOfQueuingDTO;

/**
 * Spring registers this class as a bean. Apart from the injected node mapper it keeps no fields,
 * so all per-call tracking lives in the context argument or in locals. A context is never created
 * here, only received from the caller.
 */
@Component
public class RegistrationStatisticsMapperImpl implements RegistrationStatisticsMapper {

    /**
     * Injected by Spring through the field. Only toDTOForRegistrar and toDTOLightweight use it, to
     * convert the operation node; every other path maps nodes with this class's own helpers.
     */
    @Autowired
    private OperationNodeMapper operationNodeMapper;

    /**
     * Maps one entity to a DTO and shares the caller's context with every nested helper, so the
     * whole graph reached from this entity is converted with one identity table. Calling it twice
     * with the same context and entity returns the same DTO object the second time, even if the
     * first call is still filling it.
     */
    @Override
    public RegistrationStatisticsDTO toDTOCycleAvoiding(RegistrationStatistics entity,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check, so a null entity is still handed to the context.
        // Only when the context gives nothing back does the null test decide the result.
        RegistrationStatisticsDTO registrationStatisticsDTO = cycleAvoidingMappingContext
                .getMappedInstance(entity, RegistrationStatisticsDTO.class);
        if (registrationStatisticsDTO != null) {
            return registrationStatisticsDTO;
        } else if (entity == null) {
            return null;
        } else {
            registrationStatisticsDTO = new RegistrationStatisticsDTO();
            // The DTO is registered before any field is copied. A later lookup of this entity in
            // the same context returns this object, whether or not its fields are complete yet.
            cycleAvoidingMappingContext.storeMappedInstance(entity, registrationStatisticsDTO);
            registrationStatisticsDTO.setId(entity.getId());
            // The node is mapped through the context-tracking helper, which pulls in the node's
            // operation, tree, parent chain, schedule and availabilities. All of them share this
            // context, so an availability pointing back at this node receives the node DTO built
            // inside that helper.
            registrationStatisticsDTO.setOperationNode(this
                    .operationNodeToOperationNodeDTO(entity.getOperationNode(), cycleAvoidingMappingContext));
            // Way of queuing is a small leaf mapped with the same context, so objects sharing one
            // way-of-queuing instance in this call end up sharing one DTO.
            registrationStatisticsDTO.setWayOfQueuing(this.wayOfQueuingToWayOfQueuingDTO(
                    entity.getWayOfQueuing(), cycleAvoidingMappingContext));
            registrationStatisticsDTO.setForPreRegistration(entity.getForPreRegistration());
            registrationStatisticsDTO.setLastRegistrationDateTime(entity
                    .getLastRegistrationDateTime());
            // A null count skips the setter, so the DTO keeps whatever its constructor left in
            // that field. Otherwise the entity's value is turned into an int with intValue()
            // before it is stored.
            if (entity.getRegistrationsPerDayCount() != null) {
                registrationStatisticsDTO.setRegistrationsPerDayCount(entity
                        .getRegistrationsPerDayCount().intValue());
            }

            return registrationStatisticsDTO;
        }
    }

    /**
     * Converts a list element by element, keeping order and size. A null list gives null and an
     * empty list gives a new empty list. Null elements are passed to toDTO as they are rather than
     * skipped.
     */
    @Override
    public List<RegistrationStatisticsDTO> toDTOS(List<RegistrationStatistics> entities) {
        if (entities == null) {
            return null;
        } else {
            // Presizing to the input size avoids regrowth while adding. The result is a new
            // ArrayList, so later changes to it leave the input list alone.
            List<RegistrationStatisticsDTO> list = new ArrayList<>(entities.size());
            Iterator<RegistrationStatistics> iterator = entities.iterator();

            while (iterator.hasNext()) {
                RegistrationStatistics registrationStatistics = iterator.next();
                list.add(this.toDTO(registrationStatistics));
            }

            return list;
        }
    }

    /**
     * Reverse of toDTOCycleAvoiding: builds an entity from a DTO with the caller's context. Nodes,
     * operations, schedules and other referenced objects met more than once in the DTO graph come
     * out as single shared entity objects, and back-references resolve to the object already being
     * built.
     */
    @Override
    public RegistrationStatistics toEntityCycleAvoiding(RegistrationStatisticsDTO dto,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // As in the DTO direction, the context is consulted before the null check. A hit returns
        // the stored entity unchanged, even if the DTO has been edited since it was registered.
        RegistrationStatistics registrationStatistics = cycleAvoidingMappingContext
                .getMappedInstance(dto, RegistrationStatistics.class);
        if (registrationStatistics != null) {
            return registrationStatistics;
        } else if (dto == null) {
            return null;
        } else {
            registrationStatistics = new RegistrationStatistics();
            // Registered ahead of the field copies for the same reason as in the DTO direction.
            // Nested mapping that revisits this DTO in the same context gets this entity, not a
            // copy.
            cycleAvoidingMappingContext.storeMappedInstance(dto, registrationStatistics);
            registrationStatistics.setId(dto.getId());
            registrationStatistics.setOperationNode(this.operationNodeDTOToOperationNode(
                    dto.getOperationNode(), cycleAvoidingMappingContext));
            registrationStatistics.setWayOfQueuing(this.wayOfQueuingDTOToWayOfQueuing(
                    dto.getWayOfQueuing(), cycleAvoidingMappingContext));
            registrationStatistics.setForPreRegistration(dto.getForPreRegistration());
            registrationStatistics.setLastRegistrationDateTime(dto.getLastRegistrationDateTime());
            // A null count leaves the entity's field untouched. Otherwise longValue() converts the
            // DTO's number before it is stored; this is the counterpart of the intValue() used
            // when building DTOs.
            if (dto.getRegistrationsPerDayCount() != null) {
                registrationStatistics.setRegistrationsPerDayCount(dto.getRegistrationsPerDayCount()
                        .longValue());
            }

            return registrationStatistics;
        }
    }

    /**
     * Builds a DTO without any context, so nothing is shared or cached between nested objects and
     * each call returns new objects. The node comes from the injected node mapper's registrar
     * method instead of this class's node helper, which is the only difference from
     * toDTOLightweight.
     */
    @Override
    public RegistrationStatisticsDTO toDTOForRegistrar(RegistrationStatistics registrationStatistics) {
        if (registrationStatistics == null) {
            return null;
        } else {
            RegistrationStatisticsDTO registrationStatisticsDTO = new RegistrationStatisticsDTO();

            registrationStatisticsDTO.setId(registrationStatistics.getId());
            // Delegated to the node mapper. What that method includes in the node DTO is decided
            // there, not by the helpers in this class.
            registrationStatisticsDTO.setOperationNode(operationNodeMapper
                    .toDTOForRegistrarWithoutOperationNodesAvailabilities(registrationStatistics.getOperationNode()));
            // No context is available here, so the context-free variant is used. It always creates
            // a fresh DTO holding the id and the two names.
            registrationStatisticsDTO.setWayOfQueuing(this.wayOfQueuingToWayOfQueuingDTOWithoutContext(registrationStatistics.getWayOfQueuing()));
            registrationStatisticsDTO.setForPreRegistration(registrationStatistics.getForPreRegistration());
            registrationStatisticsDTO.setLastRegistrationDateTime(registrationStatistics.getLastRegistrationDateTime());
            // Same null guard and intValue() conversion as the context-tracking path, so both
            // paths produce the same count for the same entity.
            if (registrationStatistics.getRegistrationsPerDayCount() != null) {
                registrationStatisticsDTO.setRegistrationsPerDayCount(registrationStatistics.getRegistrationsPerDayCount().intValue());
            }

            return registrationStatisticsDTO;
        }
    }

    /**
     * Same steps as toDTOForRegistrar, except that the node is converted by the node mapper's
     * lightweight method. The result is therefore only as deep as that method makes the node.
     */
    @Override
    public RegistrationStatisticsDTO toDTOLightweight(RegistrationStatistics registrationStatistics) {
        if (registrationStatistics == null) {
            return null;
        } else {
            RegistrationStatisticsDTO registrationStatisticsDTO = new RegistrationStatisticsDTO();

            registrationStatisticsDTO.setId(registrationStatistics.getId());
            registrationStatisticsDTO.setOperationNode(this.operationNodeMapper.toDTOLightweight(registrationStatistics.getOperationNode()));
            registrationStatisticsDTO.setWayOfQueuing(this.wayOfQueuingToWayOfQueuingDTOWithoutContext(registrationStatistics.getWayOfQueuing()));
            registrationStatisticsDTO.setForPreRegistration(registrationStatistics.getForPreRegistration());
            registrationStatisticsDTO.setLastRegistrationDateTime(registrationStatistics.getLastRegistrationDateTime());
            if (registrationStatistics.getRegistrationsPerDayCount() != null) {
                registrationStatisticsDTO.setRegistrationsPerDayCount(registrationStatistics.getRegistrationsPerDayCount().intValue());
            }

            return registrationStatisticsDTO;
        }
    }

    /**
     * Lightweight counterpart of toDTOS. Each element goes through toDTOLightweight on its own, so
     * no context is shared across elements.
     */
    @Override
    public List<RegistrationStatisticsDTO> toDTOSLightWeight(
            List<RegistrationStatistics> registrationStatisticsList) {

        if (registrationStatisticsList == null) {
            return null;
        }
        // Order and size follow the input. Null elements become null entries because
        // toDTOLightweight returns null for them.
        List<RegistrationStatisticsDTO> dtos = new ArrayList<>(registrationStatisticsList.size());
        Iterator<RegistrationStatistics> iterator = registrationStatisticsList.iterator();

        while (iterator.hasNext()) {
            RegistrationStatistics registrationStatistics = iterator.next();
            dtos.add(this.toDTOLightweight(registrationStatistics));
        }

        return dtos;
    }

    /**
     * Converts each DTO with toEntity, so every element is mapped on its own without a context. A
     * null list gives null, and null elements become null entries.
     */
    @Override
    public List<RegistrationStatistics> toEntities(
            List<RegistrationStatisticsDTO> registrationStatisticsDTOS) {
        if (registrationStatisticsDTOS == null) {
            return null;
        } else {
            List<RegistrationStatistics> list = new ArrayList<>(registrationStatisticsDTOS.size());
            Iterator<RegistrationStatisticsDTO> iterator = registrationStatisticsDTOS.iterator();

            while (iterator.hasNext()) {
                RegistrationStatisticsDTO registrationStatisticsDTO = iterator.next();
                list.add(this.toEntity(registrationStatisticsDTO));
            }

            return list;
        }
    }

    /**
     * Builds an entity without a context and uses the context-free helpers throughout. The result
     * never holds references to objects built by an earlier call.
     */
    @Override
    public RegistrationStatistics toEntity(
            RegistrationStatisticsDTO registrationStatisticsDTO) {

        if (registrationStatisticsDTO == null) {
            return null;
        }
        RegistrationStatistics registrationStatistics = new RegistrationStatistics();

        registrationStatistics.setId(registrationStatisticsDTO.getId());
        // A node reached here and again through its parent is built twice, as separate
        // OperationNode objects.
        registrationStatistics.setOperationNode(this.operationNodeDTOToOperationNodeWithoutContext(registrationStatisticsDTO.getOperationNode()));
        // Way of queuing is copied as a new entity carrying the id and both names.
        registrationStatistics.setWayOfQueuing(this.wayOfQueuingDTOToWayOfQueuingWithoutContext(registrationStatisticsDTO.getWayOfQueuing()));
        registrationStatistics.setForPreRegistration(registrationStatisticsDTO.getForPreRegistration());
        registrationStatistics.setLastRegistrationDateTime(registrationStatisticsDTO.getLastRegistrationDateTime());
        // Same null guard and longValue() conversion as toEntityCycleAvoiding.
        if (registrationStatisticsDTO.getRegistrationsPerDayCount() != null) {
            registrationStatistics.setRegistrationsPerDayCount(registrationStatisticsDTO.getRegistrationsPerDayCount().longValue());
        }

        return registrationStatistics;
    }

    /**
     * Leaf helper: a kit has no references to follow, but it is still registered. An operation, a
     * tree and a client segment pointing to the same kit in one call therefore all receive one
     * shared kit DTO.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO handbooksKitDTO = cycleAvoidingMappingContext.getMappedInstance(handbooksKit,
                HandbooksKitDTO.class);
        if (handbooksKitDTO != null) {
            return handbooksKitDTO;
        } else if (handbooksKit == null) {
            return null;
        } else {
            handbooksKitDTO = new HandbooksKitDTO();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKit, handbooksKitDTO);
            handbooksKitDTO.setId(handbooksKit.getId());
            handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
            handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
            handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
            return handbooksKitDTO;
        }
    }

    /**
     * Leaf helper for dispatching schemes. It is registered like the others, so a normative time
     * and an availability that share a scheme in one call share its DTO.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(
            DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO dispatchingSchemeDTO = cycleAvoidingMappingContext.getMappedInstance(
                dispatchingScheme, DispatchingSchemeDTO.class);
        if (dispatchingSchemeDTO != null) {
            return dispatchingSchemeDTO;
        } else if (dispatchingScheme == null) {
            return null;
        } else {
            dispatchingSchemeDTO = new DispatchingSchemeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(dispatchingScheme, dispatchingSchemeDTO);
            dispatchingSchemeDTO.setId(dispatchingScheme.getId());
            dispatchingSchemeDTO.setNameRu(dispatchingScheme.getNameRu());
            dispatchingSchemeDTO.setNameEn(dispatchingScheme.getNameEn());
            return dispatchingSchemeDTO;
        }
    }

    /**
     * Maps a normative time together with its operation and dispatching scheme. The operation
     * reference can form a loop: operation O lists normative time T, and T points back to O.
     * Traced, operationToOperationDTO(O) registers OD, maps O's list and reaches T, creating TD.
     * It then calls operationToOperationDTO(O) again, which finds OD and returns it, so
     * TD.operation is OD and the recursion stops.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTimeDTO normativeTimeDTO = cycleAvoidingMappingContext.getMappedInstance(normativeTime,
                NormativeTimeDTO.class);
        if (normativeTimeDTO != null) {
            return normativeTimeDTO;
        } else if (normativeTime == null) {
            return null;
        } else {
            normativeTimeDTO = new NormativeTimeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(normativeTime, normativeTimeDTO);
            normativeTimeDTO.setId(normativeTime.getId());
            normativeTimeDTO.setOperation(this.operationToOperationDTO(normativeTime.getOperation(), cycleAvoidingMappingContext));
            normativeTimeDTO.setDispatchingScheme(this.dispatchingSchemeToDispatchingSchemeDTO(
                    normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTimeDTO.setNormativeTime(normativeTime.getNormativeTime());
            return normativeTimeDTO;
        }
    }

    /**
     * Maps a list of normative times. The whole list is itself registered in the context, so the
     * same list object met twice in one call maps to one DTO list.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(
            List<NormativeTime> normativeTimeList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The key class is the raw List type, so a match returns whatever list was stored for that
        // source list and is used as a list of normative time DTOs.
        List<NormativeTimeDTO> normativeTimeDTO = cycleAvoidingMappingContext.getMappedInstance(normativeTimeList, List.class);
        if (normativeTimeDTO != null) {
            return normativeTimeDTO;
        } else if (normativeTimeList == null) {
            return null;
        } else {
            normativeTimeDTO = new ArrayList<NormativeTimeDTO>(normativeTimeList.size());
            // The empty target list is registered before any element is converted. A re-entry
            // during the loop gets this same list, still being filled, rather than a second copy.
            cycleAvoidingMappingContext.storeMappedInstance(normativeTimeList, normativeTimeDTO);

            NormativeTime normativeTime;
            // The for header runs the add in its update clause, after the body has read the next
            // element. Each pass therefore fetches one element and then appends its DTO, and an
            // empty input skips both and returns the empty list.
            for (Iterator<NormativeTime> iterator = normativeTimeList.iterator(); iterator.hasNext(); normativeTimeDTO
                    .add(this.normativeTimeToNormativeTimeDTO(normativeTime, cycleAvoidingMappingContext))) {
                normativeTime = iterator.next();
            }

            return normativeTimeDTO;
        }
    }

    /**
     * Copies an operation's names, display names, descriptions, info fields, pre-registration flag
     * and interval length, then follows its handbooks kit and its normative times with the shared
     * context.
     */
    protected OperationDTO operationToOperationDTO(Operation operation,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO operationDTO = cycleAvoidingMappingContext.getMappedInstance(operation, OperationDTO.class);
        if (operationDTO != null) {
            return operationDTO;
        } else if (operation == null) {
            return null;
        } else {
            operationDTO = new OperationDTO();
            cycleAvoidingMappingContext.storeMappedInstance(operation, operationDTO);
            operationDTO.setId(operation.getId());
            operationDTO.setNameRu(operation.getNameRu());
            operationDTO.setNameEn(operation.getNameEn());
            operationDTO.setNameCustomLanguage1(operation.getNameCustomLanguage1());
            operationDTO.setNameCustomLanguage2(operation.getNameCustomLanguage2());
            operationDTO.setNameCustomLanguage3(operation.getNameCustomLanguage3());
            operationDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(operation.getHandbooksKit(),
                    cycleAvoidingMappingContext));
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
            // Mapped last, after every plain field is set. When a normative time loops back to
            // this operation, the stored DTO it receives already carries the copied values, though
            // its normative times field is still unset at that moment.
            operationDTO.setNormativeTimes(this.normativeTimeListToNormativeTimeDTOList(
                    operation.getNormativeTimes(), cycleAvoidingMappingContext));
            return operationDTO;
        }
    }

    /**
     * Copies a tree's names and follows its handbooks kit. Nodes reach trees through this helper,
     * so nodes of the same tree in one call share a single tree DTO.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTreeDTO operationTreeDTO = cycleAvoidingMappingContext.getMappedInstance(operationTree,
                OperationTreeDTO.class);
        if (operationTreeDTO != null) {
            return operationTreeDTO;
        } else if (operationTree == null) {
            return null;
        } else {
            operationTreeDTO = new OperationTreeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(operationTree, operationTreeDTO);
            operationTreeDTO.setId(operationTree.getId());
            operationTreeDTO.setNameRu(operationTree.getNameRu());
            operationTreeDTO.setNameEn(operationTree.getNameEn());
            operationTreeDTO.setNameCustomLanguage(operationTree.getNameCustomLanguage());
            operationTreeDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(
                    operationTree.getHandbooksKit(), cycleAvoidingMappingContext));
            return operationTreeDTO;
        }
    }

    /**
     * Copies a weekday entry of a schedule, including working flag, hours and lunch window, and
     * follows its schedule reference. A schedule lists its days and each day can point to that
     * schedule, so the stored schedule DTO is what the day receives when it is reached from that
     * schedule.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(
            ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = cycleAvoidingMappingContext.getMappedInstance(
                scheduleDayOfWeek, ScheduleDayOfWeekDTO.class);
        if (scheduleDayOfWeekDTO != null) {
            return scheduleDayOfWeekDTO;
        } else if (scheduleDayOfWeek == null) {
            return null;
        } else {
            scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();
            cycleAvoidingMappingContext.storeMappedInstance(scheduleDayOfWeek, scheduleDayOfWeekDTO);
            scheduleDayOfWeekDTO.setId(scheduleDayOfWeek.getId());
            scheduleDayOfWeekDTO.setDayOfWeek(scheduleDayOfWeek.getDayOfWeek());
            // When reached from scheduleToScheduleDTO, this lookup finds the schedule DTO
            // registered there and returns it while its day list is still being filled.
            scheduleDayOfWeekDTO.setSchedule(this.scheduleToScheduleDTO(scheduleDayOfWeek.getSchedule(), cycleAvoidingMappingContext));
            scheduleDayOfWeekDTO.setWorking(scheduleDayOfWeek.getWorking());
            scheduleDayOfWeekDTO.setStartTime(scheduleDayOfWeek.getStartTime());
            scheduleDayOfWeekDTO.setEndTime(scheduleDayOfWeek.getEndTime());
            scheduleDayOfWeekDTO.setLunch(scheduleDayOfWeek.getLunch());
            scheduleDayOfWeekDTO.setLunchStartTime(scheduleDayOfWeek.getLunchStartTime());
            scheduleDayOfWeekDTO.setLunchEndTime(scheduleDayOfWeek.getLunchEndTime());
            return scheduleDayOfWeekDTO;
        }
    }

    /**
     * List counterpart for weekday entries. It is registered before the loop and filled in input
     * order, with the add placed in the for update clause.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(
            List<ScheduleDayOfWeek> scheduleDayOfWeekList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> scheduleDayOfWeekDTO = cycleAvoidingMappingContext.getMappedInstance(scheduleDayOfWeekList,
                List.class);
        if (scheduleDayOfWeekDTO != null) {
            return scheduleDayOfWeekDTO;
        } else if (scheduleDayOfWeekList == null) {
            return null;
        } else {
            scheduleDayOfWeekDTO = new ArrayList<ScheduleDayOfWeekDTO>(scheduleDayOfWeekList.size());
            cycleAvoidingMappingContext.storeMappedInstance(scheduleDayOfWeekList, scheduleDayOfWeekDTO);

            ScheduleDayOfWeek scheduleDayOfWeek;
            for (Iterator<ScheduleDayOfWeek> iterator = scheduleDayOfWeekList.iterator(); iterator.hasNext(); scheduleDayOfWeekDTO
                    .add(this.scheduleDayOfWeekToScheduleDayOfWeekDTO(scheduleDayOfWeek, cycleAvoidingMappingContext))) {
                scheduleDayOfWeek = iterator.next();
            }

            return scheduleDayOfWeekDTO;
        }
    }

    /**
     * Copies a dated exception to a schedule, with its holiday flag, hours and lunch window, and
     * links back to its schedule in the same way weekday entries do.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(
            ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusionDTO scheduleExclusionDTO = cycleAvoidingMappingContext.getMappedInstance(
                scheduleExclusion, ScheduleExclusionDTO.class);
        if (scheduleExclusionDTO != null) {
            return scheduleExclusionDTO;
        } else if (scheduleExclusion == null) {
            return null;
        } else {
            scheduleExclusionDTO = new ScheduleExclusionDTO();
            cycleAvoidingMappingContext.storeMappedInstance(scheduleExclusion, scheduleExclusionDTO);
            scheduleExclusionDTO.setId(scheduleExclusion.getId());
            scheduleExclusionDTO.setDate(scheduleExclusion.getDate());
            // Returns the registered schedule DTO when this exclusion was reached from its own
            // schedule, so the back link closes on the same object.
            scheduleExclusionDTO.setSchedule(this.scheduleToScheduleDTO(scheduleExclusion.getSchedule(), cycleAvoidingMappingContext));
            scheduleExclusionDTO.setHoliday(scheduleExclusion.getHoliday());
            scheduleExclusionDTO.setStartTime(scheduleExclusion.getStartTime());
            scheduleExclusionDTO.setEndTime(scheduleExclusion.getEndTime());
            scheduleExclusionDTO.setLunch(scheduleExclusion.getLunch());
            scheduleExclusionDTO.setLunchStartTime(scheduleExclusion.getLunchStartTime());
            scheduleExclusionDTO.setLunchEndTime(scheduleExclusion.getLunchEndTime());
            return scheduleExclusionDTO;
        }
    }

    /**
     * Exclusion list mapped like the other lists: registered under the raw List key first, then
     * filled one element per pass.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(
            List<ScheduleExclusion> scheduleExclusionList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> scheduleExclusionDTO = cycleAvoidingMappingContext.getMappedInstance(scheduleExclusionList,
                List.class);
        if (scheduleExclusionDTO != null) {
            return scheduleExclusionDTO;
        } else if (scheduleExclusionList == null) {
            return null;
        } else {
            scheduleExclusionDTO = new ArrayList<ScheduleExclusionDTO>(scheduleExclusionList.size());
            cycleAvoidingMappingContext.storeMappedInstance(scheduleExclusionList, scheduleExclusionDTO);

            ScheduleExclusion scheduleExclusion;
            for (Iterator<ScheduleExclusion> iterator = scheduleExclusionList.iterator(); iterator.hasNext(); scheduleExclusionDTO
                    .add(this.scheduleExclusionToScheduleExclusionDTO(scheduleExclusion, cycleAvoidingMappingContext))) {
                scheduleExclusion = iterator.next();
            }

            return scheduleExclusionDTO;
        }
    }

    /**
     * Copies a schedule's names and maps its weekday entries and exclusions, both of which may
     * point back to this schedule.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDTO scheduleDTO = cycleAvoidingMappingContext.getMappedInstance(schedule, ScheduleDTO.class);
        if (scheduleDTO != null) {
            return scheduleDTO;
        } else if (schedule == null) {
            return null;
        } else {
            scheduleDTO = new ScheduleDTO();
            // The registration must come before the two list mappings. Without it, a day whose
            // schedule is this one would call back into this method, build another schedule DTO,
            // and recurse again with no end.
            cycleAvoidingMappingContext.storeMappedInstance(schedule, scheduleDTO);
            scheduleDTO.setId(schedule.getId());
            scheduleDTO.setNameRu(schedule.getNameRu());
            scheduleDTO.setNameEn(schedule.getNameEn());
            scheduleDTO.setNameCustomLanguage(schedule.getNameCustomLanguage());
            scheduleDTO
                    .setScheduleDays(this.scheduleDayOfWeekListToScheduleDayOfWeekDTOList(
                            schedule.getScheduleDays(), cycleAvoidingMappingContext));
            scheduleDTO.setScheduleExclusions(this.scheduleExclusionListToScheduleExclusionDTOList(
                    schedule.getScheduleExclusions(), cycleAvoidingMappingContext));
            return scheduleDTO;
        }
    }

    /**
     * Copies a client segment with its default and editable flags, and follows its handbooks kit
     * through the shared context.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegmentDTO clientSegmentDTO = cycleAvoidingMappingContext.getMappedInstance(clientSegment,
                ClientSegmentDTO.class);
        if (clientSegmentDTO != null) {
            return clientSegmentDTO;
        } else if (clientSegment == null) {
            return null;
        } else {
            clientSegmentDTO = new ClientSegmentDTO();
            cycleAvoidingMappingContext.storeMappedInstance(clientSegment, clientSegmentDTO);
            clientSegmentDTO.setId(clientSegment.getId());
            clientSegmentDTO.setNameRu(clientSegment.getNameRu());
            clientSegmentDTO.setNameEn(clientSegment.getNameEn());
            clientSegmentDTO.setNameCustomLanguage(clientSegment.getNameCustomLanguage());
            clientSegmentDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(
                    clientSegment.getHandbooksKit(), cycleAvoidingMappingContext));
            clientSegmentDTO.setByDefault(clientSegment.getByDefault());
            clientSegmentDTO.setEditable(clientSegment.getEditable());
            return clientSegmentDTO;
        }
    }

    /**
     * Maps one availability: its client segment, node and dispatching scheme, plus the active and
     * visible flags.
     */
    protected OperationNodeAvailabilityDTO operationNodeAvailabilityToOperationNodeAvailabilityDTO(
            OperationNodeAvailability operationNodeAvailability, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = cycleAvoidingMappingContext
                .getMappedInstance(operationNodeAvailability, OperationNodeAvailabilityDTO.class);
        if (operationNodeAvailabilityDTO != null) {
            return operationNodeAvailabilityDTO;
        } else if (operationNodeAvailability == null) {
            return null;
        } else {
            operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();
            cycleAvoidingMappingContext.storeMappedInstance(operationNodeAvailability, operationNodeAvailabilityDTO);
            operationNodeAvailabilityDTO.setId(operationNodeAvailability.getId());
            operationNodeAvailabilityDTO.setClientSegment(this.clientSegmentToClientSegmentDTO(
                    operationNodeAvailability.getClientSegment(), cycleAvoidingMappingContext));
            // When this availability is reached from a node's availability list and points at that
            // node, the context returns that node's registered DTO. The availability then links to
            // the node DTO under construction instead of starting a new node.
            operationNodeAvailabilityDTO.setOperationNode(this.operationNodeToOperationNodeDTO(
                    operationNodeAvailability.getOperationNode(), cycleAvoidingMappingContext));
            operationNodeAvailabilityDTO.setDispatchingScheme(this
                    .dispatchingSchemeToDispatchingSchemeDTO(operationNodeAvailability.getDispatchingScheme(), cycleAvoidingMappingContext));
            operationNodeAvailabilityDTO.setActive(operationNodeAvailability.getActive());
            operationNodeAvailabilityDTO.setVisible(operationNodeAvailability.getVisible());
            return operationNodeAvailabilityDTO;
        }
    }

    /**
     * Availability list mapped like the other lists. It is registered before filling, so re-entry
     * with the same source list returns this list.
     */
    protected List<OperationNodeAvailabilityDTO> operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(
            List<OperationNodeAvailability> operationNodeAvailabilityList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailabilityDTO> operationNodeAvailabilityDTO = cycleAvoidingMappingContext
                .getMappedInstance(operationNodeAvailabilityList, List.class);
        if (operationNodeAvailabilityDTO != null) {
            return operationNodeAvailabilityDTO;
        } else if (operationNodeAvailabilityList == null) {
            return null;
        } else {
            operationNodeAvailabilityDTO = new ArrayList<OperationNodeAvailabilityDTO>(operationNodeAvailabilityList.size());
            cycleAvoidingMappingContext.storeMappedInstance(operationNodeAvailabilityList, operationNodeAvailabilityDTO);

            OperationNodeAvailability operationNodeAvailability;
            for (Iterator<OperationNodeAvailability> iterator = operationNodeAvailabilityList.iterator(); iterator.hasNext(); operationNodeAvailabilityDTO
                    .add(this
                            .operationNodeAvailabilityToOperationNodeAvailabilityDTO(
                                    operationNodeAvailability, cycleAvoidingMappingContext))) {
                operationNodeAvailability = iterator.next();
            }

            return operationNodeAvailabilityDTO;
        }
    }

    /**
     * Maps an operation node with every reference it holds, all through one context: operation,
     * tree, parent, schedule and availabilities. It is the busiest junction of the graph, since
     * availabilities point back to their node and one parent can be shared by many children.
     */
    protected OperationNodeDTO operationNodeToOperationNodeDTO(OperationNode operationNode,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeDTO operationNodeDTO = cycleAvoidingMappingContext.getMappedInstance(operationNode,
                OperationNodeDTO.class);
        if (operationNodeDTO != null) {
            return operationNodeDTO;
        } else if (operationNode == null) {
            return null;
        } else {
            operationNodeDTO = new OperationNodeDTO();
            // Registered before any reference is followed. This single line is what lets the
            // availability loop and a shared parent resolve to one DTO per node.
            cycleAvoidingMappingContext.storeMappedInstance(operationNode, operationNodeDTO);
            operationNodeDTO.setId(operationNode.getId());
            operationNodeDTO.setNameRu(operationNode.getNameRu());
            operationNodeDTO.setNameEn(operationNode.getNameEn());
            operationNodeDTO.setNameCustomLanguage1(operationNode.getNameCustomLanguage1());
            operationNodeDTO.setNameCustomLanguage2(operationNode.getNameCustomLanguage2());
            operationNodeDTO.setNameCustomLanguage3(operationNode.getNameCustomLanguage3());
            operationNodeDTO.setOperation(this.operationToOperationDTO(operationNode.getOperation(), cycleAvoidingMappingContext));
            operationNodeDTO.setOperationTree(this.operationTreeToOperationTreeDTO(
                    operationNode.getOperationTree(), cycleAvoidingMappingContext));
            operationNodeDTO.setDisplayNameRu(operationNode.getDisplayNameRu());
            operationNodeDTO.setDisplayNameEn(operationNode.getDisplayNameEn());
            operationNodeDTO.setDisplayNameCustomLanguage1(operationNode.getDisplayNameCustomLanguage1());
            operationNodeDTO.setDisplayNameCustomLanguage2(operationNode.getDisplayNameCustomLanguage2());
            operationNodeDTO.setDisplayNameCustomLanguage3(operationNode.getDisplayNameCustomLanguage3());
            operationNodeDTO.setDescriptionRu(operationNode.getDescriptionRu());
            operationNodeDTO.setDescriptionEn(operationNode.getDescriptionEn());
            operationNodeDTO.setDescriptionCustomLanguage1(operationNode.getDescriptionCustomLanguage1());
            operationNodeDTO.setDescriptionCustomLanguage2(operationNode.getDescriptionCustomLanguage2());
            operationNodeDTO.setDescriptionCustomLanguage3(operationNode.getDescriptionCustomLanguage3());
            // The parent is mapped with this same method, so the whole ancestor chain is built
            // recursively. For example, C under B under A gives three calls, C then B then A, each
            // registered on entry. A sibling of C mapped later with the same context reuses the
            // DTOs for B and A.
            operationNodeDTO.setParent(this.operationNodeToOperationNodeDTO(operationNode.getParent(), cycleAvoidingMappingContext));
            operationNodeDTO.setOrderNumber(operationNode.getOrderNumber());
            // Schedules are shared through the context too, so several nodes on one schedule
            // receive one schedule DTO.
            operationNodeDTO.setSchedule(this.scheduleToScheduleDTO(operationNode.getSchedule(), cycleAvoidingMappingContext));
            operationNodeDTO.setPreRegistrationLimitPerInterval(operationNode
                    .getPreRegistrationLimitPerInterval());
            operationNodeDTO.setTicketLimit(operationNode.getTicketLimit());
            operationNodeDTO.setLiveQueueTicketLimit(operationNode.getLiveQueueTicketLimit());
            operationNodeDTO.setPreRegistrationTicketLimit(operationNode.getPreRegistrationTicketLimit());
            operationNodeDTO.setPreRegistrationInternetTicketLimit(operationNode
                    .getPreRegistrationInternetTicketLimit());
            operationNodeDTO.setPreRegistrationTicketKioskTicketLimit(operationNode
                    .getPreRegistrationTicketKioskTicketLimit());
            operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit(operationNode
                    .getPreRegistrationAdministrationModuleTicketLimit());
            // The availabilities come last, after every plain field. When an availability links
            // back to this node, the DTO it gets already holds the copied names and limits, though
            // not yet its availability list.
            operationNodeDTO
                    .setOperationNodeAvailabilities(this
                            .operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(
                                    operationNode.getOperationNodeAvailabilities(), cycleAvoidingMappingContext));
            return operationNodeDTO;
        }
    }

    /**
     * Leaf helper with id and two names. It is registered so repeated references in one call share
     * one DTO.
     */
    protected WayOfQueuingDTO wayOfQueuingToWayOfQueuingDTO(WayOfQueuing wayOfQueuing,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        WayOfQueuingDTO wayOfQueuingDTO = cycleAvoidingMappingContext.getMappedInstance(wayOfQueuing,
                WayOfQueuingDTO.class);
        if (wayOfQueuingDTO != null) {
            return wayOfQueuingDTO;
        } else if (wayOfQueuing == null) {
            return null;
        } else {
            wayOfQueuingDTO = new WayOfQueuingDTO();
            cycleAvoidingMappingContext.storeMappedInstance(wayOfQueuing, wayOfQueuingDTO);
            wayOfQueuingDTO.setId(wayOfQueuing.getId());
            wayOfQueuingDTO.setNameRu(wayOfQueuing.getNameRu());
            wayOfQueuingDTO.setNameEn(wayOfQueuing.getNameEn());
            return wayOfQueuingDTO;
        }
    }

    /**
     * Entity-side twin of the kit helper: a kit DTO met several times in one call becomes a single
     * entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit handbooksKit = cycleAvoidingMappingContext.getMappedInstance(handbooksKitDTO,
                HandbooksKit.class);
        if (handbooksKit != null) {
            return handbooksKit;
        } else if (handbooksKitDTO == null) {
            return null;
        } else {
            handbooksKit = new HandbooksKit();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKitDTO, handbooksKit);
            handbooksKit.setId(handbooksKitDTO.getId());
            handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
            handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
            handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());
            return handbooksKit;
        }
    }

    /**
     * Builds a dispatching scheme entity from id and both names, shared across one call through
     * the context.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(
            DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme dispatchingScheme = cycleAvoidingMappingContext.getMappedInstance(dispatchingSchemeDTO,
                DispatchingScheme.class);
        if (dispatchingScheme != null) {
            return dispatchingScheme;
        } else if (dispatchingSchemeDTO == null) {
            return null;
        } else {
            dispatchingScheme = new DispatchingScheme();
            cycleAvoidingMappingContext.storeMappedInstance(dispatchingSchemeDTO, dispatchingScheme);
            dispatchingScheme.setId(dispatchingSchemeDTO.getId());
            dispatchingScheme.setNameRu(dispatchingSchemeDTO.getNameRu());
            dispatchingScheme.setNameEn(dispatchingSchemeDTO.getNameEn());
            return dispatchingScheme;
        }
    }

    /**
     * Builds a normative time entity with its operation resolved through the context. When this
     * normative time was reached from that operation's own list, the back link returns the
     * operation entity already registered.
     */
    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTime normativeTime = cycleAvoidingMappingContext.getMappedInstance(normativeTimeDTO,
                NormativeTime.class);
        if (normativeTime != null) {
            return normativeTime;
        } else if (normativeTimeDTO == null) {
            return null;
        } else {
            normativeTime = new NormativeTime();
            cycleAvoidingMappingContext.storeMappedInstance(normativeTimeDTO, normativeTime);
            normativeTime.setId(normativeTimeDTO.getId());
            normativeTime.setOperation(this.operationDTOToOperation(normativeTimeDTO.getOperation(), cycleAvoidingMappingContext));
            normativeTime.setDispatchingScheme(this.dispatchingSchemeDTOToDispatchingScheme(
                    normativeTimeDTO.getDispatchingScheme(), cycleAvoidingMappingContext));
            normativeTime.setNormativeTime(normativeTimeDTO.getNormativeTime());
            return normativeTime;
        }
    }

    /**
     * Rebuilds a list of normative times. The new list is registered before filling, so a repeated
     * visit to the same DTO list within one call reuses it.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(
            List<NormativeTimeDTO> normativeTimeDTOList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTime> list = cycleAvoidingMappingContext.getMappedInstance(normativeTimeDTOList, List.class);
        if (list != null) {
            return list;
        } else if (normativeTimeDTOList == null) {
            return null;
        } else {
            list = new ArrayList<NormativeTime>(normativeTimeDTOList.size());
            cycleAvoidingMappingContext.storeMappedInstance(normativeTimeDTOList, list);

            NormativeTimeDTO normativeTimeDTO;
            // As in the DTO direction, the element is read in the body and converted in the update
            // clause, so no element is skipped and an empty list stays empty.
            for (Iterator<NormativeTimeDTO> iterator = normativeTimeDTOList.iterator(); iterator.hasNext(); list
                    .add(this.normativeTimeDTOToNormativeTime(normativeTimeDTO, cycleAvoidingMappingContext))) {
                normativeTimeDTO = iterator.next();
            }

            return list;
        }
    }

    /**
     * Builds an operation entity from all its text fields, flags and interval length, then
     * resolves its handbooks kit and normative times with the shared context.
     */
    protected Operation operationDTOToOperation(OperationDTO operationDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Operation operation = cycleAvoidingMappingContext.getMappedInstance(operationDTO, Operation.class);
        if (operation != null) {
            return operation;
        } else if (operationDTO == null) {
            return null;
        } else {
            operation = new Operation();
            cycleAvoidingMappingContext.storeMappedInstance(operationDTO, operation);
            operation.setId(operationDTO.getId());
            operation.setNameRu(operationDTO.getNameRu());
            operation.setNameEn(operationDTO.getNameEn());
            operation.setNameCustomLanguage1(operationDTO.getNameCustomLanguage1());
            operation.setNameCustomLanguage2(operationDTO.getNameCustomLanguage2());
            operation.setNameCustomLanguage3(operationDTO.getNameCustomLanguage3());
            operation.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(operationDTO.getHandbooksKit(),
                    cycleAvoidingMappingContext));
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
            // Set after the scalar fields for the same reason as in the DTO direction. A normative
            // time that links back finds a registered operation that already holds its copied
            // values.
            operation.setNormativeTimes(this.normativeTimeDTOListToNormativeTimeList(
                    operationDTO.getNormativeTimes(), cycleAvoidingMappingContext));
            return operation;
        }
    }

    /**
     * Builds an operation tree entity and resolves its handbooks kit. Nodes of one tree share the
     * resulting entity within a call.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTree operationTree = cycleAvoidingMappingContext.getMappedInstance(operationTreeDTO,
                OperationTree.class);
        if (operationTree != null) {
            return operationTree;
        } else if (operationTreeDTO == null) {
            return null;
        } else {
            operationTree = new OperationTree();
            cycleAvoidingMappingContext.storeMappedInstance(operationTreeDTO, operationTree);
            operationTree.setId(operationTreeDTO.getId());
            operationTree.setNameRu(operationTreeDTO.getNameRu());
            operationTree.setNameEn(operationTreeDTO.getNameEn());
            operationTree.setNameCustomLanguage(operationTreeDTO.getNameCustomLanguage());
            operationTree.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(operationTreeDTO.getHandbooksKit(),
                    cycleAvoidingMappingContext));
            return operationTree;
        }
    }

    /**
     * Builds a weekday entry entity. Its schedule back link resolves to the schedule entity that
     * scheduleDTOToSchedule registered when this day was reached from it.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(
            ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeek scheduleDayOfWeek = cycleAvoidingMappingContext.getMappedInstance(scheduleDayOfWeekDTO,
                ScheduleDayOfWeek.class);
        if (scheduleDayOfWeek != null) {
            return scheduleDayOfWeek;
        } else if (scheduleDayOfWeekDTO == null) {
            return null;
        } else {
            scheduleDayOfWeek = new ScheduleDayOfWeek();
            cycleAvoidingMappingContext.storeMappedInstance(scheduleDayOfWeekDTO, scheduleDayOfWeek);
            scheduleDayOfWeek.setId(scheduleDayOfWeekDTO.getId());
            scheduleDayOfWeek.setDayOfWeek(scheduleDayOfWeekDTO.getDayOfWeek());
            scheduleDayOfWeek.setSchedule(this.scheduleDTOToSchedule(scheduleDayOfWeekDTO.getSchedule(), cycleAvoidingMappingContext));
            scheduleDayOfWeek.setWorking(scheduleDayOfWeekDTO.getWorking());
            scheduleDayOfWeek.setStartTime(scheduleDayOfWeekDTO.getStartTime());
            scheduleDayOfWeek.setEndTime(scheduleDayOfWeekDTO.getEndTime());
            scheduleDayOfWeek.setLunch(scheduleDayOfWeekDTO.getLunch());
            scheduleDayOfWeek.setLunchStartTime(scheduleDayOfWeekDTO.getLunchStartTime());
            scheduleDayOfWeek.setLunchEndTime(scheduleDayOfWeekDTO.getLunchEndTime());
            return scheduleDayOfWeek;
        }
    }

    /**
     * Weekday list counterpart in the entity direction, registered before it is filled.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(
            List<ScheduleDayOfWeekDTO> scheduleDayOfWeekDTOList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> scheduleDayOfWeek = cycleAvoidingMappingContext.getMappedInstance(scheduleDayOfWeekDTOList, List.class);
        if (scheduleDayOfWeek != null) {
            return scheduleDayOfWeek;
        } else if (scheduleDayOfWeekDTOList == null) {
            return null;
        } else {
            scheduleDayOfWeek = new ArrayList<ScheduleDayOfWeek>(scheduleDayOfWeekDTOList.size());
            cycleAvoidingMappingContext.storeMappedInstance(scheduleDayOfWeekDTOList, scheduleDayOfWeek);

            ScheduleDayOfWeekDTO scheduleDayOfWeekDTO;
            for (Iterator<ScheduleDayOfWeekDTO> iterator = scheduleDayOfWeekDTOList.iterator(); iterator.hasNext(); scheduleDayOfWeek
                    .add(this.scheduleDayOfWeekDTOToScheduleDayOfWeek(scheduleDayOfWeekDTO, cycleAvoidingMappingContext))) {
                scheduleDayOfWeekDTO = iterator.next();
            }

            return scheduleDayOfWeek;
        }
    }

    /**
     * Builds a schedule exclusion entity with its date, holiday flag, hours and lunch window, and
     * links it back to its schedule through the context.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(
            ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusion scheduleExclusion = cycleAvoidingMappingContext.getMappedInstance(scheduleExclusionDTO,
                ScheduleExclusion.class);
        if (scheduleExclusion != null) {
            return scheduleExclusion;
        } else if (scheduleExclusionDTO == null) {
            return null;
        } else {
            scheduleExclusion = new ScheduleExclusion();
            cycleAvoidingMappingContext.storeMappedInstance(scheduleExclusionDTO, scheduleExclusion);
            scheduleExclusion.setId(scheduleExclusionDTO.getId());
            scheduleExclusion.setDate(scheduleExclusionDTO.getDate());
            scheduleExclusion.setSchedule(this.scheduleDTOToSchedule(scheduleExclusionDTO.getSchedule(), cycleAvoidingMappingContext));
            scheduleExclusion.setHoliday(scheduleExclusionDTO.getHoliday());
            scheduleExclusion.setStartTime(scheduleExclusionDTO.getStartTime());
            scheduleExclusion.setEndTime(scheduleExclusionDTO.getEndTime());
            scheduleExclusion.setLunch(scheduleExclusionDTO.getLunch());
            scheduleExclusion.setLunchStartTime(scheduleExclusionDTO.getLunchStartTime());
            scheduleExclusion.setLunchEndTime(scheduleExclusionDTO.getLunchEndTime());
            return scheduleExclusion;
        }
    }

    /**
     * Exclusion list counterpart in the entity direction, registered first and then filled in
     * input order.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(
            List<ScheduleExclusionDTO> scheduleExclusionDTOList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> scheduleExclusion = cycleAvoidingMappingContext.getMappedInstance(scheduleExclusionDTOList, List.class);
        if (scheduleExclusion != null) {
            return scheduleExclusion;
        } else if (scheduleExclusionDTOList == null) {
            return null;
        } else {
            scheduleExclusion = new ArrayList<ScheduleExclusion>(scheduleExclusionDTOList.size());
            cycleAvoidingMappingContext.storeMappedInstance(scheduleExclusionDTOList, scheduleExclusion);

            ScheduleExclusionDTO scheduleExclusionDTO;
            for (Iterator<ScheduleExclusionDTO> iterator = scheduleExclusionDTOList.iterator(); iterator.hasNext(); scheduleExclusion
                    .add(this.scheduleExclusionDTOToScheduleExclusion(scheduleExclusionDTO, cycleAvoidingMappingContext))) {
                scheduleExclusionDTO = iterator.next();
            }

            return scheduleExclusion;
        }
    }

    /**
     * Builds a schedule entity. It is registered before days and exclusions are mapped, so their
     * back links find it instead of starting another schedule.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Schedule schedule = cycleAvoidingMappingContext.getMappedInstance(scheduleDTO, Schedule.class);
        if (schedule != null) {
            return schedule;
        } else if (scheduleDTO == null) {
            return null;
        } else {
            schedule = new Schedule();
            cycleAvoidingMappingContext.storeMappedInstance(scheduleDTO, schedule);
            schedule.setId(scheduleDTO.getId());
            schedule.setNameRu(scheduleDTO.getNameRu());
            schedule.setNameEn(scheduleDTO.getNameEn());
            schedule.setNameCustomLanguage(scheduleDTO.getNameCustomLanguage());
            schedule.setScheduleDays(this.scheduleDayOfWeekDTOListToScheduleDayOfWeekList(
                    scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext));
            schedule.setScheduleExclusions(this.scheduleExclusionDTOListToScheduleExclusionList(
                    scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext));
            return schedule;
        }
    }

    /**
     * Builds a client segment entity with its kit resolved through the context and its flags
     * copied.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegment clientSegment = cycleAvoidingMappingContext.getMappedInstance(clientSegmentDTO,
                ClientSegment.class);
        if (clientSegment != null) {
            return clientSegment;
        } else if (clientSegmentDTO == null) {
            return null;
        } else {
            clientSegment = new ClientSegment();
            cycleAvoidingMappingContext.storeMappedInstance(clientSegmentDTO, clientSegment);
            clientSegment.setId(clientSegmentDTO.getId());
            clientSegment.setNameRu(clientSegmentDTO.getNameRu());
            clientSegment.setNameEn(clientSegmentDTO.getNameEn());
            clientSegment.setNameCustomLanguage(clientSegmentDTO.getNameCustomLanguage());
            clientSegment.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(
                    clientSegmentDTO.getHandbooksKit(), cycleAvoidingMappingContext));
            clientSegment.setByDefault(clientSegmentDTO.getByDefault());
            clientSegment.setEditable(clientSegmentDTO.getEditable());
            return clientSegment;
        }
    }

    /**
     * Builds an availability entity. Unlike the context-free variant, this one maps the node
     * itself and relies on the context to hand back the node already being built.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailability(
            OperationNodeAvailabilityDTO operationNodeAvailabilityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailability operationNodeAvailability = cycleAvoidingMappingContext
                .getMappedInstance(operationNodeAvailabilityDTO, OperationNodeAvailability.class);
        if (operationNodeAvailability != null) {
            return operationNodeAvailability;
        } else if (operationNodeAvailabilityDTO == null) {
            return null;
        } else {
            operationNodeAvailability = new OperationNodeAvailability();
            cycleAvoidingMappingContext.storeMappedInstance(operationNodeAvailabilityDTO, operationNodeAvailability);
            operationNodeAvailability.setId(operationNodeAvailabilityDTO.getId());
            operationNodeAvailability.setClientSegment(this.clientSegmentDTOToClientSegment(
                    operationNodeAvailabilityDTO.getClientSegment(), cycleAvoidingMappingContext));
            // When this availability came from the node's own list, this call finds that node
            // registered and returns it, closing the loop.
            operationNodeAvailability.setOperationNode(this.operationNodeDTOToOperationNode(
                    operationNodeAvailabilityDTO.getOperationNode(), cycleAvoidingMappingContext));
            operationNodeAvailability.setDispatchingScheme(this
                    .dispatchingSchemeDTOToDispatchingScheme(operationNodeAvailabilityDTO.getDispatchingScheme(), cycleAvoidingMappingContext));
            operationNodeAvailability.setActive(operationNodeAvailabilityDTO.getActive());
            operationNodeAvailability.setVisible(operationNodeAvailabilityDTO.getVisible());
            return operationNodeAvailability;
        }
    }

    /**
     * Availability list in the entity direction: registered first, then filled one element per
     * pass.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(
            List<OperationNodeAvailabilityDTO> operationNodeAvailabilityDTOList, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailability> operationNodeAvailability = cycleAvoidingMappingContext.getMappedInstance(
                operationNodeAvailabilityDTOList, List.class);
        if (operationNodeAvailability != null) {
            return operationNodeAvailability;
        } else if (operationNodeAvailabilityDTOList == null) {
            return null;
        } else {
            operationNodeAvailability = new ArrayList<OperationNodeAvailability>(operationNodeAvailabilityDTOList.size());
            cycleAvoidingMappingContext.storeMappedInstance(operationNodeAvailabilityDTOList, operationNodeAvailability);

            OperationNodeAvailabilityDTO operationNodeAvailabilityDTO;
            for (Iterator<OperationNodeAvailabilityDTO> iterator = operationNodeAvailabilityDTOList.iterator(); iterator.hasNext(); operationNodeAvailability
                    .add(this
                            .operationNodeAvailabilityDTOToOperationNodeAvailability(
                                    operationNodeAvailabilityDTO, cycleAvoidingMappingContext))) {
                operationNodeAvailabilityDTO = iterator.next();
            }

            return operationNodeAvailability;
        }
    }

    /**
     * Builds an operation node entity with every reference resolved through the shared context,
     * mirroring the DTO direction field for field.
     */
    protected OperationNode operationNodeDTOToOperationNode(OperationNodeDTO operationNodeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNode operationNode = cycleAvoidingMappingContext.getMappedInstance(operationNodeDTO,
                OperationNode.class);
        if (operationNode != null) {
            return operationNode;
        } else if (operationNodeDTO == null) {
            return null;
        } else {
            operationNode = new OperationNode();
            // Registered before the parent, schedule and availabilities are followed. The
            // availability back links and shared parents depend on it.
            cycleAvoidingMappingContext.storeMappedInstance(operationNodeDTO, operationNode);
            operationNode.setId(operationNodeDTO.getId());
            operationNode.setNameRu(operationNodeDTO.getNameRu());
            operationNode.setNameEn(operationNodeDTO.getNameEn());
            operationNode.setNameCustomLanguage1(operationNodeDTO.getNameCustomLanguage1());
            operationNode.setNameCustomLanguage2(operationNodeDTO.getNameCustomLanguage2());
            operationNode.setNameCustomLanguage3(operationNodeDTO.getNameCustomLanguage3());
            operationNode.setOperation(this.operationDTOToOperation(operationNodeDTO.getOperation(), cycleAvoidingMappingContext));
            operationNode.setOperationTree(this.operationTreeDTOToOperationTree(
                    operationNodeDTO.getOperationTree(), cycleAvoidingMappingContext));
            operationNode.setDisplayNameRu(operationNodeDTO.getDisplayNameRu());
            operationNode.setDisplayNameEn(operationNodeDTO.getDisplayNameEn());
            operationNode.setDisplayNameCustomLanguage1(operationNodeDTO.getDisplayNameCustomLanguage1());
            operationNode.setDisplayNameCustomLanguage2(operationNodeDTO.getDisplayNameCustomLanguage2());
            operationNode.setDisplayNameCustomLanguage3(operationNodeDTO.getDisplayNameCustomLanguage3());
            operationNode.setDescriptionRu(operationNodeDTO.getDescriptionRu());
            operationNode.setDescriptionEn(operationNodeDTO.getDescriptionEn());
            operationNode.setDescriptionCustomLanguage1(operationNodeDTO.getDescriptionCustomLanguage1());
            operationNode.setDescriptionCustomLanguage2(operationNodeDTO.getDescriptionCustomLanguage2());
            operationNode.setDescriptionCustomLanguage3(operationNodeDTO.getDescriptionCustomLanguage3());
            // Recursive parent mapping: within one call each ancestor DTO becomes one entity, and
            // children sharing a parent DTO share the resulting parent entity.
            operationNode.setParent(this.operationNodeDTOToOperationNode(operationNodeDTO.getParent(), cycleAvoidingMappingContext));
            operationNode.setOrderNumber(operationNodeDTO.getOrderNumber());
            operationNode.setSchedule(this.scheduleDTOToSchedule(operationNodeDTO.getSchedule(), cycleAvoidingMappingContext));
            operationNode.setPreRegistrationLimitPerInterval(operationNodeDTO
                    .getPreRegistrationLimitPerInterval());
            operationNode.setTicketLimit(operationNodeDTO.getTicketLimit());
            operationNode.setLiveQueueTicketLimit(operationNodeDTO.getLiveQueueTicketLimit());
            operationNode.setPreRegistrationTicketLimit(operationNodeDTO.getPreRegistrationTicketLimit());
            operationNode.setPreRegistrationInternetTicketLimit(operationNodeDTO
                    .getPreRegistrationInternetTicketLimit());
            operationNode.setPreRegistrationTicketKioskTicketLimit(operationNodeDTO
                    .getPreRegistrationTicketKioskTicketLimit());
            operationNode.setPreRegistrationAdministrationModuleTicketLimit(operationNodeDTO
                    .getPreRegistrationAdministrationModuleTicketLimit());
            // Mapped last, so availabilities linking back to this node find a registered entity
            // that already carries its names and limits.
            operationNode.setOperationNodeAvailabilities(this
                    .operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(
                            operationNodeDTO.getOperationNodeAvailabilities(), cycleAvoidingMappingContext));
            return operationNode;
        }
    }

    /**
     * Leaf helper for way of queuing, sharing one entity per DTO within a call.
     */
    protected WayOfQueuing wayOfQueuingDTOToWayOfQueuing(WayOfQueuingDTO wayOfQueuingDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        WayOfQueuing wayOfQueuing = cycleAvoidingMappingContext.getMappedInstance(wayOfQueuingDTO,
                WayOfQueuing.class);
        if (wayOfQueuing != null) {
            return wayOfQueuing;
        } else if (wayOfQueuingDTO == null) {
            return null;
        } else {
            wayOfQueuing = new WayOfQueuing();
            cycleAvoidingMappingContext.storeMappedInstance(wayOfQueuingDTO, wayOfQueuing);
            wayOfQueuing.setId(wayOfQueuingDTO.getId());
            wayOfQueuing.setNameRu(wayOfQueuingDTO.getNameRu());
            wayOfQueuing.setNameEn(wayOfQueuingDTO.getNameEn());
            return wayOfQueuing;
        }
    }

    /**
     * Builds a fresh way-of-queuing DTO on each call, with no registration. It is used by the
     * registrar and lightweight paths, which have no context.
     */
    protected WayOfQueuingDTO wayOfQueuingToWayOfQueuingDTOWithoutContext(WayOfQueuing wayOfQueuing) {
        if (wayOfQueuing == null) {
            return null;
        }

        WayOfQueuingDTO wayOfQueuingDTO = new WayOfQueuingDTO();
        wayOfQueuingDTO.setId(wayOfQueuing.getId());
        wayOfQueuingDTO.setNameRu(wayOfQueuing.getNameRu());
        wayOfQueuingDTO.setNameEn(wayOfQueuing.getNameEn());

        return wayOfQueuingDTO;
    }

    /**
     * Creates a new kit entity per call, so two references to one kit DTO yield two separate
     * entities.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKitWithoutContext(HandbooksKitDTO handbooksKitDTO) {
        if (handbooksKitDTO == null) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();
        handbooksKit.setId(handbooksKitDTO.getId());
        handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
        handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
        handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());

        return handbooksKit;
    }

    /**
     * Creates a new dispatching scheme entity per call from id and both names.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingSchemeWithoutContext(DispatchingSchemeDTO dispatchingSchemeDTO) {
        if (dispatchingSchemeDTO == null) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();
        dispatchingScheme.setId(dispatchingSchemeDTO.getId());
        dispatchingScheme.setNameRu(dispatchingSchemeDTO.getNameRu());
        dispatchingScheme.setNameEn(dispatchingSchemeDTO.getNameEn());

        return dispatchingScheme;
    }

    /**
     * Builds a normative time without a context. Its operation is rebuilt through the context-free
     * operation helper, which in turn rebuilds that operation's normative times. This path
     * therefore requires that a normative time's operation not list it again, since nothing here
     * ends such a loop.
     */
    protected NormativeTime normativeTimeDTOToNormativeTimeWithoutContext(NormativeTimeDTO normativeTimeDTO) {
        if (normativeTimeDTO == null) {
            return null;
        }

        NormativeTime normativeTime = new NormativeTime();
        normativeTime.setId(normativeTimeDTO.getId());
        normativeTime.setOperation(this.operationDTOToOperationWithoutContext(normativeTimeDTO.getOperation()));
        normativeTime.setDispatchingScheme(this.dispatchingSchemeDTOToDispatchingSchemeWithoutContext(normativeTimeDTO.getDispatchingScheme()));
        normativeTime.setNormativeTime(normativeTimeDTO.getNormativeTime());

        return normativeTime;
    }

    /**
     * Converts each normative time DTO in order. Null elements become null entries, and a null
     * list gives null.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeListWithoutContext(List<NormativeTimeDTO> normativeTimeDTOList) {
        if (normativeTimeDTOList == null) {
            return null;
        }

        List<NormativeTime> normtiveTimeList = new ArrayList<>(normativeTimeDTOList.size());
        for (NormativeTimeDTO normativeTimeDTO : normativeTimeDTOList) {
            normtiveTimeList.add(normativeTimeDTOToNormativeTimeWithoutContext(normativeTimeDTO));
        }

        return normtiveTimeList;
    }

    /**
     * Builds an operation without a context; its handbooks kit and normative times are fresh
     * objects created for this call.
     */
    protected Operation operationDTOToOperationWithoutContext(OperationDTO operationDTO) {
        if (operationDTO == null) {
            return null;
        }

        Operation operation = new Operation();
        operation.setId(operationDTO.getId());
        operation.setNameRu(operationDTO.getNameRu());
        operation.setNameEn(operationDTO.getNameEn());
        operation.setNameCustomLanguage1(operationDTO.getNameCustomLanguage1());
        operation.setNameCustomLanguage2(operationDTO.getNameCustomLanguage2());
        operation.setNameCustomLanguage3(operationDTO.getNameCustomLanguage3());
        operation.setHandbooksKit(this.handbooksKitDTOToHandbooksKitWithoutContext(operationDTO.getHandbooksKit()));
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
        // Normative times are rebuilt through the context-free helpers, and each of them rebuilds
        // its own operation again. The operation built here is therefore not the object they point
        // to.
        operation.setNormativeTimes(this.normativeTimeDTOListToNormativeTimeListWithoutContext(operationDTO.getNormativeTimes()));

        return operation;
    }

    /**
     * Builds an operation tree entity with a freshly built kit.
     */
    protected OperationTree operationTreeDTOToOperationTreeWithoutContext(OperationTreeDTO operationTreeDTO) {
        if (operationTreeDTO == null) {
            return null;
        }

        OperationTree operationTree = new OperationTree();
        operationTree.setId(operationTreeDTO.getId());
        operationTree.setNameRu(operationTreeDTO.getNameRu());
        operationTree.setNameEn(operationTreeDTO.getNameEn());
        operationTree.setNameCustomLanguage(operationTreeDTO.getNameCustomLanguage());
        operationTree.setHandbooksKit(this.handbooksKitDTOToHandbooksKitWithoutContext(operationTreeDTO.getHandbooksKit()));

        return operationTree;
    }

    /**
     * Builds a weekday entry, with its schedule rebuilt by the context-free schedule helper, which
     * maps that schedule's days again. The day's schedule must not list this day DTO, or the calls
     * never end.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeekWithoutContext(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO) {
        if (scheduleDayOfWeekDTO == null) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();
        scheduleDayOfWeek.setId(scheduleDayOfWeekDTO.getId());
        scheduleDayOfWeek.setDayOfWeek(scheduleDayOfWeekDTO.getDayOfWeek());
        scheduleDayOfWeek.setSchedule(this.scheduleDTOToScheduleWithoutContext(scheduleDayOfWeekDTO.getSchedule()));
        scheduleDayOfWeek.setWorking(scheduleDayOfWeekDTO.getWorking());
        scheduleDayOfWeek.setStartTime(scheduleDayOfWeekDTO.getStartTime());
        scheduleDayOfWeek.setEndTime(scheduleDayOfWeekDTO.getEndTime());
        scheduleDayOfWeek.setLunch(scheduleDayOfWeekDTO.getLunch());
        scheduleDayOfWeek.setLunchStartTime(scheduleDayOfWeekDTO.getLunchStartTime());
        scheduleDayOfWeek.setLunchEndTime(scheduleDayOfWeekDTO.getLunchEndTime());

        return scheduleDayOfWeek;
    }

    /**
     * Converts weekday DTOs in order into a new list; null elements stay null.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekListWithoutContext(List<ScheduleDayOfWeekDTO> scheduleDayOfWeekDTOList) {
        if (scheduleDayOfWeekDTOList == null) {
            return null;
        }

        List<ScheduleDayOfWeek> scheduleDayOfWeekList = new ArrayList<>(scheduleDayOfWeekDTOList.size());
        for (ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : scheduleDayOfWeekDTOList) {
            scheduleDayOfWeekList.add(scheduleDayOfWeekDTOToScheduleDayOfWeekWithoutContext(scheduleDayOfWeekDTO));
        }

        return scheduleDayOfWeekList;
    }

    /**
     * Builds an exclusion entity. Like weekday entries, its schedule is rebuilt through the
     * context-free schedule helper and is a separate object from any schedule that listed it.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusionWithoutContext(ScheduleExclusionDTO scheduleExclusionDTO) {
        if (scheduleExclusionDTO == null) {
            return null;
        }

        ScheduleExclusion scheduleExclusion = new ScheduleExclusion();
        scheduleExclusion.setId(scheduleExclusionDTO.getId());
        scheduleExclusion.setDate(scheduleExclusionDTO.getDate());
        scheduleExclusion.setSchedule(this.scheduleDTOToScheduleWithoutContext(scheduleExclusionDTO.getSchedule()));
        scheduleExclusion.setHoliday(scheduleExclusionDTO.getHoliday());
        scheduleExclusion.setStartTime(scheduleExclusionDTO.getStartTime());
        scheduleExclusion.setEndTime(scheduleExclusionDTO.getEndTime());
        scheduleExclusion.setLunch(scheduleExclusionDTO.getLunch());
        scheduleExclusion.setLunchStartTime(scheduleExclusionDTO.getLunchStartTime());
        scheduleExclusion.setLunchEndTime(scheduleExclusionDTO.getLunchEndTime());

        return scheduleExclusion;
    }

    /**
     * Converts exclusion DTOs in order into a new list; null elements stay null.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionListWithoutContext(List<ScheduleExclusionDTO> scheduleExclusionDTOList) {
        if (scheduleExclusionDTOList == null) {
            return null;
        }

        List<ScheduleExclusion> scheduleExclusionList = new ArrayList<>(scheduleExclusionDTOList.size());
        for (ScheduleExclusionDTO scheduleExclusionDTO : scheduleExclusionDTOList) {
            scheduleExclusionList.add(scheduleExclusionDTOToScheduleExclusionWithoutContext(scheduleExclusionDTO));
        }

        return scheduleExclusionList;
    }

    /**
     * Builds a schedule entity with fresh day and exclusion lists. Each day and exclusion gets its
     * own rebuilt schedule rather than this one, so the back links in the result do not point at
     * the returned object.
     */
    protected Schedule scheduleDTOToScheduleWithoutContext(ScheduleDTO scheduleDTO) {
        if (scheduleDTO == null) {
            return null;
        }

        Schedule schedule = new Schedule();
        schedule.setId(scheduleDTO.getId());
        schedule.setNameRu(scheduleDTO.getNameRu());
        schedule.setNameEn(scheduleDTO.getNameEn());
        schedule.setNameCustomLanguage(scheduleDTO.getNameCustomLanguage());
        schedule.setScheduleDays(this.scheduleDayOfWeekDTOListToScheduleDayOfWeekListWithoutContext(scheduleDTO.getScheduleDays()));
        schedule.setScheduleExclusions(this.scheduleExclusionDTOListToScheduleExclusionListWithoutContext(scheduleDTO.getScheduleExclusions()));

        return schedule;
    }

    /**
     * Builds a client segment with a freshly built kit and copies its flags as they are.
     */
    protected ClientSegment clientSegmentDTOToClientSegmentWithoutContext(ClientSegmentDTO clientSegmentDTO) {
        if (clientSegmentDTO == null) {
            return null;
        }

        ClientSegment clientSegment = new ClientSegment();
        clientSegment.setId(clientSegmentDTO.getId());
        clientSegment.setNameRu(clientSegmentDTO.getNameRu());
        clientSegment.setNameEn(clientSegmentDTO.getNameEn());
        clientSegment.setNameCustomLanguage(clientSegmentDTO.getNameCustomLanguage());
        clientSegment.setHandbooksKit(this.handbooksKitDTOToHandbooksKitWithoutContext(clientSegmentDTO.getHandbooksKit()));
        clientSegment.setByDefault(clientSegmentDTO.getByDefault());
        clientSegment.setEditable(clientSegmentDTO.getEditable());

        return clientSegment;
    }

    /**
     * The node of this availability is not mapped here. The node helper that owns the list sets
     * it to the node being built.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailabilityWithoutContext(OperationNodeAvailabilityDTO dto) {
        // A null DTO gives null. Otherwise a new availability is built, with its segment and
        // scheme converted without a context.
        if (dto == null) {
            return null;
        }

        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();
        operationNodeAvailability.setId(dto.getId());
        operationNodeAvailability.setClientSegment(this.clientSegmentDTOToClientSegmentWithoutContext(dto.getClientSegment()));
        // The node is assigned by operationNodeDTOToOperationNodeWithoutContext after the list is
        // built, so the node and its availabilities do not rebuild each other.
        operationNodeAvailability.setDispatchingScheme(this.dispatchingSchemeDTOToDispatchingSchemeWithoutContext(dto.getDispatchingScheme()));
        operationNodeAvailability.setActive(dto.getActive());
        operationNodeAvailability.setVisible(dto.getVisible());

        return operationNodeAvailability;
    }

    /**
     * Converts each availability DTO in order. Each result still lacks its node until the calling
     * node helper assigns it.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityListWithoutContext(List<OperationNodeAvailabilityDTO> dtoList) {
        if (dtoList == null) {
            return null;
        }

        List<OperationNodeAvailability> list = new ArrayList<>(dtoList.size());
        for (OperationNodeAvailabilityDTO dto : dtoList) {
            list.add(this.operationNodeAvailabilityDTOToOperationNodeAvailabilityWithoutContext(dto));
        }

        return list;
    }

    /**
     * Context-free node copy used by toEntity. The parent chain and schedule must be free of loops
     * back to this DTO.
     */
    protected OperationNode operationNodeDTOToOperationNodeWithoutContext(OperationNodeDTO operationNodeDTO) {
        if (operationNodeDTO == null) {
            return null;
        }

        OperationNode operationNode = new OperationNode();
        operationNode.setId(operationNodeDTO.getId());
        operationNode.setNameRu(operationNodeDTO.getNameRu());
        operationNode.setNameEn(operationNodeDTO.getNameEn());
        operationNode.setNameCustomLanguage1(operationNodeDTO.getNameCustomLanguage1());
        operationNode.setNameCustomLanguage2(operationNodeDTO.getNameCustomLanguage2());
        operationNode.setNameCustomLanguage3(operationNodeDTO.getNameCustomLanguage3());
        // The operation, tree and schedule are rebuilt per node, so nodes built by one toEntity
        // call never share them.
        operationNode.setOperation(this.operationDTOToOperationWithoutContext(operationNodeDTO.getOperation()));
        operationNode.setOperationTree(this.operationTreeDTOToOperationTreeWithoutContext(operationNodeDTO.getOperationTree()));
        operationNode.setDisplayNameRu(operationNodeDTO.getDisplayNameRu());
        operationNode.setDisplayNameEn(operationNodeDTO.getDisplayNameEn());
        operationNode.setDisplayNameCustomLanguage1(operationNodeDTO.getDisplayNameCustomLanguage1());
        operationNode.setDisplayNameCustomLanguage2(operationNodeDTO.getDisplayNameCustomLanguage2());
        operationNode.setDisplayNameCustomLanguage3(operationNodeDTO.getDisplayNameCustomLanguage3());
        operationNode.setDescriptionRu(operationNodeDTO.getDescriptionRu());
        operationNode.setDescriptionEn(operationNodeDTO.getDescriptionEn());
        operationNode.setDescriptionCustomLanguage1(operationNodeDTO.getDescriptionCustomLanguage1());
        operationNode.setDescriptionCustomLanguage2(operationNodeDTO.getDescriptionCustomLanguage2());
        operationNode.setDescriptionCustomLanguage3(operationNodeDTO.getDescriptionCustomLanguage3());
        // Each ancestor is rebuilt by recursion, with a new object per level. For example, C under
        // B under A yields three new nodes, and a second path to B yields a fourth.
        operationNode.setParent(this.operationNodeDTOToOperationNodeWithoutContext(operationNodeDTO.getParent()));
        operationNode.setOrderNumber(operationNodeDTO.getOrderNumber());
        operationNode.setSchedule(this.scheduleDTOToScheduleWithoutContext(operationNodeDTO.getSchedule()));
        operationNode.setPreRegistrationLimitPerInterval(operationNodeDTO.getPreRegistrationLimitPerInterval());
        operationNode.setTicketLimit(operationNodeDTO.getTicketLimit());
        operationNode.setLiveQueueTicketLimit(operationNodeDTO.getLiveQueueTicketLimit());
        operationNode.setPreRegistrationTicketLimit(operationNodeDTO.getPreRegistrationTicketLimit());
        operationNode.setPreRegistrationInternetTicketLimit(operationNodeDTO.getPreRegistrationInternetTicketLimit());
        operationNode.setPreRegistrationTicketKioskTicketLimit(operationNodeDTO.getPreRegistrationTicketKioskTicketLimit());
        operationNode.setPreRegistrationAdministrationModuleTicketLimit(operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit());
        // Each availability in the list points to this operationNode instance.
        List<OperationNodeAvailability> availabilities = this.operationNodeAvailabilityDTOListToOperationNodeAvailabilityListWithoutContext(operationNodeDTO.getOperationNodeAvailabilities());
        // A null list passes straight through to the setter, and null entries inside a list are
        // left as they are.
        if (availabilities != null) {
            for (OperationNodeAvailability availability : availabilities) {
                if (availability != null) {
                    availability.setOperationNode(operationNode);
                }
            }
        }
        // The list is set only after every availability in it has been linked, so the node is
        // never given availabilities that lack their node.
        operationNode.setOperationNodeAvailabilities(availabilities);

        return operationNode;
    }

    /**
     * Creates a new way-of-queuing entity per call from id and both names.
     */
    protected WayOfQueuing wayOfQueuingDTOToWayOfQueuingWithoutContext(WayOfQueuingDTO wayOfQueuingDTO) {
        if (wayOfQueuingDTO == null) {
            return null;
        }

        WayOfQueuing wayOfQueuing = new WayOfQueuing();
        wayOfQueuing.setId(wayOfQueuingDTO.getId());
        wayOfQueuing.setNameRu(wayOfQueuingDTO.getNameRu());
        wayOfQueuing.setNameEn(wayOfQueuingDTO.getNameEn());

        return wayOfQueuing;
    }
}
