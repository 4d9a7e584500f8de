/*
 * Converts operations-actions report entities to DTOs and back, either one object or a whole list
 * at a time, by copying each property from a getter to the matching setter. The single-object
 * methods first ask a CycleAvoidingMappingContext for a target already built from the same source
 * and return it if one exists. Otherwise they create the target, register it in the context, and
 * only then fill it. The list methods keep a null list as null, keep the order of the input, and
 * convert each element through toDTO or toEntity.
 */
package q5.mapper.reports;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.reports.ActionsInContextOfOperationsReport;
import q5.dto.reports.ActionsInContextOfOperationsReportDTO;
import q5.mapper.CycleAvoidingMappingContext;

/**
 * Spring component scanning registers this class as a bean, so code that asks for
 * ActionsInContextOfOperationsReportMapper can be given this implementation by injection.
 */
@Component
public class ActionsInContextOfOperationsReportMapperImpl implements ActionsInContextOfOperationsReportMapper {

    @Override
    public ActionsInContextOfOperationsReportDTO toDTOCycleAvoiding(ActionsInContextOfOperationsReport actionsInContextOfOperationsReport,
                                                                    CycleAvoidingMappingContext context) {
        // The lookup runs before the null check, so the context is queried even for a null source.
        // A non-null hit is returned as it is, and none of the field copies below run for it.
        ActionsInContextOfOperationsReportDTO actionsInContextOfOperationsReportDTO = context.getMappedInstance( actionsInContextOfOperationsReport, ActionsInContextOfOperationsReportDTO.class );
        if ( actionsInContextOfOperationsReportDTO == null ) {
            // This is reached only when the context had nothing for this source, and a null report
            // then maps to null rather than to an empty DTO.
            if ( actionsInContextOfOperationsReport == null ) {
                return null;
            }

            actionsInContextOfOperationsReportDTO = new ActionsInContextOfOperationsReportDTO();
            // The new DTO is registered while it is still empty, so a later lookup of the same
            // report in this context gets this one object instead of building a second copy.
            context.storeMappedInstance( actionsInContextOfOperationsReport, actionsInContextOfOperationsReportDTO );

            // Nineteen properties are copied one for one, each value passed straight from getter
            // to setter with no conversion or null check. A property added to both classes is
            // carried over only if it is also added here and in toEntityCycleAvoiding.
            actionsInContextOfOperationsReportDTO.setId( actionsInContextOfOperationsReport.getId() );
            actionsInContextOfOperationsReportDTO.setDepartmentName( actionsInContextOfOperationsReport.getDepartmentName() );
            actionsInContextOfOperationsReportDTO.setTicketLetter( actionsInContextOfOperationsReport.getTicketLetter() );
            actionsInContextOfOperationsReportDTO.setOperationOrGroup( actionsInContextOfOperationsReport.getOperationOrGroup() );
            actionsInContextOfOperationsReportDTO.setTotalNumberOperations( actionsInContextOfOperationsReport.getTotalNumberOperations() );
            actionsInContextOfOperationsReportDTO.setNumberServedClients( actionsInContextOfOperationsReport.getNumberServedClients() );
            actionsInContextOfOperationsReportDTO.setPercentServedClients( actionsInContextOfOperationsReport.getPercentServedClients() );
            actionsInContextOfOperationsReportDTO.setNumberOfUnServedClients( actionsInContextOfOperationsReport.getNumberOfUnServedClients() );
            actionsInContextOfOperationsReportDTO.setPercentOfUnServedClients( actionsInContextOfOperationsReport.getPercentOfUnServedClients() );
            actionsInContextOfOperationsReportDTO.setAverageWaitingTime( actionsInContextOfOperationsReport.getAverageWaitingTime() );
            actionsInContextOfOperationsReportDTO.setMaximumWaitingTime( actionsInContextOfOperationsReport.getMaximumWaitingTime() );
            actionsInContextOfOperationsReportDTO.setWaitingTimeLessThanAcceptable( actionsInContextOfOperationsReport.getWaitingTimeLessThanAcceptable() );
            actionsInContextOfOperationsReportDTO.setPercentWaitingTimeLessThanAcceptable( actionsInContextOfOperationsReport.getPercentWaitingTimeLessThanAcceptable() );
            actionsInContextOfOperationsReportDTO.setWaitingTimeLongerThanAllowed( actionsInContextOfOperationsReport.getWaitingTimeLongerThanAllowed() );
            actionsInContextOfOperationsReportDTO.setPercentWaitingTimeLongerThanAllowed( actionsInContextOfOperationsReport.getPercentWaitingTimeLongerThanAllowed() );
            actionsInContextOfOperationsReportDTO.setAverageServiceTime( actionsInContextOfOperationsReport.getAverageServiceTime() );
            actionsInContextOfOperationsReportDTO.setMaximumServiceTime( actionsInContextOfOperationsReport.getMaximumServiceTime() );
            actionsInContextOfOperationsReportDTO.setServedServiceForStandardTime( actionsInContextOfOperationsReport.getServedServiceForStandardTime() );
            actionsInContextOfOperationsReportDTO.setPercentServedServiceForStandardTime( actionsInContextOfOperationsReport.getPercentServedServiceForStandardTime() );
        }

        // Returns either the DTO found in the context or the one just built and filled.
        return actionsInContextOfOperationsReportDTO;
    }

