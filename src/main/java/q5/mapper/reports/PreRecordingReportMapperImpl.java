/*
 * Converts pre-recording report rows between entity and DTO as a Spring bean implementing
 * PreRecordingReportMapper. A row carries a department, service date and operation name, plus
 * ticket figures as count and percentage pairs: in demand, unclaimed, and received through
 * internet, administration module or ticket kiosk. The two cycle-avoiding methods share one
 * pattern: look up the source in CycleAvoidingMappingContext, return any hit, otherwise create,
 * register and fill a new target. The list methods loop over their input in order and delegate
 * each element to the inherited single-item toDTO or toEntity.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.PreRecordingReport;
import q5.dto.reports.PreRecordingReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

@Component
public class PreRecordingReportMapperImpl implements PreRecordingReportMapper {

    @Override
    public PreRecordingReportDTO toDTOCycleAvoiding(
            PreRecordingReport entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check, so an entity mapped earlier with the same context
        // gives back the identical DTO instance.
        PreRecordingReportDTO target =
                cycleAvoidingMappingContext.getMappedInstance(entity, PreRecordingReportDTO.class);
        if (target != null) {
            return target;
        }

        // A null entity yields null, and nothing is stored in the context.
        if (entity == null) {
            return null;
        }

        PreRecordingReportDTO preRecordingReportDTO = new PreRecordingReportDTO();

        // Storing the DTO first lets any lookup for the same entity and context during the copy
        // resolve to this object.
        cycleAvoidingMappingContext.storeMappedInstance(entity, preRecordingReportDTO);

        preRecordingReportDTO.setId(entity.getId());
        preRecordingReportDTO.setDepartmentName(entity.getDepartmentName());
        preRecordingReportDTO.setServiceDate(entity.getServiceDate());
        preRecordingReportDTO.setOperationName(entity.getOperationName());
        // Count and percentage fields travel separately and nothing is recomputed here: with 20
        // total tickets and 5 in demand, the DTO gets whatever percentage the entity holds, not a
        // freshly derived 25.
        preRecordingReportDTO.setTotalPreRegistrationTickets(entity.getTotalPreRegistrationTickets());
        preRecordingReportDTO.setNumberOfTicketsInDemand(entity.getNumberOfTicketsInDemand());
        preRecordingReportDTO.setPercentageOfDemandedTicket(entity.getPercentageOfDemandedTicket());
        preRecordingReportDTO.setNumberOfUnclaimedTicket(entity.getNumberOfUnclaimedTicket());
        preRecordingReportDTO.setPercentageOfUnclaimedTicket(entity.getPercentageOfUnclaimedTicket());
        preRecordingReportDTO.setNumberReceivedViaInternet(entity.getNumberReceivedViaInternet());
        preRecordingReportDTO.setPercentageReceivedOverInternet(entity.getPercentageReceivedOverInternet());
        preRecordingReportDTO.setNumberReceivedThroughAdministrationModule(
                entity.getNumberReceivedThroughAdministrationModule());
        preRecordingReportDTO.setPercentageReceivedThroughAdministrationModule(
                entity.getPercentageReceivedThroughAdministrationModule());
        preRecordingReportDTO.setNumberReceivedThroughTicketKiosk(entity.getNumberReceivedThroughTicketKiosk());
        preRecordingReportDTO.setPercentageReceivedThroughTicketKiosk(
                entity.getPercentageReceivedThroughTicketKiosk());

        return preRecordingReportDTO;
    }

    @Override
    public List<PreRecordingReportDTO> toDTOS(List<PreRecordingReport> entities) {
        if (entities == null) {
            return null;
        }

        // Output order follows input order; the list is pre-sized to the input size and each
        // element goes through toDTO.
        List<PreRecordingReportDTO> list = new ArrayList<PreRecordingReportDTO>(entities.size());
        for (PreRecordingReport preRecordingReport : entities) {
            list.add(toDTO(preRecordingReport));
        }

        return list;
    }

    @Override
    public List<PreRecordingReport> toEntities(List<PreRecordingReportDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        // A null DTO list returns null, while an empty one returns a new empty list.
        List<PreRecordingReport> list = new ArrayList<PreRecordingReport>(dtos.size());
        for (PreRecordingReportDTO preRecordingReportDTO : dtos) {
            list.add(toEntity(preRecordingReportDTO));
        }

        return list;
    }

    @Override
    public PreRecordingReport toEntityCycleAvoiding(
            PreRecordingReportDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Keyed by the DTO and the entity class, so an entity already built from this DTO in the
        // same context is reused.
        PreRecordingReport target =
                cycleAvoidingMappingContext.getMappedInstance(dto, PreRecordingReport.class);
        if (target != null) {
            return target;
        }

        if (dto == null) {
            return null;
        }

        PreRecordingReport preRecordingReport = new PreRecordingReport();

        // The entity is registered before its fields are set, matching the DTO direction.
        cycleAvoidingMappingContext.storeMappedInstance(dto, preRecordingReport);

        preRecordingReport.setId(dto.getId());
        preRecordingReport.setDepartmentName(dto.getDepartmentName());
        preRecordingReport.setServiceDate(dto.getServiceDate());
        preRecordingReport.setOperationName(dto.getOperationName());
        // Every field is set without a null check, so the entity mirrors the DTO field for field,
        // including nulls.
        preRecordingReport.setTotalPreRegistrationTickets(dto.getTotalPreRegistrationTickets());
        preRecordingReport.setNumberOfTicketsInDemand(dto.getNumberOfTicketsInDemand());
        preRecordingReport.setPercentageOfDemandedTicket(dto.getPercentageOfDemandedTicket());
        preRecordingReport.setNumberOfUnclaimedTicket(dto.getNumberOfUnclaimedTicket());
        preRecordingReport.setPercentageOfUnclaimedTicket(dto.getPercentageOfUnclaimedTicket());
        preRecordingReport.setNumberReceivedViaInternet(dto.getNumberReceivedViaInternet());
        preRecordingReport.setPercentageReceivedOverInternet(dto.getPercentageReceivedOverInternet());
        preRecordingReport.setNumberReceivedThroughAdministrationModule(
                dto.getNumberReceivedThroughAdministrationModule());
        preRecordingReport.setPercentageReceivedThroughAdministrationModule(
                dto.getPercentageReceivedThroughAdministrationModule());
        preRecordingReport.setNumberReceivedThroughTicketKiosk(dto.getNumberReceivedThroughTicketKiosk());
        preRecordingReport.setPercentageReceivedThroughTicketKiosk(dto.getPercentageReceivedThroughTicketKiosk());

        return preRecordingReport;
    }
}
