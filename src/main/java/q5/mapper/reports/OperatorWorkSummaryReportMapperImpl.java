/*
 * Converts operator work summary rows, keyed by year, month, day, hour, department and user,
 * between entity and DTO as a Spring bean implementing OperatorWorkSummaryReportMapper.
 * Single-object methods consult the shared CycleAvoidingMappingContext first, register the new
 * target in it, then copy fields. List methods map element by element through the inherited
 * single-item conversions. The two directions are not symmetric: toward the DTO the four time and
 * downtime figures are set only when the entity value is non-null, while toward the entity every
 * field is set unconditionally.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.OperatorWorkSummaryReport;
import q5.dto.reports.OperatorWorkSummaryReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

@Component
public class OperatorWorkSummaryReportMapperImpl implements OperatorWorkSummaryReportMapper {

    @Override
    public OperatorWorkSummaryReportDTO toDTOCycleAvoiding(
            OperatorWorkSummaryReport entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A target already registered for this entity in the same context is returned as is,
        // without copying fields again.
        OperatorWorkSummaryReportDTO target =
                cycleAvoidingMappingContext.getMappedInstance(entity, OperatorWorkSummaryReportDTO.class);
        if (target != null) {
            return target;
        }

        if (entity == null) {
            return null;
        }

        OperatorWorkSummaryReportDTO operatorWorkSummaryReportDTO = new OperatorWorkSummaryReportDTO();

        // The new DTO is stored before any field is set, so a lookup with the same context during
        // the copy finds this object.
        cycleAvoidingMappingContext.storeMappedInstance(entity, operatorWorkSummaryReportDTO);

        // Identity and time-bucket fields are copied without checks, so a null hour or day in the
        // entity reaches the DTO setter as null.
        operatorWorkSummaryReportDTO.setId(entity.getId());
        operatorWorkSummaryReportDTO.setYear(entity.getYear());
        operatorWorkSummaryReportDTO.setMonth(entity.getMonth());
        operatorWorkSummaryReportDTO.setDay(entity.getDay());
        operatorWorkSummaryReportDTO.setHour(entity.getHour());
        operatorWorkSummaryReportDTO.setDepartmentName(entity.getDepartmentName());
        operatorWorkSummaryReportDTO.setUserName(entity.getUserName());
        // When sumWorkplaceTime is null the setter is skipped, so the DTO keeps whatever value its
        // own construction gave it rather than being set to null; the three checks below work the
        // same way.
        if (entity.getSumWorkplaceTime() != null) {
            operatorWorkSummaryReportDTO.setSumWorkplaceTime(entity.getSumWorkplaceTime());
        }
        if (entity.getClientServiceTime() != null) {
            operatorWorkSummaryReportDTO.setClientServiceTime(entity.getClientServiceTime());
        }
        if (entity.getDowntime() != null) {
            operatorWorkSummaryReportDTO.setDowntime(entity.getDowntime());
        }
        if (entity.getDowntimePercent() != null) {
            operatorWorkSummaryReportDTO.setDowntimePercent(entity.getDowntimePercent());
        }

        return operatorWorkSummaryReportDTO;
    }

    @Override
    public List<OperatorWorkSummaryReportDTO> toDTOS(List<OperatorWorkSummaryReport> entities) {
        if (entities == null) {
            return null;
        }

        // Pre-sized to the input; output order matches input order and each element goes through
        // toDTO.
        List<OperatorWorkSummaryReportDTO> list = new ArrayList<OperatorWorkSummaryReportDTO>(entities.size());
        for (OperatorWorkSummaryReport operatorWorkSummaryReport : entities) {
            list.add(toDTO(operatorWorkSummaryReport));
        }

        return list;
    }

    @Override
    public List<OperatorWorkSummaryReport> toEntities(List<OperatorWorkSummaryReportDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        // Same pattern toward entities; a null list returns null rather than an empty list.
        List<OperatorWorkSummaryReport> list = new ArrayList<OperatorWorkSummaryReport>(dtos.size());
        for (OperatorWorkSummaryReportDTO operatorWorkSummaryReportDTO : dtos) {
            list.add(toEntity(operatorWorkSummaryReportDTO));
        }

        return list;
    }

    @Override
    public OperatorWorkSummaryReport toEntityCycleAvoiding(
            OperatorWorkSummaryReportDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperatorWorkSummaryReport target =
                cycleAvoidingMappingContext.getMappedInstance(dto, OperatorWorkSummaryReport.class);
        if (target != null) {
            return target;
        }

        if (dto == null) {
            return null;
        }

        OperatorWorkSummaryReport operatorWorkSummaryReport = new OperatorWorkSummaryReport();

        cycleAvoidingMappingContext.storeMappedInstance(dto, operatorWorkSummaryReport);

        operatorWorkSummaryReport.setId(dto.getId());
        operatorWorkSummaryReport.setYear(dto.getYear());
        operatorWorkSummaryReport.setMonth(dto.getMonth());
        operatorWorkSummaryReport.setDay(dto.getDay());
        operatorWorkSummaryReport.setHour(dto.getHour());
        operatorWorkSummaryReport.setDepartmentName(dto.getDepartmentName());
        operatorWorkSummaryReport.setUserName(dto.getUserName());
        // Unlike the DTO direction, these four values are set even when null, so a null in the DTO
        // becomes a null in the entity.
        operatorWorkSummaryReport.setSumWorkplaceTime(dto.getSumWorkplaceTime());
        operatorWorkSummaryReport.setClientServiceTime(dto.getClientServiceTime());
        operatorWorkSummaryReport.setDowntime(dto.getDowntime());
        operatorWorkSummaryReport.setDowntimePercent(dto.getDowntimePercent());

        return operatorWorkSummaryReport;
    }
}