    @Override
    public List<ActionsInContextOfOperationsReportDTO> toDTOS(List<ActionsInContextOfOperationsReport> list) {
        // A null list gives null, while an empty list gives a new empty ArrayList.
        if ( list == null ) {
            return null;
        }

        // The capacity is preset to the source size and elements are appended in source order, so
        // index i of the result matches index i of the input; three reports yield three DTOs.
        List<ActionsInContextOfOperationsReportDTO> list1 = new ArrayList<ActionsInContextOfOperationsReportDTO>( list.size() );
        for ( ActionsInContextOfOperationsReport actionsInContextOfOperationsReport : list ) {
            // Each element, null ones included, is handed to toDTO unchanged.
            list1.add( toDTO( actionsInContextOfOperationsReport ) );
        }

        return list1;
    }

    @Override
    public List<ActionsInContextOfOperationsReport> toEntities(List<ActionsInContextOfOperationsReportDTO> list) {
        // Mirrors toDTOS in the other direction: a null list gives null, an empty list gives an
        // empty list, and the size and order are kept.
        if ( list == null ) {
            return null;
        }

        List<ActionsInContextOfOperationsReport> list1 = new ArrayList<ActionsInContextOfOperationsReport>( list.size() );
        for ( ActionsInContextOfOperationsReportDTO actionsInContextOfOperationsReportDTO : list ) {
            // Each DTO is converted with toEntity, one call per element.
            list1.add( toEntity( actionsInContextOfOperationsReportDTO ) );
        }

        return list1;
    }

    /**
     * Reverse of toDTOCycleAvoiding: builds an entity from a DTO, or reuses an entity already
     * recorded in the context for that DTO.
     */
    @Override
    public ActionsInContextOfOperationsReport toEntityCycleAvoiding(ActionsInContextOfOperationsReportDTO actionsInContextOfOperationsReportDTO,
                                                                    CycleAvoidingMappingContext context) {
        // As in the DTO direction, a non-null lookup result ends the method at once without
        // copying the fields again.
        ActionsInContextOfOperationsReport actionsInContextOfOperationsReport = context.getMappedInstance( actionsInContextOfOperationsReportDTO, ActionsInContextOfOperationsReport.class );
        if ( actionsInContextOfOperationsReport == null ) {
            // A null DTO with no recorded mapping yields a null entity.
            if ( actionsInContextOfOperationsReportDTO == null ) {
                return null;
            }

            actionsInContextOfOperationsReport = new ActionsInContextOfOperationsReport();
            // Registering the empty entity first makes the DTO-to-entity pairing visible to the
            // context before any setter runs.
            context.storeMappedInstance( actionsInContextOfOperationsReportDTO, actionsInContextOfOperationsReport );

            // These are the same nineteen properties as in the forward mapping, in the same order
            // and copied without conversion. Keeping both lists in step means no property is
            // dropped on a round trip through the DTO.
            actionsInContextOfOperationsReport.setId( actionsInContextOfOperationsReportDTO.getId() );
            actionsInContextOfOperationsReport.setDepartmentName( actionsInContextOfOperationsReportDTO.getDepartmentName() );
            actionsInContextOfOperationsReport.setTicketLetter( actionsInContextOfOperationsReportDTO.getTicketLetter() );
            actionsInContextOfOperationsReport.setOperationOrGroup( actionsInContextOfOperationsReportDTO.getOperationOrGroup() );
            actionsInContextOfOperationsReport.setTotalNumberOperations( actionsInContextOfOperationsReportDTO.getTotalNumberOperations() );
            actionsInContextOfOperationsReport.setNumberServedClients( actionsInContextOfOperationsReportDTO.getNumberServedClients() );
            actionsInContextOfOperationsReport.setPercentServedClients( actionsInContextOfOperationsReportDTO.getPercentServedClients() );
            actionsInContextOfOperationsReport.setNumberOfUnServedClients( actionsInContextOfOperationsReportDTO.getNumberOfUnServedClients() );
            actionsInContextOfOperationsReport.setPercentOfUnServedClients( actionsInContextOfOperationsReportDTO.getPercentOfUnServedClients() );
            actionsInContextOfOperationsReport.setAverageWaitingTime( actionsInContextOfOperationsReportDTO.getAverageWaitingTime() );
            actionsInContextOfOperationsReport.setMaximumWaitingTime( actionsInContextOfOperationsReportDTO.getMaximumWaitingTime() );
            actionsInContextOfOperationsReport.setWaitingTimeLessThanAcceptable( actionsInContextOfOperationsReportDTO.getWaitingTimeLessThanAcceptable() );
            actionsInContextOfOperationsReport.setPercentWaitingTimeLessThanAcceptable( actionsInContextOfOperationsReportDTO.getPercentWaitingTimeLessThanAcceptable() );
            actionsInContextOfOperationsReport.setWaitingTimeLongerThanAllowed( actionsInContextOfOperationsReportDTO.getWaitingTimeLongerThanAllowed() );
            actionsInContextOfOperationsReport.setPercentWaitingTimeLongerThanAllowed( actionsInContextOfOperationsReportDTO.getPercentWaitingTimeLongerThanAllowed() );
            actionsInContextOfOperationsReport.setAverageServiceTime( actionsInContextOfOperationsReportDTO.getAverageServiceTime() );
            actionsInContextOfOperationsReport.setMaximumServiceTime( actionsInContextOfOperationsReportDTO.getMaximumServiceTime() );
            actionsInContextOfOperationsReport.setServedServiceForStandardTime( actionsInContextOfOperationsReportDTO.getServedServiceForStandardTime() );
            actionsInContextOfOperationsReport.setPercentServedServiceForStandardTime( actionsInContextOfOperationsReportDTO.getPercentServedServiceForStandardTime() );
        }

        // Returns the reused entity or the freshly filled one.
        return actionsInContextOfOperationsReport;
    }
}
