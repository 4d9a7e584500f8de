/*
 * Converts CareScheme entities into CareSchemeDTO objects and back, including the nested
 * HandbooksKit and TicketTemplatesKit, and is registered as a Spring @Component. The two
 * cycle-avoiding methods copy scalar fields one by one and pass the same
 * CycleAvoidingMappingContext to the protected kit helpers, so one context spans the whole object
 * graph of a call. Every context-taking method first asks the context for a target already
 * recorded for its source. Only when none is found does it build a new target, and it records that
 * target before filling it. The list methods convert element by element through toDTO and
 * toEntity, and toDTOLightweight copies scalars only.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.HandbooksKit;
import q5.domain.TicketTemplatesKit;
import q5.dto.CareSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.TicketTemplatesKitDTO;

@Component
public class CareSchemeMapperImpl implements CareSchemeMapper {

    /**
     * The context lookup runs before the null test, so the context is asked even for a null
     * entity; on a miss a null entity gives null and any other entity gets a new DTO.
     */
    @Override
    public CareSchemeDTO toDTOCycleAvoiding(CareScheme entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, CareSchemeDTO.class);
        if (target != null) {
            return target;
        } else if (entity == null) {
            return null;
        } else {
            CareSchemeDTO careSchemeDTO = new CareSchemeDTO();
            // Recording the DTO before the kits are converted lets a lookup for this same entity
            // during that nested work find this partly filled DTO; moving this call after the kit
            // lines would let such a lookup miss.
            cycleAvoidingMappingContext.storeMappedInstance(entity, careSchemeDTO);
            careSchemeDTO.setId(entity.getId());
            careSchemeDTO.setNameRu(entity.getNameRu());
            careSchemeDTO.setNameEn(entity.getNameEn());
            careSchemeDTO.setNameCustomLanguage(entity.getNameCustomLanguage());
            // Each kit is looked up in and recorded into the parent's context, so a kit object met
            // twice in one call can map to a single DTO.
            careSchemeDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(entity.getHandbooksKit(), cycleAvoidingMappingContext));
            careSchemeDTO.setTicketTemplatesKit(this.ticketTemplatesKitToTicketTemplatesKitDTO(entity.getTicketTemplatesKit(), cycleAvoidingMappingContext));
            careSchemeDTO.setGroupQualificationFilled(entity.getGroupQualificationFilled());
            careSchemeDTO.setGroupingFilled(entity.getGroupingFilled());
            return careSchemeDTO;
        }
    }

    /**
     * A null list gives null and an empty list gives an empty result; otherwise each element goes,
     * in order, through toDTO, which comes from CareSchemeMapper or an interface it extends
     * because this class does not define it. For three schemes the list is presized to 3 and
     * receives exactly 3 entries, one per element.
     */
    @Override
    public List<CareSchemeDTO> toDTOS(List<CareScheme> entities) {
        if (entities == null) {
            return null;
        } else {
            List<CareSchemeDTO> list = new ArrayList<>((entities).size());
            for (CareScheme careScheme : entities ) {
                list.add(this.toDTO(careScheme));
            }

            return list;
        }
    }

    /**
     * Mirror of toDTOS: null gives null, and each DTO goes in order through toEntity, which is
     * likewise inherited from the mapper interface.
     */
    @Override
    public List<CareScheme> toEntities(List<CareSchemeDTO> dtos) {
        if (dtos == null) {
            return null;
        } else {
            List<CareScheme> list = new ArrayList<>((dtos).size());
            for (CareSchemeDTO careSchemeDTO : dtos ) {
                list.add(this.toEntity(careSchemeDTO));
            }

            return list;
        }
    }

    /**
     * Uses the same lookup, null test and record-first order as toDTOCycleAvoiding, turning the
     * kit DTOs back into kit entities through the shared context.
     */
    @Override
    public CareScheme toEntityCycleAvoiding(CareSchemeDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareScheme target = cycleAvoidingMappingContext.getMappedInstance(dto, CareScheme.class);
        if (target != null) {
            return target;
        } else if (dto == null) {
            return null;
        } else {
            CareScheme careScheme = new CareScheme();
            cycleAvoidingMappingContext.storeMappedInstance(dto, careScheme);
            careScheme.setId(dto.getId());
            careScheme.setNameRu(dto.getNameRu());
            careScheme.setNameEn(dto.getNameEn());
            careScheme.setNameCustomLanguage(dto.getNameCustomLanguage());
            careScheme.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(dto.getHandbooksKit(), cycleAvoidingMappingContext));
            careScheme.setTicketTemplatesKit(this.ticketTemplatesKitDTOToTicketTemplatesKit(dto.getTicketTemplatesKit(), cycleAvoidingMappingContext));
            careScheme.setGroupQualificationFilled(dto.getGroupQualificationFilled());
            careScheme.setGroupingFilled(dto.getGroupingFilled());
            return careScheme;
        }
    }

    /**
     * Takes no context and never touches the kits, so the result holds only the id, the three
     * names and the two flags, while handbooksKit and ticketTemplatesKit stay unset; a null scheme
     * gives null.
     */
    @Override
    public CareSchemeDTO toDTOLightweight(CareScheme careScheme) {
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * When the context has nothing recorded, a new DTO is recorded and given only the id and the
     * three name fields of the kit; a null kit with nothing recorded gives null.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target_ = cycleAvoidingMappingContext.getMappedInstance(handbooksKit, HandbooksKitDTO.class);
        if (target_ != null) {
            return target_;
        } else if (handbooksKit == null) {
            return null;
        } else {
            HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKit, handbooksKitDTO);
            handbooksKitDTO.setId(handbooksKit.getId());
            handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
            handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
            handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
            return handbooksKitDTO;
        }
    }

    /**
     * Ticket templates counterpart of the handbooks helper, with the same lookup, recording and
     * four copied fields.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKitDTO target_ = cycleAvoidingMappingContext.getMappedInstance(ticketTemplatesKit, TicketTemplatesKitDTO.class);
        if (target_ != null) {
            return target_;
        } else if (ticketTemplatesKit == null) {
            return null;
        } else {
            TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
            cycleAvoidingMappingContext.storeMappedInstance(ticketTemplatesKit, ticketTemplatesKitDTO);
            ticketTemplatesKitDTO.setId(ticketTemplatesKit.getId());
            ticketTemplatesKitDTO.setNameRu(ticketTemplatesKit.getNameRu());
            ticketTemplatesKitDTO.setNameEn(ticketTemplatesKit.getNameEn());
            ticketTemplatesKitDTO.setNameCustomLanguage(ticketTemplatesKit.getNameCustomLanguage());
            return ticketTemplatesKitDTO;
        }
    }

    /**
     * Reverse helper for toEntityCycleAvoiding: a kit entity built here holds only the id and the
     * three names taken from its DTO.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target_ = cycleAvoidingMappingContext.getMappedInstance(handbooksKitDTO, HandbooksKit.class);
        if (target_ != null) {
            return target_;
        } else if (handbooksKitDTO == null) {
            return null;
        } else {
            HandbooksKit handbooksKit = new HandbooksKit();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKitDTO, handbooksKit);
            handbooksKit.setId(handbooksKitDTO.getId());
            handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
            handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
            handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());
            return handbooksKit;
        }
    }

    /**
     * Reverse of the ticket templates helper, with the same four fields.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKit target_ = cycleAvoidingMappingContext.getMappedInstance(ticketTemplatesKitDTO, TicketTemplatesKit.class);
        if (target_ != null) {
            return target_;
        } else if (ticketTemplatesKitDTO == null) {
            return null;
        } else {
            TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();
            cycleAvoidingMappingContext.storeMappedInstance(ticketTemplatesKitDTO, ticketTemplatesKit);
            ticketTemplatesKit.setId(ticketTemplatesKitDTO.getId());
            ticketTemplatesKit.setNameRu(ticketTemplatesKitDTO.getNameRu());
            ticketTemplatesKit.setNameEn(ticketTemplatesKitDTO.getNameEn());
            ticketTemplatesKit.setNameCustomLanguage(ticketTemplatesKitDTO.getNameCustomLanguage());
            return ticketTemplatesKit;
        }
    }
}
