/*
 * Moves detailed per-visit client service records between the entity and its DTO, singly or as
 * lists. Each single-record method first asks a CycleAvoidingMappingContext for a target already
 * made from the same source and returns it if found. Otherwise it creates the target, records it
 * in the context, and copies eighteen properties across as they are. The list methods return null
 * for a null list, keep the order, and route each element through toDTO or toEntity.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.DetailClientsServiceReport;
import q5.dto.reports.DetailClientsServiceReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

/**
 * The Spring component annotation makes this class a bean that can be injected where
 * DetailClientsServiceReportMapper is expected.
 */
@Component
public class DetailClientsServiceReportMapperImpl implements DetailClientsServiceReportMapper {

    @Override
    public DetailClientsServiceReportDTO toDTOCycleAvoiding(DetailClientsServiceReport detailClientsServiceReport, CycleAvoidingMappingContext context) {
        // The lookup happens before the null check, so a null report is also passed to the
        // context. A found DTO is returned without recopying any field.
        DetailClientsServiceReportDTO detailClientsServiceReportDTO = context.getMappedInstance( detailClientsServiceReport, DetailClientsServiceReportDTO.class );
        if ( detailClientsServiceReportDTO == null ) {
            // With nothing found in the context, a null report maps to null.
            if ( detailClientsServiceReport == null ) {
                return null;
            }

            detailClientsServiceReportDTO = new DetailClientsServiceReportDTO();
            // The DTO is stored while still empty, so any later lookup of this report in the same
            // context returns this instance.
            context.storeMappedInstance( detailClientsServiceReport, detailClientsServiceReportDTO );

            // Eighteen properties are copied one for one, passed from getter to setter without
            // conversion or null checks.
            detailClientsServiceReportDTO.setId( detailClientsServiceReport.getId() );
            detailClientsServiceReportDTO.setDepartmentName( detailClientsServiceReport.getDepartmentName() );
            detailClientsServiceReportDTO.setWorkplaceName( detailClientsServiceReport.getWorkplaceName() );
            detailClientsServiceReportDTO.setUserLogin( detailClientsServiceReport.getUserLogin() );
            detailClientsServiceReportDTO.setUserName( detailClientsServiceReport.getUserName() );
            detailClientsServiceReportDTO.setServiceDate( detailClientsServiceReport.getServiceDate() );
            detailClientsServiceReportDTO.setConfirmationCode( detailClientsServiceReport.getConfirmationCode() );
            detailClientsServiceReportDTO.setTicketLetterAndNumber( detailClientsServiceReport.getTicketLetterAndNumber() );
            detailClientsServiceReportDTO.setGroupName( detailClientsServiceReport.getGroupName() );
            detailClientsServiceReportDTO.setOperationName( detailClientsServiceReport.getOperationName() );
            // The ticket receipt time, waiting time, service start time and service time are
            // copied independently; waiting time is not derived from the two timestamps here, so
            // inconsistent values pass through unchanged.
            detailClientsServiceReportDTO.setTimeReceiptTicket( detailClientsServiceReport.getTimeReceiptTicket() );
            detailClientsServiceReportDTO.setWaitingTime( detailClientsServiceReport.getWaitingTime() );
            detailClientsServiceReportDTO.setCustomerServiceStartTime( detailClientsServiceReport.getCustomerServiceStartTime() );
            detailClientsServiceReportDTO.setServiceTime( detailClientsServiceReport.getServiceTime() );
            detailClientsServiceReportDTO.setClientSegmentName( detailClientsServiceReport.getClientSegmentName() );
            detailClientsServiceReportDTO.setDenialServiceSymptom( detailClientsServiceReport.getDenialServiceSymptom() );
            detailClientsServiceReportDTO.setServiceChangeSign( detailClientsServiceReport.getServiceChangeSign() );
            detailClientsServiceReportDTO.setAuthorizationMethod( detailClientsServiceReport.getAuthorizationMethod() );
        }

        return detailClientsServiceReportDTO;
    }

