/*
 * Declares the MapStruct mapper between PreRecordingReport and its DTO, inheriting all conversions
 * from GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.PreRecordingReport;
import q5.dto.reports.PreRecordingReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface PreRecordingReportMapper extends GenericMapper<PreRecordingReport, PreRecordingReportDTO> {}
