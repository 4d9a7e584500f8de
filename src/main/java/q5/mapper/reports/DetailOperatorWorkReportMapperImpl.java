/*
 * Converts detail operator work report records between the domain entity and its DTO, in both
 * directions, as a Spring bean implementing DetailOperatorWorkReportMapper. Each cycle-avoiding
 * method first asks the shared CycleAvoidingMappingContext for a target already mapped from the
 * same source. If there is none, it creates a fresh object, registers it in the context and copies
 * seven fields across. The list methods walk their input in order and hand each element to the
 * inherited single-item toDTO or toEntity, so a null list gives null and an empty list gives a new
 * empty list.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.DetailOperatorWorkReport;
import q5.dto.reports.DetailOperatorWorkReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

@Component
public class DetailOperatorWorkReportMapperImpl implements DetailOperatorWorkReportMapper {

    @Override
    public DetailOperatorWorkReportDTO toDTOCycleAvoiding(
            DetailOperatorWorkReport entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The context lookup comes before the null check, so a source already mapped with this
        // context yields that same DTO instead of a second copy.
        DetailOperatorWorkReportDTO target =
                cycleAvoidingMappingContext.getMappedInstance(entity, DetailOperatorWorkReportDTO.class);
        if (target != null) {
            return target;
        }

        if (entity == null) {
            return null;
        }

        DetailOperatorWorkReportDTO detailOperatorWorkReportDTO = new DetailOperatorWorkReportDTO();

        // Registering the DTO before its fields are filled means a lookup with this context and
        // entity finds it even while copying is still under way.
        cycleAvoidingMappingContext.storeMappedInstance(entity, detailOperatorWorkReportDTO);

        // Values pass straight from getter to setter with no conversion or null check, so a null
        // in the entity reaches the DTO setter as null.
        detailOperatorWorkReportDTO.setId(entity.getId());
        detailOperatorWorkReportDTO.setDepartmentName(entity.getDepartmentName());
        detailOperatorWorkReportDTO.setUserName(entity.getUserName());
        detailOperatorWorkReportDTO.setIntervalType(entity.getIntervalType());
        detailOperatorWorkReportDTO.setStartDt(entity.getStartDt());
        detailOperatorWorkReportDTO.setEndDt(entity.getEndDt());
        detailOperatorWorkReportDTO.setSessionTime(entity.getSessionTime());

        return detailOperatorWorkReportDTO;
    }

    @Override
    public List<DetailOperatorWorkReportDTO> toDTOS(List<DetailOperatorWorkReport> entities) {
        if (entities == null) {
            return null;
        }

        // The list is pre-sized to the input, and order is kept: three entities give three DTOs in
        // the same positions, and a null element is passed on to toDTO as it is.
        List<DetailOperatorWorkReportDTO> list = new ArrayList<DetailOperatorWorkReportDTO>(entities.size());
        for (DetailOperatorWorkReport detailOperatorWorkReport : entities) {
            list.add(toDTO(detailOperatorWorkReport));
        }

        return list;
    }

    @Override
    public List<DetailOperatorWorkReport> toEntities(List<DetailOperatorWorkReportDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<DetailOperatorWorkReport> list = new ArrayList<DetailOperatorWorkReport>(dtos.size());
        for (DetailOperatorWorkReportDTO detailOperatorWorkReportDTO : dtos) {
            list.add(toEntity(detailOperatorWorkReportDTO));
        }

        return list;
    }

    @Override
    public DetailOperatorWorkReport toEntityCycleAvoiding(
            DetailOperatorWorkReportDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Mirrors toDTOCycleAvoiding but is keyed by the DTO, so the context keeps entity targets
        // apart from DTO targets by the requested class.
        DetailOperatorWorkReport target =
                cycleAvoidingMappingContext.getMappedInstance(dto, DetailOperatorWorkReport.class);
        if (target != null) {
            return target;
        }

        if (dto == null) {
            return null;
        }

        DetailOperatorWorkReport detailOperatorWorkReport = new DetailOperatorWorkReport();

        cycleAvoidingMappingContext.storeMappedInstance(dto, detailOperatorWorkReport);

        // These are the same seven fields as in the DTO direction, so adding a field means
        // touching both methods.
        detailOperatorWorkReport.setId(dto.getId());
        detailOperatorWorkReport.setDepartmentName(dto.getDepartmentName());
        detailOperatorWorkReport.setUserName(dto.getUserName());
        detailOperatorWorkReport.setIntervalType(dto.getIntervalType());
        detailOperatorWorkReport.setStartDt(dto.getStartDt());
        detailOperatorWorkReport.setEndDt(dto.getEndDt());
        detailOperatorWorkReport.setSessionTime(dto.getSessionTime());

        return detailOperatorWorkReport;
    }
}
