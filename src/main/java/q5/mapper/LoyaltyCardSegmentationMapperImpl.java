/*
 * Copies loyalty card segmentations, with their client segment and handbooks kit, between entity
 * and DTO form. Two families of methods do this. The context-taking ones pass one
 * CycleAvoidingMappingContext down the whole object graph: each helper asks the context for an
 * object already made from the same source, and builds a new one only on a miss, registering it
 * before filling its fields. The lightweight and with-client-segment methods take no context,
 * build fresh objects on every call and leave the top-level handbooksKit unset. The list methods
 * keep input order, size the result to the input and return null for a null list.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.ClientSegment;
import q5.domain.HandbooksKit;
import q5.domain.LoyaltyCardSegmentation;
import q5.dto.ClientSegmentDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LoyaltyCardSegmentationDTO;

@Component
public class LoyaltyCardSegmentationMapperImpl implements LoyaltyCardSegmentationMapper {

    @Override
    public LoyaltyCardSegmentationDTO toDTOCycleAvoiding(LoyaltyCardSegmentation loyaltyCardSegmentation, CycleAvoidingMappingContext context) {
        // A non-null result means this source was already converted in the current mapping run,
        // and that object is returned as is, which stops recursion over back-references. A null
        // source also reaches this lookup before the null check below.
        LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO = context.getMappedInstance( loyaltyCardSegmentation, LoyaltyCardSegmentationDTO.class );
        if ( loyaltyCardSegmentationDTO != null ) {
            return loyaltyCardSegmentationDTO;
        }

        if ( loyaltyCardSegmentation == null ) {
            return null;
        }

        LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO1 = new LoyaltyCardSegmentationDTO();

        // The empty DTO is registered before any field is copied, so a nested mapping that meets
        // this same source again through the same context can get this DTO back instead of
        // starting over.
        context.storeMappedInstance( loyaltyCardSegmentation, loyaltyCardSegmentationDTO1 );

        loyaltyCardSegmentationDTO1.setId( loyaltyCardSegmentation.getId() );
        loyaltyCardSegmentationDTO1.setStartNumber( loyaltyCardSegmentation.getStartNumber() );
        // Suppose clientSegment.getHandbooksKit() returns this same HandbooksKit object. The
        // lookup inside clientSegmentToClientSegmentDTO then finds the DTO stored by this call, so
        // both fields reference one HandbooksKitDTO rather than two equal copies, as long as the
        // context returns what was stored.
        loyaltyCardSegmentationDTO1.setHandbooksKit( handbooksKitToHandbooksKitDTO( loyaltyCardSegmentation.getHandbooksKit(), context ) );
        loyaltyCardSegmentationDTO1.setEndNumber( loyaltyCardSegmentation.getEndNumber() );
        loyaltyCardSegmentationDTO1.setClientSegment( clientSegmentToClientSegmentDTO( loyaltyCardSegmentation.getClientSegment(), context ) );

        return loyaltyCardSegmentationDTO1;
    }

    @Override
    public List<LoyaltyCardSegmentationDTO> toDTOS(List<LoyaltyCardSegmentation> loyaltyCardSegmentations) {
        if ( loyaltyCardSegmentations == null ) {
            return null;
        }

        List<LoyaltyCardSegmentationDTO> list = new ArrayList<LoyaltyCardSegmentationDTO>( loyaltyCardSegmentations.size() );
        for ( LoyaltyCardSegmentation loyaltyCardSegmentation : loyaltyCardSegmentations ) {
            // Each element goes through toDTO in input order; an empty input gives an empty list,
            // never null.
            list.add( toDTO( loyaltyCardSegmentation ) );
        }

        return list;
    }

    @Override
    public List<LoyaltyCardSegmentation> toEntities(List<LoyaltyCardSegmentationDTO> loyaltyCardSegmentationDTOS) {
        if ( loyaltyCardSegmentationDTOS == null ) {
            return null;
        }

        List<LoyaltyCardSegmentation> list = new ArrayList<LoyaltyCardSegmentation>( loyaltyCardSegmentationDTOS.size() );
        for ( LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO : loyaltyCardSegmentationDTOS ) {
            list.add( toEntity( loyaltyCardSegmentationDTO ) );
        }

        return list;
    }

    /**
     * This is the reverse of toDTOCycleAvoiding and follows the same lookup, register, then fill
     * sequence. A DTO graph that reuses one HandbooksKitDTO or ClientSegmentDTO object therefore
     * maps to one shared entity per source within this context.
     */
    @Override
    public LoyaltyCardSegmentation toEntityCycleAvoiding(LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO, CycleAvoidingMappingContext context) {
        LoyaltyCardSegmentation loyaltyCardSegmentation = context.getMappedInstance( loyaltyCardSegmentationDTO, LoyaltyCardSegmentation.class );
        if ( loyaltyCardSegmentation != null ) {
            return loyaltyCardSegmentation;
        }

        if ( loyaltyCardSegmentationDTO == null ) {
            return null;
        }

        LoyaltyCardSegmentation loyaltyCardSegmentation1 = new LoyaltyCardSegmentation();

        context.storeMappedInstance( loyaltyCardSegmentationDTO, loyaltyCardSegmentation1 );

        loyaltyCardSegmentation1.setId( loyaltyCardSegmentationDTO.getId() );
        loyaltyCardSegmentation1.setStartNumber( loyaltyCardSegmentationDTO.getStartNumber() );
        loyaltyCardSegmentation1.setHandbooksKit( handbooksKitDTOToHandbooksKit( loyaltyCardSegmentationDTO.getHandbooksKit(), context ) );
        loyaltyCardSegmentation1.setEndNumber( loyaltyCardSegmentationDTO.getEndNumber() );
        loyaltyCardSegmentation1.setClientSegment( clientSegmentDTOToClientSegment( loyaltyCardSegmentationDTO.getClientSegment(), context ) );

        return loyaltyCardSegmentation1;
    }

    /**
     * Only id, startNumber and endNumber are copied; clientSegment and handbooksKit are never set
     * here and keep whatever a new LoyaltyCardSegmentationDTO starts with. No context is used, so
     * two calls on the same entity give two separate DTOs.
     */
    @Override
    public LoyaltyCardSegmentationDTO toDTOLightweight(LoyaltyCardSegmentation lightCompanyDTO) {
        if ( lightCompanyDTO == null ) {
            return null;
        }

        LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO = new LoyaltyCardSegmentationDTO();

        loyaltyCardSegmentationDTO.setId( lightCompanyDTO.getId() );
        loyaltyCardSegmentationDTO.setStartNumber( lightCompanyDTO.getStartNumber() );
        loyaltyCardSegmentationDTO.setEndNumber( lightCompanyDTO.getEndNumber() );

        return loyaltyCardSegmentationDTO;
    }

    @Override
    public List<LoyaltyCardSegmentationDTO> toDTOSWithClientSegment(List<LoyaltyCardSegmentation> loyaltyCardSegmentations) {
        if ( loyaltyCardSegmentations == null ) {
            return null;
        }

        List<LoyaltyCardSegmentationDTO> list = new ArrayList<LoyaltyCardSegmentationDTO>( loyaltyCardSegmentations.size() );
        for ( LoyaltyCardSegmentation loyaltyCardSegmentation : loyaltyCardSegmentations ) {
            // A null element is passed on and comes back as null, so nulls keep their positions:
            // [a, null] becomes [dtoA, null].
            list.add( toDTOWithClientSegment( loyaltyCardSegmentation ) );
        }

        return list;
    }

    /**
     * Builds the DTO without a context. It copies id and the card number range, converts the
     * client segment with clientSegmentToClientSegmentDTO1 and leaves handbooksKit at this level
     * unset.
     */
    @Override
    public LoyaltyCardSegmentationDTO toDTOWithClientSegment(LoyaltyCardSegmentation loyaltyCardSegmentation) {
        if ( loyaltyCardSegmentation == null ) {
            return null;
        }

        LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO = new LoyaltyCardSegmentationDTO();

        loyaltyCardSegmentationDTO.setId( loyaltyCardSegmentation.getId() );
        loyaltyCardSegmentationDTO.setStartNumber( loyaltyCardSegmentation.getStartNumber() );
        loyaltyCardSegmentationDTO.setEndNumber( loyaltyCardSegmentation.getEndNumber() );
        // Because no context is shared, segmentations that point to one ClientSegment each get
        // their own copy: three such segmentations yield three equal but distinct
        // ClientSegmentDTOs.
        loyaltyCardSegmentationDTO.setClientSegment( clientSegmentToClientSegmentDTO1( loyaltyCardSegmentation.getClientSegment() ) );

        return loyaltyCardSegmentationDTO;
    }

    /**
     * This context-aware kit conversion is shared by the top-level segmentation and by
     * clientSegmentToClientSegmentDTO. It copies id and the three name fields and has no nested
     * objects, so recursion ends here.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO handbooksKitDTO = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( handbooksKitDTO != null ) {
            return handbooksKitDTO;
        }

        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO1 = new HandbooksKitDTO();

        context.storeMappedInstance( handbooksKit, handbooksKitDTO1 );

        handbooksKitDTO1.setId( handbooksKit.getId() );
        handbooksKitDTO1.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO1.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO1.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO1;
    }

    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext context) {
        ClientSegmentDTO clientSegmentDTO = context.getMappedInstance( clientSegment, ClientSegmentDTO.class );
        if ( clientSegmentDTO != null ) {
            return clientSegmentDTO;
        }

        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO1 = new ClientSegmentDTO();

        context.storeMappedInstance( clientSegment, clientSegmentDTO1 );

        clientSegmentDTO1.setId( clientSegment.getId() );
        clientSegmentDTO1.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO1.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO1.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        // The segment's kit goes through the same context, so it can resolve to the
        // HandbooksKitDTO already made for the parent segmentation.
        clientSegmentDTO1.setHandbooksKit( handbooksKitToHandbooksKitDTO( clientSegment.getHandbooksKit(), context ) );
        clientSegmentDTO1.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO1.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO1;
    }

    /**
     * Entity-direction twin of handbooksKitToHandbooksKitDTO, used both for the segmentation's own
     * kit and for the kit inside its client segment.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit handbooksKit = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( handbooksKit != null ) {
            return handbooksKit;
        }

        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit1 = new HandbooksKit();

        context.storeMappedInstance( handbooksKitDTO, handbooksKit1 );

        handbooksKit1.setId( handbooksKitDTO.getId() );
        handbooksKit1.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit1.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit1.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit1;
    }

    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext context) {
        ClientSegment clientSegment = context.getMappedInstance( clientSegmentDTO, ClientSegment.class );
        if ( clientSegment != null ) {
            return clientSegment;
        }

        if ( clientSegmentDTO == null ) {
            return null;
        }

        ClientSegment clientSegment1 = new ClientSegment();

        context.storeMappedInstance( clientSegmentDTO, clientSegment1 );

        clientSegment1.setId( clientSegmentDTO.getId() );
        clientSegment1.setNameRu( clientSegmentDTO.getNameRu() );
        clientSegment1.setNameEn( clientSegmentDTO.getNameEn() );
        clientSegment1.setNameCustomLanguage( clientSegmentDTO.getNameCustomLanguage() );
        // Reusing the context here lets a HandbooksKitDTO object that also sits on the parent DTO
        // become the same HandbooksKit entity in both places.
        clientSegment1.setHandbooksKit( handbooksKitDTOToHandbooksKit( clientSegmentDTO.getHandbooksKit(), context ) );
        clientSegment1.setByDefault( clientSegmentDTO.getByDefault() );
        clientSegment1.setEditable( clientSegmentDTO.getEditable() );

        return clientSegment1;
    }

    /**
     * Context-free copy of the same four fields, called here from
     * clientSegmentToClientSegmentDTO1; each call returns a new DTO, even for a kit already
     * converted.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit handbooksKit) {
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Context-free counterpart of clientSegmentToClientSegmentDTO, used by toDTOWithClientSegment.
     * Unlike that method's top level, it does fill the segment's nested handbooksKit, through
     * handbooksKitToHandbooksKitDTO1.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO1(ClientSegment clientSegment) {
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( clientSegment.getHandbooksKit() ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }
}
