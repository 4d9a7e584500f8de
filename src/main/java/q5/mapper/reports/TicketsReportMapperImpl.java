/*
 * Converts per-ticket report rows between entity and DTO as a Spring bean implementing
 * TicketsReportMapper. A row holds the ticket, department, operation, workplace and operator,
 * registration and service start and finish times, and service, deferred, waiting and presence
 * durations. Single-object methods check the shared CycleAvoidingMappingContext for an existing
 * target before creating one, then register it and copy thirteen fields. The list methods delegate
 * each element, in order, to the inherited single-item toDTO or toEntity.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.TicketsReport;
import q5.dto.reports.TicketsReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

@Component
public class TicketsReportMapperImpl implements TicketsReportMapper {

    @Override
    public TicketsReportDTO toDTOCycleAvoiding(
            TicketsReport entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // An entity already mapped with this context returns its existing DTO without a second
        // copy.
        TicketsReportDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, TicketsReportDTO.class);
        if (target != null) {
            return target;
        }

        if (entity == null) {
            return null;
        }

        TicketsReportDTO ticketsReportDTO = new TicketsReportDTO();

        // Registering before filling lets lookups for this entity during the copy see the same
        // DTO.
        cycleAvoidingMappingContext.storeMappedInstance(entity, ticketsReportDTO);

        // Fields pass through unchanged with no null checks, so a null registration time stays
        // null.
        ticketsReportDTO.setId(entity.getId());
        ticketsReportDTO.setDepartmentName(entity.getDepartmentName());
        ticketsReportDTO.setTicket(entity.getTicket());
        ticketsReportDTO.setOperationName(entity.getOperationName());
        ticketsReportDTO.setWorkplaceName(entity.getWorkplaceName());
        ticketsReportDTO.setOperatorName(entity.getOperatorName());
        ticketsReportDTO.setRegistrationDateTime(entity.getRegistrationDateTime());
        ticketsReportDTO.setStartServiceTime(entity.getStartServiceTime());
        ticketsReportDTO.setFinishServiceTime(entity.getFinishServiceTime());
        // Durations are copied, not derived from the start and finish times, so they keep the
        // source's values even if those times disagree.
        ticketsReportDTO.setServiceDurationTime(entity.getServiceDurationTime());
        ticketsReportDTO.setDeferredTime(entity.getDeferredTime());
        ticketsReportDTO.setWaitingDurationTime(entity.getWaitingDurationTime());
        ticketsReportDTO.setPresenceInDepartmentTime(entity.getPresenceInDepartmentTime());

        return ticketsReportDTO;
    }

    @Override
    public List<TicketsReportDTO> toDTOS(List<TicketsReport> entities) {
        if (entities == null) {
            return null;
        }

        // Pre-sized to the input; element order is preserved and each entity goes through toDTO.
        List<TicketsReportDTO> list = new ArrayList<TicketsReportDTO>(entities.size());
        for (TicketsReport ticketsReport : entities) {
            list.add(toDTO(ticketsReport));
        }

        return list;
    }

    @Override
    public List<TicketsReport> toEntities(List<TicketsReportDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        // Same loop toward entities; a null list returns null rather than an empty list.
        List<TicketsReport> list = new ArrayList<TicketsReport>(dtos.size());
        for (TicketsReportDTO ticketsReportDTO : dtos) {
            list.add(toEntity(ticketsReportDTO));
        }

        return list;
    }

    @Override
    public TicketsReport toEntityCycleAvoiding(
            TicketsReportDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A DTO already mapped with this context returns the stored entity instance.
        TicketsReport target = cycleAvoidingMappingContext.getMappedInstance(dto, TicketsReport.class);
        if (target != null) {
            return target;
        }

        if (dto == null) {
            return null;
        }

        TicketsReport ticketsReport = new TicketsReport();

        cycleAvoidingMappingContext.storeMappedInstance(dto, ticketsReport);

        // The same thirteen fields as the DTO direction are copied back, so both methods must
        // change together when a field is added.
        ticketsReport.setId(dto.getId());
        ticketsReport.setDepartmentName(dto.getDepartmentName());
        ticketsReport.setTicket(dto.getTicket());
        ticketsReport.setOperationName(dto.getOperationName());
        ticketsReport.setWorkplaceName(dto.getWorkplaceName());
        ticketsReport.setOperatorName(dto.getOperatorName());
        ticketsReport.setRegistrationDateTime(dto.getRegistrationDateTime());
        ticketsReport.setStartServiceTime(dto.getStartServiceTime());
        ticketsReport.setFinishServiceTime(dto.getFinishServiceTime());
        ticketsReport.setServiceDurationTime(dto.getServiceDurationTime());
        ticketsReport.setDeferredTime(dto.getDeferredTime());
        ticketsReport.setWaitingDurationTime(dto.getWaitingDurationTime());
        ticketsReport.setPresenceInDepartmentTime(dto.getPresenceInDepartmentTime());

        return ticketsReport;
    }
}
