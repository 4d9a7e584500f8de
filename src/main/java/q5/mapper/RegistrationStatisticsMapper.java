/*
 * Declares registration statistics mappings in both directions, delegating the operation node to
 * the operation-node mapper's named variants.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.RegistrationStatistics;
import q5.dto.RegistrationStatisticsDTO;

@Mapper(uses = OperationNodeMapper.class)
public interface RegistrationStatisticsMapper
        extends GenericMapper<RegistrationStatistics, RegistrationStatisticsDTO> {

    /**
     * Other mappers select this method by the qualifier toDTOForTicketKiosk, not by its method
     * name. Its operation node is built by the variant named
     * toDTOForRegistrarWithoutOperationNodesAvailabilities.
     */
    @Named("toDTOForTicketKiosk")
    @Mapping(target = "operationNode", qualifiedByName = "toDTOForRegistrarWithoutOperationNodesAvailabilities")
    public RegistrationStatisticsDTO toDTOForRegistrar(@NonNull RegistrationStatistics registrationStatistics);

    @Named("toDTOLightweight")
    @Mapping(target = "operationNode", qualifiedByName = "toDTOLightweight")
    public RegistrationStatisticsDTO toDTOLightweight(@NonNull RegistrationStatistics registrationStatistics);

    /**
     * Each element goes through toDTOLightweight, so every operation node in the list is in its
     * lightweight form.
     */
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    public List<RegistrationStatisticsDTO> toDTOSLightWeight(List<RegistrationStatistics> registrationStatisticsList);

    /**
     * Overrides the inherited list conversion so that each element uses the toEntity method below,
     * selected by qualifier.
     */
    @Override
    @IterableMapping(qualifiedByName = "toEntity")
    public List<RegistrationStatistics> toEntities(List<RegistrationStatisticsDTO> registrationStatisticsDTOs);

    @Override
    @Named("toEntity")
    @Mappings({
            @Mapping(target = "operationNode"),
            @Mapping(target = "wayOfQueuing"),
            @Mapping(target = "lastRegistrationDateTime"),
            @Mapping(target = "registrationsPerDayCount"),
            @Mapping(target = "forPreRegistration")
    })
    public RegistrationStatistics toEntity(@NonNull RegistrationStatisticsDTO registrationStatisticsDTO);
}
