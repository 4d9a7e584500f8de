/*
 * Converts Operation entities to OperationDTO objects and back, in several variants that differ in
 * which linked data they carry: the handbooks kit, the normative times and the icon data. The full
 * variants pass one CycleAvoidingMappingContext through every nested protected helper. Each helper
 * first asks the context for an instance already built for the same source. Otherwise it creates
 * the target, stores it in the context before copying any fields, and then recurses. Because an
 * operation's normative times point back to an operation, this store-before-fill order lets that
 * back-reference resolve to the object still being built, while the lighter variants take no
 * context and leave the linked collections out.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;

/**
 * Registered as a Spring bean, so callers get it, with its NormativeTimeMapper dependency filled
 * in, through injection.
 */
@Component
public class OperationMapperImpl
        implements OperationMapper {

    /**
     * Spring sets this field after construction, and only toDTOWithoutHandbooksKit reads it, to
     * map normative times without going through the context-aware helpers.
     */
    @Autowired
    private NormativeTimeMapper normativeTimeMapper;

    /**
     * Builds the full DTO: scalar and localized text fields, the handbooks kit and the normative
     * times, where each normative time again carries DTOs for its operation and dispatching
     * scheme. Pass the same context to every call that belongs to one object graph, so that shared
     * objects map to one DTO.
     */
    @Override
    public OperationDTO toDTOCycleAvoiding(Operation entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) 
    {
        // A non-null result from the context is returned as it is, with no fields copied again. In
        // the cycle traced below, this is the DTO stored a few steps earlier for this same entity.
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, OperationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( entity == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        // Registering the empty DTO before any nested mapping is what ends the cycle. If this
        // moved below the setters, operationToOperationDTO, reached through normativeTimes, would
        // find nothing stored for this entity and would begin mapping it again, recursing without
        // end.
        cycleAvoidingMappingContext.storeMappedInstance( entity, operationDTO );

        operationDTO.setId( entity.getId() );
        operationDTO.setNameRu( entity.getNameRu() );
        operationDTO.setNameEn( entity.getNameEn() );
        operationDTO.setNameCustomLanguage1( entity.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( entity.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( entity.getNameCustomLanguage3() );
        // The kit goes through the context-aware helper, so a kit object shared by several
        // operations in one graph maps to a single HandbooksKitDTO.
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( entity.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operationDTO.setDisplayNameRu( entity.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( entity.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( entity.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( entity.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( entity.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( entity.getDescriptionRu() );
        operationDTO.setDescriptionEn( entity.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( entity.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( entity.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( entity.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( entity.getInfo() );
        operationDTO.setInfoMessage( entity.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( entity.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( entity.getPreRegistrationIntervalLength() );
        // Example: entity A has normativeTimes [N], and N.getOperation() returns A. The list maps
        // to a new list R and N maps to ND. ND.operation is then requested through
        // operationToOperationDTO(A), which gets back the DTO stored above, so
        // dto.getNormativeTimes().get(0).getOperation() == dto.
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( entity.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    @Override
    public List<OperationDTO> toDTOS(List<Operation> entities) {
        if ( entities == null ) {
            return null;
        }

        List<OperationDTO> list = new ArrayList<OperationDTO>( entities.size() );
        for ( Operation operation : entities ) {
            list.add( toDTO( operation ) );
        }

        return list;
    }

    @Override
    public List<Operation> toEntities(List<OperationDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Operation> list = new ArrayList<Operation>(dtos.size());
        for ( OperationDTO operationDTO : dtos ) {
            list.add( toEntity( operationDTO ) );
        }

        return list;
    }

    /**
     * Rebuilds an Operation from a DTO, including the handbooks kit and the normative times. Each
     * normative time's operation is converted by toEntityNoIcon with the same context, so a
     * back-reference to this DTO resolves to the entity created here. No icon data is read from
     * the DTO.
     */
    @Override
    public Operation toEntityCycleAvoiding(OperationDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Operation target = cycleAvoidingMappingContext.getMappedInstance(dto, Operation.class);
        if ( target != null ) {
            return target;
        }
        if ( dto == null ) {
            return null;
        }

        Operation operation = new Operation();

        // Stored before the normative-times list is converted, for the same reason as in
        // toDTOCycleAvoiding: normativeTimeDTOToNormativeTime asks for this DTO's entity and must
        // receive the one under construction.
        cycleAvoidingMappingContext.storeMappedInstance( dto, operation );

        operation.setId( dto.getId() );
        operation.setNameRu( dto.getNameRu() );
        operation.setNameEn( dto.getNameEn() );
        operation.setNameCustomLanguage1( dto.getNameCustomLanguage1() );
        operation.setNameCustomLanguage2( dto.getNameCustomLanguage2() );
        operation.setNameCustomLanguage3( dto.getNameCustomLanguage3() );
        operation.setHandbooksKit( handbooksKitDTOToHandbooksKit( dto.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operation.setDisplayNameRu( dto.getDisplayNameRu() );
        operation.setDisplayNameEn( dto.getDisplayNameEn() );
        operation.setDisplayNameCustomLanguage1( dto.getDisplayNameCustomLanguage1() );
        operation.setDisplayNameCustomLanguage2( dto.getDisplayNameCustomLanguage2() );
        operation.setDisplayNameCustomLanguage3( dto.getDisplayNameCustomLanguage3() );
        operation.setDescriptionRu( dto.getDescriptionRu() );
        operation.setDescriptionEn( dto.getDescriptionEn() );
        operation.setDescriptionCustomLanguage1( dto.getDescriptionCustomLanguage1() );
        operation.setDescriptionCustomLanguage2( dto.getDescriptionCustomLanguage2() );
        operation.setDescriptionCustomLanguage3( dto.getDescriptionCustomLanguage3() );
        operation.setInfo( dto.getInfo() );
        operation.setInfoMessage( dto.getInfoMessage() );
        operation.setVisibleInPreRegistration( dto.getVisibleInPreRegistration() );
        operation.setPreRegistrationIntervalLength( dto.getPreRegistrationIntervalLength() );
        operation.setNormativeTimes( normativeTimeDTOListToNormativeTimeList( dto.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operation;
    }


    /**
     * Copies the scalar and text fields plus the handbooks kit, but leaves normativeTimes and the
     * icon fields unset. The result therefore has no path back to an operation and needs no cycle
     * context. The kit is copied by handbooksKitToHandbooksKitDTO1, which builds a new kit DTO on
     * each call, even when several operations share one kit.
     */
    @Override
    public OperationDTO toDTOForRegistrar(Operation operation) {
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( operation.getHandbooksKit() ) );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );

        return operationDTO;
    }

    /**
     * A flat copy of the scalar and text fields only; handbooksKit, normativeTimes and the icon
     * fields stay unset on the DTO. A null input yields null.
     */
    @Override
    public OperationDTO toDTOLightweight(Operation operation) {
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );

        return operationDTO;
    }

    /**
     * Same steps as toDTOCycleAvoiding, field for field: the full graph with kit and normative
     * times, cycle handling through the context, and no icon fields set. It stores and looks up
     * with the same source and target class as toDTOCycleAvoiding and operationToOperationDTO.
     * Mixing these calls on one context therefore returns whichever DTO was stored first for an
     * entity.
     */
    @Override
    public OperationDTO toDTONoIcon(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( operation, OperationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operation, operationDTO );

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operation.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    /**
     * Applies toDTOLightweight to each element, so the resulting list carries neither kits nor
     * normative times. A null element becomes a null entry, and a null list returns null.
     */
    @Override
    public List<OperationDTO> toDTOSForFindByHandbooksKitId(List<Operation> operations) {
        if ( operations == null ) {
            return null;
        }

        List<OperationDTO> list = new ArrayList<OperationDTO>( operations.size() );
        for ( Operation operation : operations ) {
            list.add( toDTOLightweight( operation ) );
        }

        return list;
    }

    /**
     * The only variant here that fills the icon fields, and the only one that uses
     * normativeTimeMapper. It leaves handbooksKit unset and takes no context. Normative times are
     * handed to toDTOSWithoutOperation rather than to the cycle-aware helpers in this class.
     */
    @Override
    public OperationDTO toDTOWithoutHandbooksKit(Operation operation) {
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        // The same iconFileName feeds both static OperationMapper helpers, whose results fill icon
        // and iconFileType. What happens for a null or absent file name is decided inside those
        // helpers.
        operationDTO.setIcon( OperationMapper.fromFileToBytes( operation.getIconFileName() ) );
        operationDTO.setIconFileType( OperationMapper.fromPathToExtension( operation.getIconFileName() ) );
        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );
        // Unlike the context-based variants, the whole normative-time list is delegated in one
        // call. This line needs normativeTimeMapper to have been injected before the method runs.
        operationDTO.setNormativeTimes( normativeTimeMapper.toDTOSWithoutOperation( operation.getNormativeTimes() ) );

        return operationDTO;
    }

    /**
     * Same steps as toEntityCycleAvoiding. It is also the helper that
     * normativeTimeDTOToNormativeTime calls for each normative time's operation, so changing it
     * changes how back-references are rebuilt in both entity-direction variants.
     */
    @Override
    public Operation toEntityNoIcon(OperationDTO operationDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Operation target = cycleAvoidingMappingContext.getMappedInstance( operationDTO, Operation.class );
        if ( target != null ) {
            return target;
        }
        if ( operationDTO == null ) {
            return null;
        }

        Operation operation = new Operation();

        cycleAvoidingMappingContext.storeMappedInstance( operationDTO, operation );

        operation.setId( operationDTO.getId() );
        operation.setNameRu( operationDTO.getNameRu() );
        operation.setNameEn( operationDTO.getNameEn() );
        operation.setNameCustomLanguage1( operationDTO.getNameCustomLanguage1() );
        operation.setNameCustomLanguage2( operationDTO.getNameCustomLanguage2() );
        operation.setNameCustomLanguage3( operationDTO.getNameCustomLanguage3() );
        operation.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operation.setDisplayNameRu( operationDTO.getDisplayNameRu() );
        operation.setDisplayNameEn( operationDTO.getDisplayNameEn() );
        operation.setDisplayNameCustomLanguage1( operationDTO.getDisplayNameCustomLanguage1() );
        operation.setDisplayNameCustomLanguage2( operationDTO.getDisplayNameCustomLanguage2() );
        operation.setDisplayNameCustomLanguage3( operationDTO.getDisplayNameCustomLanguage3() );
        operation.setDescriptionRu( operationDTO.getDescriptionRu() );
        operation.setDescriptionEn( operationDTO.getDescriptionEn() );
        operation.setDescriptionCustomLanguage1( operationDTO.getDescriptionCustomLanguage1() );
        operation.setDescriptionCustomLanguage2( operationDTO.getDescriptionCustomLanguage2() );
        operation.setDescriptionCustomLanguage3( operationDTO.getDescriptionCustomLanguage3() );
        operation.setInfo( operationDTO.getInfo() );
        operation.setInfoMessage( operationDTO.getInfoMessage() );
        operation.setVisibleInPreRegistration( operationDTO.getVisibleInPreRegistration() );
        operation.setPreRegistrationIntervalLength( operationDTO.getPreRegistrationIntervalLength() );
        operation.setNormativeTimes( normativeTimeDTOListToNormativeTimeList( operationDTO.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operation;
    }

    /**
     * Copies the id and three name fields of a kit; the kit has a single custom-language name,
     * unlike the three on Operation. The DTO is stored in the context before copying, so a kit
     * repeated within one graph yields one DTO.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target = cycleAvoidingMappingContext.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * The list object itself is registered in the context under List.class, so converting the same
     * list instance twice within one graph returns the same result list. The result is registered
     * while still empty and is filled afterwards. A nested call that reaches this list again
     * therefore gets that same list.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTimeDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTimeDTO> result = new ArrayList<>( list.size() );

        cycleAvoidingMappingContext.storeMappedInstance( list, result );

        // Element order is kept, and each element shares the context, so normative times that
        // appear in several lists map to one DTO.
        for ( NormativeTime normativeTime : list ) {
            result.add( normativeTimeToNormativeTimeDTO( normativeTime, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Used only for the operation held by a normative time, and its body matches
     * toDTOCycleAvoiding. When that operation is the one whose list is being mapped, the lookup at
     * the top returns the DTO already stored for it. A different operation is mapped in full,
     * including its own normative times.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( operation, OperationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operation, operationDTO );

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operation.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    /**
     * Copies only the id and the Russian and English names; any other data on the scheme is
     * dropped. It is context-aware, so a scheme shared by several normative times maps to one DTO.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Stores its DTO before mapping the operation and scheme. A chain from operation to normative
     * time to operation and back to the same normative time therefore ends at this DTO instead of
     * recursing. The normativeTime value is copied as it is.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance( normativeTime, NormativeTimeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * The reverse of handbooksKitToHandbooksKitDTO, using the same four fields. The kit entity is
     * a new object that holds the DTO's id, not an instance loaded from storage.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( target != null ) {
            return target;
        }
        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    /**
     * Builds a new DispatchingScheme with the id and the two names. Any other scheme fields keep
     * whatever the no-argument constructor gives them.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target = cycleAvoidingMappingContext.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( target != null ) {
            return target;
        }
        if ( dispatchingSchemeDTO == null ) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();

        cycleAvoidingMappingContext.storeMappedInstance( dispatchingSchemeDTO, dispatchingScheme );

        dispatchingScheme.setId( dispatchingSchemeDTO.getId() );
        dispatchingScheme.setNameRu( dispatchingSchemeDTO.getNameRu() );
        dispatchingScheme.setNameEn( dispatchingSchemeDTO.getNameEn() );

        return dispatchingScheme;
    }

    /**
     * Rebuilds a normative time. The operation back-reference goes through toEntityNoIcon with the
     * shared context, so it resolves to the Operation already stored for the same DTO when one
     * exists.
     */
    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTime target = cycleAvoidingMappingContext.getMappedInstance( normativeTimeDTO, NormativeTime.class );
        if ( target != null ) {
            return target;
        }
        if ( normativeTimeDTO == null ) {
            return null;
        }

        NormativeTime normativeTime = new NormativeTime();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTimeDTO, normativeTime );

        normativeTime.setId( normativeTimeDTO.getId() );
        normativeTime.setOperation( toEntityNoIcon( normativeTimeDTO.getOperation(), cycleAvoidingMappingContext ) );
        normativeTime.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( normativeTimeDTO.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTime.setNormativeTime( normativeTimeDTO.getNormativeTime() );

        return normativeTime;
    }

    /**
     * Mirror of normativeTimeListToNormativeTimeDTOList: it registers the source DTO list and its
     * still-empty result in the context before filling it, and keeps element order.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(List<NormativeTimeDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTime> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTime> result = new ArrayList<>( list.size() );

        cycleAvoidingMappingContext.storeMappedInstance( list, result );

        for ( NormativeTimeDTO normativeTimeDTO : list ) {
            result.add( normativeTimeDTOToNormativeTime( normativeTimeDTO, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * A context-free counterpart of handbooksKitToHandbooksKitDTO, used by toDTOForRegistrar. It
     * copies the same four fields but allocates a new DTO on every call. It needs no cycle
     * handling, because none of the four copied fields leads to another mapped object.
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
}