    @Override
    public List<DetailClientsServiceReportDTO> toDTOS(List<DetailClientsServiceReport> detailClientsServiceReports) {
        // A null list yields null, and an empty list yields an empty ArrayList.
        if ( detailClientsServiceReports == null ) {
            return null;
        }

        // The output is presized to the input and filled in order, so each DTO sits at the same
        // index as its source.
        List<DetailClientsServiceReportDTO> list = new ArrayList<DetailClientsServiceReportDTO>( detailClientsServiceReports.size() );
        for ( DetailClientsServiceReport detailClientsServiceReport : detailClientsServiceReports ) {
            // Elements, null ones included, go to toDTO as they are.
            list.add( toDTO( detailClientsServiceReport ) );
        }

        return list;
    }

    @Override
    public List<DetailClientsServiceReport> toEntities(List<DetailClientsServiceReportDTO> detailClientsServiceReportDTOS) {
        // The same rules as toDTOS apply in the reverse direction: null in gives null out, and
        // order and size are kept.
        if ( detailClientsServiceReportDTOS == null ) {
            return null;
        }

        List<DetailClientsServiceReport> list = new ArrayList<DetailClientsServiceReport>( detailClientsServiceReportDTOS.size() );
        for ( DetailClientsServiceReportDTO detailClientsServiceReportDTO : detailClientsServiceReportDTOS ) {
            // Each DTO is turned into an entity by toEntity.
            list.add( toEntity( detailClientsServiceReportDTO ) );
        }

        return list;
    }

    @Override
    public DetailClientsServiceReport toEntityCycleAvoiding(DetailClientsServiceReportDTO detailClientsServiceReportDTO, CycleAvoidingMappingContext context) {
        // An entity already recorded for this DTO in the context is returned as it is, with no
        // fields copied again.
        DetailClientsServiceReport detailClientsServiceReport = context.getMappedInstance( detailClientsServiceReportDTO, DetailClientsServiceReport.class );
        if ( detailClientsServiceReport == null ) {
            if ( detailClientsServiceReportDTO == null ) {
                // A null DTO with no recorded mapping produces a null entity.
                return null;
            }

            detailClientsServiceReport = new DetailClientsServiceReport();
            // The link is recorded before the setters run, matching the order used in the DTO
            // direction.
            context.storeMappedInstance( detailClientsServiceReportDTO, detailClientsServiceReport );

            // These are the same eighteen properties in the same order as toDTOCycleAvoiding; a
            // property left out of either list would be dropped on that side.
            detailClientsServiceReport.setId( detailClientsServiceReportDTO.getId() );
            detailClientsServiceReport.setDepartmentName( detailClientsServiceReportDTO.getDepartmentName() );
            detailClientsServiceReport.setWorkplaceName( detailClientsServiceReportDTO.getWorkplaceName() );
            detailClientsServiceReport.setUserLogin( detailClientsServiceReportDTO.getUserLogin() );
            detailClientsServiceReport.setUserName( detailClientsServiceReportDTO.getUserName() );
            detailClientsServiceReport.setServiceDate( detailClientsServiceReportDTO.getServiceDate() );
            detailClientsServiceReport.setConfirmationCode( detailClientsServiceReportDTO.getConfirmationCode() );
            detailClientsServiceReport.setTicketLetterAndNumber( detailClientsServiceReportDTO.getTicketLetterAndNumber() );
            detailClientsServiceReport.setGroupName( detailClientsServiceReportDTO.getGroupName() );
            detailClientsServiceReport.setOperationName( detailClientsServiceReportDTO.getOperationName() );
            detailClientsServiceReport.setTimeReceiptTicket( detailClientsServiceReportDTO.getTimeReceiptTicket() );
            detailClientsServiceReport.setWaitingTime( detailClientsServiceReportDTO.getWaitingTime() );
            detailClientsServiceReport.setCustomerServiceStartTime( detailClientsServiceReportDTO.getCustomerServiceStartTime() );
            detailClientsServiceReport.setServiceTime( detailClientsServiceReportDTO.getServiceTime() );
            detailClientsServiceReport.setClientSegmentName( detailClientsServiceReportDTO.getClientSegmentName() );
            detailClientsServiceReport.setDenialServiceSymptom( detailClientsServiceReportDTO.getDenialServiceSymptom() );
            detailClientsServiceReport.setServiceChangeSign( detailClientsServiceReportDTO.getServiceChangeSign() );
            detailClientsServiceReport.setAuthorizationMethod( detailClientsServiceReportDTO.getAuthorizationMethod() );
        }

        // Returns the reused entity or the newly populated one.
        return detailClientsServiceReport;
    }
}
