/*
 * MapStruct mapper contract for converting the client service metrics report entity to its DTO and
 * back, as declared by GenericMapper.
 */
package q5.mapper.reports;

import org.mapstruct.Mapper;

import q5.domain.reports.ClientsServiceMetricsReport;
import q5.dto.reports.ClientsServiceMetricsReportDTO;
import q5.mapper.GenericMapper;

@Mapper
public interface ClientsServiceMetricsReportMapper extends GenericMapper<ClientsServiceMetricsReport, ClientsServiceMetricsReportDTO> {

}
