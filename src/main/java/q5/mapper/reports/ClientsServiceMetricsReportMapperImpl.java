/*
 * Copies client service metrics report data between the entity and its DTO, one record or a whole
 * list at a time. The single-record methods check a CycleAvoidingMappingContext for an earlier
 * result from the same source. If there is none, they create the target, store it in the context,
 * and then copy twenty properties across unchanged. The list methods pass null through, keep the
 * input order, and convert each element with toDTO or toEntity.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.ClientsServiceMetricsReport;
import q5.dto.reports.ClientsServiceMetricsReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

/**
 * Marked as a Spring component so that it is discovered and injected wherever
 * ClientsServiceMetricsReportMapper is required.
 */
@Component
public class ClientsServiceMetricsReportMapperImpl implements ClientsServiceMetricsReportMapper {

    @Override
    public ClientsServiceMetricsReportDTO toDTOCycleAvoiding(ClientsServiceMetricsReport clientsServiceMetricsReport, CycleAvoidingMappingContext context) {
        // The context is checked first, even when the source is null. A DTO already recorded for
        // this report is returned without touching its fields again.
        ClientsServiceMetricsReportDTO clientsServiceMetricsReportDTO = context.getMappedInstance( clientsServiceMetricsReport, ClientsServiceMetricsReportDTO.class );
        if ( clientsServiceMetricsReportDTO == null ) {
            // A null report with no recorded mapping produces null, not an empty DTO.
            if ( clientsServiceMetricsReport == null ) {
                return null;
            }

            clientsServiceMetricsReportDTO = new ClientsServiceMetricsReportDTO();
            // The empty DTO is stored before any field is set, so later lookups of this report in
            // the same context get this instance.
            context.storeMappedInstance( clientsServiceMetricsReport, clientsServiceMetricsReportDTO );

            // Twenty values are moved one to one with no conversion or null handling, so a null
            // field in the entity stays null in the DTO.
            clientsServiceMetricsReportDTO.setId( clientsServiceMetricsReport.getId() );
            clientsServiceMetricsReportDTO.setDepartmentName( clientsServiceMetricsReport.getDepartmentName() );
            clientsServiceMetricsReportDTO.setOperationGroupName( clientsServiceMetricsReport.getOperationGroupName() );
            clientsServiceMetricsReportDTO.setUserName( clientsServiceMetricsReport.getUserName() );
            clientsServiceMetricsReportDTO.setClientSegmentName( clientsServiceMetricsReport.getClientSegmentName() );
            // The date is carried as four separate parts, year, month, day and hour, and each part
            // is copied on its own; nothing here joins them or checks that they form a valid date.
            clientsServiceMetricsReportDTO.setDateYear( clientsServiceMetricsReport.getDateYear() );
            clientsServiceMetricsReportDTO.setDateMonth( clientsServiceMetricsReport.getDateMonth() );
            clientsServiceMetricsReportDTO.setDateDay( clientsServiceMetricsReport.getDateDay() );
            clientsServiceMetricsReportDTO.setDateHour( clientsServiceMetricsReport.getDateHour() );
            clientsServiceMetricsReportDTO.setNumberTickets( clientsServiceMetricsReport.getNumberTickets() );
            clientsServiceMetricsReportDTO.setTotalNumberOperations( clientsServiceMetricsReport.getTotalNumberOperations() );
            clientsServiceMetricsReportDTO.setNumberServedClients( clientsServiceMetricsReport.getNumberServedClients() );
            clientsServiceMetricsReportDTO.setPercentServedClients( clientsServiceMetricsReport.getPercentServedClients() );
            // Counts and their percentages travel as separate fields, and no percentage is
            // recomputed from its count here; a count of 8 and a percent of 40 are copied exactly
            // as given.
            clientsServiceMetricsReportDTO.setNumberClientsWaitedNoMoreN( clientsServiceMetricsReport.getNumberClientsWaitedNoMoreN() );
            clientsServiceMetricsReportDTO.setPercentClientsWaitedNoMoreN( clientsServiceMetricsReport.getPercentClientsWaitedNoMoreN() );
            clientsServiceMetricsReportDTO.setNumberOutOfServiceCustomers( clientsServiceMetricsReport.getNumberOutOfServiceCustomers() );
            clientsServiceMetricsReportDTO.setPercentOutOfServiceCustomers( clientsServiceMetricsReport.getPercentOutOfServiceCustomers() );
            clientsServiceMetricsReportDTO.setAverageServiceTime( clientsServiceMetricsReport.getAverageServiceTime() );
            clientsServiceMetricsReportDTO.setAverageWaitingTime( clientsServiceMetricsReport.getAverageWaitingTime() );
            clientsServiceMetricsReportDTO.setAverageTimeSpentInDepartment( clientsServiceMetricsReport.getAverageTimeSpentInDepartment() );
        }

        return clientsServiceMetricsReportDTO;
    }

