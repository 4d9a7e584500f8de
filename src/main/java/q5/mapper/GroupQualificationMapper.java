/*
 * Declares GroupQualification conversions on the generic contract, with GroupMapper available for
 * mapping the nested group. It adds three single-entity variants that leave selected properties
 * out.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.GroupQualification;
import q5.dto.GroupQualificationDTO;

@Mapper(uses = GroupMapper.class)
public interface GroupQualificationMapper extends GenericMapper<GroupQualification, GroupQualificationDTO> {

    /**
     * Leaves careScheme and ticketTemplate unset. toDTOForVoc below is declared with the same
     * exclusions under a different qualifier name.
     */
    @Named("toDTOForTicketKiosk")
    @Mappings({
            @Mapping(target = "careScheme", ignore = true),
            @Mapping(target = "ticketTemplate", ignore = true)
    })
    GroupQualificationDTO toDTOForRegistrar(@NonNull GroupQualification entity);

    @Named("toDTOForOperatorConsole")
    @Mappings({
            @Mapping(target = "careScheme", ignore = true),
            @Mapping(target = "ticketTemplate", ignore = true)
    })
    GroupQualificationDTO toDTOForVoc(@NonNull GroupQualification entity);

    /**
     * Ignores group as well as careScheme and ticketTemplate, so it is the smallest of the three
     * variants. None of the three takes a mapping context.
     */
    @Named("toDTOLightweight")
    @Mappings(value = {
            @Mapping(target = "group", ignore = true),
            @Mapping(target = "ticketTemplate", ignore = true),
            @Mapping(target = "careScheme", ignore = true)
    })
    GroupQualificationDTO toDTOLightweight(@NonNull GroupQualification entity);

}
