/*
 * MapStruct mapper contract converting the detailed operator work report entity to its DTO and
 * back via GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.DetailOperatorWorkReport;
import q5.dto.reports.DetailOperatorWorkReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface DetailOperatorWorkReportMapper extends GenericMapper<DetailOperatorWorkReport, DetailOperatorWorkReportDTO> {
}