    @Override
    public List<ClientsServiceMetricsReportDTO> toDTOS(List<ClientsServiceMetricsReport> clientsServiceMetricsReports) {
        // A null input list yields null; an empty list yields an empty ArrayList.
        if ( clientsServiceMetricsReports == null ) {
            return null;
        }

        // The result is sized to the input and filled in the same order, so position i in the
        // output belongs to position i in the input.
        List<ClientsServiceMetricsReportDTO> list = new ArrayList<ClientsServiceMetricsReportDTO>( clientsServiceMetricsReports.size() );
        for ( ClientsServiceMetricsReport clientsServiceMetricsReport : clientsServiceMetricsReports ) {
            // Every element is passed to toDTO as it stands, including null elements.
            list.add( toDTO( clientsServiceMetricsReport ) );
        }

        return list;
    }

    @Override
    public List<ClientsServiceMetricsReport> toEntities(List<ClientsServiceMetricsReportDTO> clientsServiceMetricsReportDTOS) {
        // Same contract as toDTOS in reverse: null stays null, empty stays empty, and order is
        // kept.
        if ( clientsServiceMetricsReportDTOS == null ) {
            return null;
        }

        List<ClientsServiceMetricsReport> list = new ArrayList<ClientsServiceMetricsReport>( clientsServiceMetricsReportDTOS.size() );
        for ( ClientsServiceMetricsReportDTO clientsServiceMetricsReportDTO : clientsServiceMetricsReportDTOS ) {
            // Each DTO becomes an entity through toEntity, one call per element.
            list.add( toEntity( clientsServiceMetricsReportDTO ) );
        }

        return list;
    }

    @Override
    public ClientsServiceMetricsReport toEntityCycleAvoiding(ClientsServiceMetricsReportDTO clientsServiceMetricsReportDTO, CycleAvoidingMappingContext context) {
        // The context is consulted for an entity already built from this DTO, and any hit is
        // returned unchanged.
        ClientsServiceMetricsReport clientsServiceMetricsReport = context.getMappedInstance( clientsServiceMetricsReportDTO, ClientsServiceMetricsReport.class );
        if ( clientsServiceMetricsReport == null ) {
            // A null DTO that the context does not know maps to a null entity.
            if ( clientsServiceMetricsReportDTO == null ) {
                return null;
            }

            clientsServiceMetricsReport = new ClientsServiceMetricsReport();
            // Storing the entity before filling it keeps the DTO-to-entity link in the context
            // while the setters run.
            context.storeMappedInstance( clientsServiceMetricsReportDTO, clientsServiceMetricsReport );

            // This is the same twenty-property list as the DTO direction, in the same order, so a
            // field missing from either list would be lost on one side of a round trip.
            clientsServiceMetricsReport.setId( clientsServiceMetricsReportDTO.getId() );
            clientsServiceMetricsReport.setDepartmentName( clientsServiceMetricsReportDTO.getDepartmentName() );
            clientsServiceMetricsReport.setOperationGroupName( clientsServiceMetricsReportDTO.getOperationGroupName() );
            clientsServiceMetricsReport.setUserName( clientsServiceMetricsReportDTO.getUserName() );
            clientsServiceMetricsReport.setClientSegmentName( clientsServiceMetricsReportDTO.getClientSegmentName() );
            clientsServiceMetricsReport.setDateYear( clientsServiceMetricsReportDTO.getDateYear() );
            clientsServiceMetricsReport.setDateMonth( clientsServiceMetricsReportDTO.getDateMonth() );
            clientsServiceMetricsReport.setDateDay( clientsServiceMetricsReportDTO.getDateDay() );
            clientsServiceMetricsReport.setDateHour( clientsServiceMetricsReportDTO.getDateHour() );
            clientsServiceMetricsReport.setNumberTickets( clientsServiceMetricsReportDTO.getNumberTickets() );
            clientsServiceMetricsReport.setTotalNumberOperations( clientsServiceMetricsReportDTO.getTotalNumberOperations() );
            clientsServiceMetricsReport.setNumberServedClients( clientsServiceMetricsReportDTO.getNumberServedClients() );
            clientsServiceMetricsReport.setPercentServedClients( clientsServiceMetricsReportDTO.getPercentServedClients() );
            clientsServiceMetricsReport.setNumberClientsWaitedNoMoreN( clientsServiceMetricsReportDTO.getNumberClientsWaitedNoMoreN() );
            clientsServiceMetricsReport.setPercentClientsWaitedNoMoreN( clientsServiceMetricsReportDTO.getPercentClientsWaitedNoMoreN() );
            clientsServiceMetricsReport.setNumberOutOfServiceCustomers( clientsServiceMetricsReportDTO.getNumberOutOfServiceCustomers() );
            clientsServiceMetricsReport.setPercentOutOfServiceCustomers( clientsServiceMetricsReportDTO.getPercentOutOfServiceCustomers() );
            clientsServiceMetricsReport.setAverageServiceTime( clientsServiceMetricsReportDTO.getAverageServiceTime() );
            clientsServiceMetricsReport.setAverageWaitingTime( clientsServiceMetricsReportDTO.getAverageWaitingTime() );
            clientsServiceMetricsReport.setAverageTimeSpentInDepartment( clientsServiceMetricsReportDTO.getAverageTimeSpentInDepartment() );
        }

        // Returns the reused entity or the one just populated.
        return clientsServiceMetricsReport;
    }
}
