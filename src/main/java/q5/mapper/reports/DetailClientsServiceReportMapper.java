/*
 * MapStruct mapper contract linking the detailed client service report entity with its DTO through
 * GenericMapper's methods.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.DetailClientsServiceReport;
import q5.dto.reports.DetailClientsServiceReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface DetailClientsServiceReportMapper extends GenericMapper<DetailClientsServiceReport, DetailClientsServiceReportDTO> {

}
