/*
 * Declares the MapStruct mapper between TicketsReport and its DTO via GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.TicketsReport;
import q5.dto.reports.TicketsReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface TicketsReportMapper extends GenericMapper<TicketsReport, TicketsReportDTO> {}
