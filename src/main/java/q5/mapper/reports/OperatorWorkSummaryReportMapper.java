/*
 * Declares the MapStruct mapper between OperatorWorkSummaryReport and its DTO, taking every
 * conversion method from GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.OperatorWorkSummaryReport;
import q5.dto.reports.OperatorWorkSummaryReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface OperatorWorkSummaryReportMapper
        extends GenericMapper<OperatorWorkSummaryReport, OperatorWorkSummaryReportDTO> {}
