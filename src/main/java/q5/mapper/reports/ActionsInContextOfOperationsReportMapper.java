/*
 * MapStruct mapper contract that converts the actions-in-context-of-operations report entity to
 * its DTO and back, using methods inherited from GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.ActionsInContextOfOperationsReport;
import q5.dto.reports.ActionsInContextOfOperationsReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface ActionsInContextOfOperationsReportMapper extends GenericMapper<ActionsInContextOfOperationsReport, ActionsInContextOfOperationsReportDTO> {

}
