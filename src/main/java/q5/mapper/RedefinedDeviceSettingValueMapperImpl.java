/*
 * Converts redefined device setting values between their entity and DTO forms, in both directions,
 * together with the objects they reference: the device setting with its type and device type, and
 * the device with its department, workplace and the department's kits, schedule, configuration
 * packages, city, region, timezone and language. The two cycle-avoiding methods and all protected
 * helpers pass one CycleAvoidingMappingContext down the whole walk. Each helper asks it for an
 * existing target before building one, and stores a new target before following nested references.
 * The list methods map element by element through toDTO and toEntity. One method assembles a
 * redefined value DTO from a default value DTO and a device DTO without any context.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.Device;
import q5.domain.DeviceSetting;
import q5.domain.DeviceType;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.OperationTree;
import q5.domain.RedefinedDeviceSettingValue;
import q5.domain.Region;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.Type;
import q5.domain.Workplace;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.RegionDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.TypeDTO;
import q5.dto.WorkplaceDTO;

/**
 * Spring registers this class as a component so it can be injected wherever
 * RedefinedDeviceSettingValueMapper is needed. It declares no fields, so the only state shared
 * across one conversion is the context argument the caller supplies. A single instance can
 * therefore serve calls that each bring their own context.
 */
@Component
public class RedefinedDeviceSettingValueMapperImpl implements RedefinedDeviceSettingValueMapper {

    /**
     * Builds the DTO graph for one value in a fixed order: look up an existing target, handle
     * null, create and store the new DTO, copy scalar fields, and map the two references through
     * the helpers below. The same context is passed into both reference mappings, so sources
     * reached from both sides resolve through one shared lookup.
     */
    @Override
    public RedefinedDeviceSettingValueDTO toDTOCycleAvoiding(RedefinedDeviceSettingValue redefinedDeviceSettingValue, CycleAvoidingMappingContext context) {
        // The lookup is keyed by the source object and the requested target class, and it runs
        // before the null check. If the context already holds a DTO for this exact value object,
        // from an earlier point in the same walk, that DTO is returned unchanged and none of the
        // fields below are copied again.
        RedefinedDeviceSettingValueDTO targetDT0 = context.getMappedInstance( redefinedDeviceSettingValue, RedefinedDeviceSettingValueDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( redefinedDeviceSettingValue == null ) {
            return null;
        }

        RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO = new RedefinedDeviceSettingValueDTO();
        // Registering the new DTO before the device setting and device are mapped lets any nested
        // reference that leads back to this same value, looked up through the context, receive
        // this partly filled DTO instead of starting a second mapping of the same source.
        context.storeMappedInstance( redefinedDeviceSettingValue, redefinedDeviceSettingValueDTO );

        redefinedDeviceSettingValueDTO.setId( redefinedDeviceSettingValue.getId() );
        // The device setting is mapped before the device. Both can reach a DeviceType: the setting
        // directly, and the device through deviceToDeviceDTO. If both hold the same DeviceType
        // object, the second lookup finds the DTO stored by the first, so the result holds one
        // DeviceTypeDTO referenced twice rather than two equal copies.
        redefinedDeviceSettingValueDTO.setDeviceSetting( deviceSettingToDeviceSettingDTO( redefinedDeviceSettingValue.getDeviceSetting(), context ) );
        redefinedDeviceSettingValueDTO.setDevice( deviceToDeviceDTO( redefinedDeviceSettingValue.getDevice(), context ) );
        // The common value and the five language-specific values are copied one to one. No value
        // stands in for another, so a missing English value stays missing even when the common
        // value is present.
        redefinedDeviceSettingValueDTO.setValueCommon( redefinedDeviceSettingValue.getValueCommon() );
        redefinedDeviceSettingValueDTO.setValueRu( redefinedDeviceSettingValue.getValueRu() );
        redefinedDeviceSettingValueDTO.setValueEn( redefinedDeviceSettingValue.getValueEn() );
        redefinedDeviceSettingValueDTO.setValueCustomLanguage1( redefinedDeviceSettingValue.getValueCustomLanguage1() );
        redefinedDeviceSettingValueDTO.setValueCustomLanguage2( redefinedDeviceSettingValue.getValueCustomLanguage2() );
        redefinedDeviceSettingValueDTO.setValueCustomLanguage3( redefinedDeviceSettingValue.getValueCustomLanguage3() );

        return redefinedDeviceSettingValueDTO;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. Otherwise it returns a list
     * of the same length whose element at position i is toDTO applied to input element i. This
     * method creates no context itself and passes none; it relies only on what toDTO does for each
     * element.
     */
    @Override
    public List<RedefinedDeviceSettingValueDTO> toDTOS(List<RedefinedDeviceSettingValue> redefinedDeviceSettingValues) {
        if ( redefinedDeviceSettingValues == null ) {
            return null;
        }

        // The output is presized to the input size, and elements are appended in iteration order.
        // With three inputs, the result therefore has exactly three entries in the same order.
        List<RedefinedDeviceSettingValueDTO> list = new ArrayList<RedefinedDeviceSettingValueDTO>( redefinedDeviceSettingValues.size() );
        for ( RedefinedDeviceSettingValue redefinedDeviceSettingValue : redefinedDeviceSettingValues ) {
            list.add( toDTO( redefinedDeviceSettingValue ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOS in the entity direction. A null list gives null, an empty list gives an empty
     * list, and each DTO becomes one entry through toEntity, keeping length and order.
     */
    @Override
    public List<RedefinedDeviceSettingValue> toEntities(List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValues) {
        if ( redefinedDeviceSettingValues == null ) {
            return null;
        }

        List<RedefinedDeviceSettingValue> list = new ArrayList<RedefinedDeviceSettingValue>( redefinedDeviceSettingValues.size() );
        for ( RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO : redefinedDeviceSettingValues ) {
            list.add( toEntity( redefinedDeviceSettingValueDTO ) );
        }

        return list;
    }

    /**
     * Rebuilds an entity graph from a DTO graph with the same lookup, null check, store and copy
     * sequence as toDTOCycleAvoiding. The lookup is keyed by the DTO instance, so the same DTO
     * object met twice yields one entity. Ids are copied from the DTOs, and no other source is
     * consulted for them.
     */
    @Override
    public RedefinedDeviceSettingValue toEntityCycleAvoiding(RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO, CycleAvoidingMappingContext context) {
        RedefinedDeviceSettingValue targetEntity = context.getMappedInstance( redefinedDeviceSettingValueDTO, RedefinedDeviceSettingValue.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( redefinedDeviceSettingValueDTO == null ) {
            return null;
        }

        RedefinedDeviceSettingValue redefinedDeviceSettingValue = new RedefinedDeviceSettingValue();
        // The entity is stored before deviceSetting and device are converted, so any reference
        // back to this DTO found later in the walk resolves to this entity.
        context.storeMappedInstance( redefinedDeviceSettingValueDTO, redefinedDeviceSettingValue );

        redefinedDeviceSettingValue.setId( redefinedDeviceSettingValueDTO.getId() );
        // Converts the device setting before the device, matching the order used in the DTO
        // direction. A DeviceTypeDTO object shared by both therefore maps to a single DeviceType
        // entity.
        redefinedDeviceSettingValue.setDeviceSetting( deviceSettingDTOToDeviceSetting( redefinedDeviceSettingValueDTO.getDeviceSetting(), context ) );
        redefinedDeviceSettingValue.setDevice( deviceDTOToDevice( redefinedDeviceSettingValueDTO.getDevice(), context ) );
        redefinedDeviceSettingValue.setValueCommon( redefinedDeviceSettingValueDTO.getValueCommon() );
        redefinedDeviceSettingValue.setValueRu( redefinedDeviceSettingValueDTO.getValueRu() );
        redefinedDeviceSettingValue.setValueEn( redefinedDeviceSettingValueDTO.getValueEn() );
        redefinedDeviceSettingValue.setValueCustomLanguage1( redefinedDeviceSettingValueDTO.getValueCustomLanguage1() );
        redefinedDeviceSettingValue.setValueCustomLanguage2( redefinedDeviceSettingValueDTO.getValueCustomLanguage2() );
        redefinedDeviceSettingValue.setValueCustomLanguage3( redefinedDeviceSettingValueDTO.getValueCustomLanguage3() );

        return redefinedDeviceSettingValue;
    }

    /**
     * Produces a redefined value DTO seeded from a default value plus a target device, without a
     * context and without the nested helpers. It returns null only when both arguments are null.
     * For example, a non-null default with a null device gives a DTO carrying the setting and all
     * six values with no device. A null default with a device gives a DTO carrying only the
     * device.
     */
    @Override
    public RedefinedDeviceSettingValueDTO toDTOFromDefaultDeviceSettingValueDTO(DefaultDeviceSettingValueDTO deviceSettingValue, DeviceDTO deviceDTO) {
        if (deviceSettingValue == null && deviceDTO == null) {
            return null;
        }

        // The id is never assigned here, so the result does not carry the id of the default value
        // or of any existing redefined value.
        RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO = new RedefinedDeviceSettingValueDTO();

        if (deviceSettingValue != null) {
            redefinedDeviceSettingValueDTO.setValueCustomLanguage1(deviceSettingValue.getValueCustomLanguage1());
            redefinedDeviceSettingValueDTO.setValueEn(deviceSettingValue.getValueEn());
            // The default's DeviceSettingDTO is handed directly to the setter rather than going
            // through deviceSettingToDeviceSettingDTO, since both sides already use the DTO type.
            redefinedDeviceSettingValueDTO.setDeviceSetting(deviceSettingValue.getDeviceSetting());
            redefinedDeviceSettingValueDTO.setValueRu(deviceSettingValue.getValueRu());
            redefinedDeviceSettingValueDTO.setValueCommon(deviceSettingValue.getValueCommon());
            redefinedDeviceSettingValueDTO.setValueCustomLanguage3(deviceSettingValue.getValueCustomLanguage3());
            redefinedDeviceSettingValueDTO.setValueCustomLanguage2(deviceSettingValue.getValueCustomLanguage2());
        }

        if (deviceDTO != null) {
            redefinedDeviceSettingValueDTO.setDevice(deviceDTO);
        }

        return redefinedDeviceSettingValueDTO;
    }

    /**
     * Maps a device type, which has no nested references. The context lookup still matters because
     * a device type can be reached from both a device setting and a device in the same walk, and
     * this keeps one DTO per source instance.
     */
    protected DeviceTypeDTO deviceTypeToDeviceTypeDTO(DeviceType deviceType, CycleAvoidingMappingContext context) {
        DeviceTypeDTO targetDT0 = context.getMappedInstance( deviceType, DeviceTypeDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( deviceType == null ) {
            return null;
        }

        DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO();
        context.storeMappedInstance( deviceType, deviceTypeDTO );

        deviceTypeDTO.setId( deviceType.getId() );
        deviceTypeDTO.setNameRu( deviceType.getNameRu() );
        deviceTypeDTO.setNameEn( deviceType.getNameEn() );
        deviceTypeDTO.setNameCustomLanguage( deviceType.getNameCustomLanguage() );

        return deviceTypeDTO;
    }

    /**
     * Maps a setting type: only the id and name are copied, and there are no nested references to
     * follow.
     */
    protected TypeDTO typeToTypeDTO(Type type, CycleAvoidingMappingContext context) {
        TypeDTO targetDT0 = context.getMappedInstance( type, TypeDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( type == null ) {
            return null;
        }

        TypeDTO typeDTO = new TypeDTO();
        context.storeMappedInstance( type, typeDTO );

        typeDTO.setId( type.getId() );
        typeDTO.setName( type.getName() );

        return typeDTO;
    }

    /**
     * Maps a device setting and follows its two references. The DTO is stored first, and the
     * device type and the type are then mapped through the shared context.
     */
    protected DeviceSettingDTO deviceSettingToDeviceSettingDTO(DeviceSetting deviceSetting, CycleAvoidingMappingContext context) {
        DeviceSettingDTO targetDT0 = context.getMappedInstance( deviceSetting, DeviceSettingDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( deviceSetting == null ) {
            return null;
        }

        DeviceSettingDTO deviceSettingDTO = new DeviceSettingDTO();
        context.storeMappedInstance( deviceSetting, deviceSettingDTO );

        deviceSettingDTO.setId( deviceSetting.getId() );
        deviceSettingDTO.setNameRu( deviceSetting.getNameRu() );
        // The device type mapped here goes through the same context as the one reached from the
        // device. The first of the two calls to run creates the DTO and the second reuses it.
        deviceSettingDTO.setDeviceType( deviceTypeToDeviceTypeDTO( deviceSetting.getDeviceType(), context ) );
        deviceSettingDTO.setNameEn( deviceSetting.getNameEn() );
        deviceSettingDTO.setDescriptionRu( deviceSetting.getDescriptionRu() );
        deviceSettingDTO.setDescriptionEn( deviceSetting.getDescriptionEn() );
        deviceSettingDTO.setCode( deviceSetting.getCode() );
        deviceSettingDTO.setType( typeToTypeDTO( deviceSetting.getType(), context ) );

        return deviceSettingDTO;
    }

    /**
     * Maps a handbooks kit, which has no nested references. Operation trees, care schemes,
     * configuration packages and departments all reach kits through this helper, so a kit object
     * shared by several of them becomes one DTO within a walk.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO targetDT0 = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        context.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Maps an operation tree and its handbooks kit. The tree's DTO is stored before the kit is
     * mapped.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO targetDT0 = context.getMappedInstance( operationTree, OperationTreeDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();
        context.storeMappedInstance( operationTree, operationTreeDTO );

        operationTreeDTO.setId( operationTree.getId() );
        operationTreeDTO.setNameRu( operationTree.getNameRu() );
        operationTreeDTO.setNameEn( operationTree.getNameEn() );
        operationTreeDTO.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), context ) );

        return operationTreeDTO;
    }

    /**
     * Maps a ticket templates kit, which has no nested references. It is reached only through a
     * care scheme.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO targetDT0 = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
        context.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Maps a care scheme with its two kits. The handbooks kit may be the same object that the
     * department or operation tree also reference, in which case the context returns the DTO
     * already built. The two filled flags are copied as they are.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO targetDT0 = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();
        context.storeMappedInstance( careScheme, careSchemeDTO );

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), context ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), context ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Maps a settings kit, which has no nested references, including its apply date and time. It
     * is reached only from a department.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO targetDT0 = context.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( settingsKit == null ) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();
        context.storeMappedInstance( settingsKit, settingsKitDTO );

        settingsKitDTO.setId( settingsKit.getId() );
        settingsKitDTO.setNameRu( settingsKit.getNameRu() );
        settingsKitDTO.setNameEn( settingsKit.getNameEn() );
        settingsKitDTO.setNameCustomLanguage( settingsKit.getNameCustomLanguage() );
        settingsKitDTO.setApplyDateTime( settingsKit.getApplyDateTime() );

        return settingsKitDTO;
    }

    /**
     * Maps one weekday entry of a schedule, including working hours and lunch times, and refers
     * back to its schedule. That back-reference forms a cycle with scheduleToScheduleDTO, and the
     * stored schedule DTO breaks it.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO targetDT0 = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();
        context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
        // Worked case: scheduleToScheduleDTO(S) stores S as SD, then maps S's days. For day D,
        // this line asks for S again. If the context returns the stored SD, D's DTO points at SD
        // and recursion stops. Without the earlier store, S would be mapped again from here, and
        // again from each of its days.
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( scheduleDayOfWeek.getSchedule(), context ) );
        scheduleDayOfWeekDTO.setWorking( scheduleDayOfWeek.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( scheduleDayOfWeek.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( scheduleDayOfWeek.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( scheduleDayOfWeek.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( scheduleDayOfWeek.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( scheduleDayOfWeek.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * Maps a list of weekday entries. The lookup uses the raw List class because generic element
     * types are erased at runtime, so the key is effectively the source list object itself. A null
     * list gives null.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> targetDT0 = context.getMappedInstance( list, List.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // The new list is stored before its elements are filled, so a walk that reaches the same
        // source list again while the elements are being mapped gets this list object back.
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Maps one schedule exception date, including its holiday flag, hours and lunch times. Like
     * the weekday entries, it refers back to its schedule and relies on the stored schedule DTO to
     * end the cycle.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO targetDT0 = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();
        context.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( scheduleExclusion.getSchedule(), context ) );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * Maps a list of schedule exceptions element by element, preserving order and size, with the
     * same raw List lookup and store-before-fill sequence as the weekday list.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> targetDT0 = context.getMappedInstance( list, List.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusionDTO> list1 = new ArrayList<ScheduleExclusionDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusion scheduleExclusion : list ) {
            list1.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, context ) );
        }

        return list1;
    }

    /**
     * Maps a schedule and its two child lists. The schedule DTO is stored before either list is
     * mapped, because every weekday entry and exception maps its own schedule reference back
     * through this helper.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO targetDT0 = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();
        context.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Weekday entries are mapped before exceptions. Both lists point back at the same
        // schedule, and by this point both resolve it to the DTO stored above.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Maps a dispatching scheme: only the id and two names are copied, and there are no nested
     * references.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO targetDT0 = context.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();
        context.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Maps a department's or package's list of usages. Each usage maps both its package and its
     * department, so this list sits inside two cycles that the stored DTOs break.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> targetDT0 = context.getMappedInstance( list, List.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsageDTO> list1 = new ArrayList<ConfigurationPackageUsageDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            list1.add( configurationPackageUsageToConfigurationPackageUsageDTO( configurationPackageUsage, context ) );
        }

        return list1;
    }

    /**
     * Maps a configuration package with its kit, operation tree, care scheme and creation time,
     * then its usages. The package DTO is stored before the usages are mapped, because each usage
     * maps its package again.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO targetDT0 = context.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();
        context.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), context ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), context ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), context ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Worked case: package P is stored as PD, then usage U is mapped, and U's package is P
        // again, so the lookup returns PD. U's department is mapped next. If that department's
        // usages list contains U, U's stored DTO is returned and the walk ends there.
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), context ) );

        return configurationPackageDTO;
    }

    /**
     * Maps a usage linking a package to a department, with its apply date and time. It is reached
     * from either side, and both references are resolved through the context.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO targetDT0 = context.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        context.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        // The package is mapped before the department. When the walk entered through a department,
        // that department is already stored, so the department mapping on the next line returns
        // immediately.
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), context ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), context ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Maps a timezone, which has no nested references: its id, code, base and shift values are
     * copied as they are.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO targetDT0 = context.getMappedInstance( timezone, TimezoneDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();
        context.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Maps a region and its timezone. It is reached only through a city.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO targetDT0 = context.getMappedInstance( region, RegionDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();
        context.storeMappedInstance( region, regionDTO );

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );
        regionDTO.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), context ) );

        return regionDTO;
    }

    /**
     * Maps a city and its region, forming the chain city to region to timezone. Each step stores
     * its DTO before the next, though this chain has no back-references of its own.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO targetDT0 = context.getMappedInstance( city, CityDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();
        context.storeMappedInstance( city, cityDTO );

        cityDTO.setId( city.getId() );
        cityDTO.setNameRu( city.getNameRu() );
        cityDTO.setNameEn( city.getNameEn() );
        cityDTO.setNameCustomLanguage( city.getNameCustomLanguage() );
        cityDTO.setRegion( regionToRegionDTO( city.getRegion(), context ) );

        return cityDTO;
    }

    /**
     * Maps a language, which has no nested references, copying its code and its three names.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO targetDT0 = context.getMappedInstance( language, LanguageDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();
        context.storeMappedInstance( language, languageDTO );

        languageDTO.setId( language.getId() );
        languageDTO.setCode( language.getCode() );
        languageDTO.setNameRu( language.getNameRu() );
        languageDTO.setNameEn( language.getNameEn() );
        languageDTO.setNameOrigin( language.getNameOrigin() );

        return languageDTO;
    }

    /**
     * Maps a department, the object with the most references in this graph. It is reached from
     * devices, workplaces, usages and other departments through the parent link. Its DTO is stored
     * before any reference is followed, so all of those paths converge on one DTO for each source
     * department.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO targetDT0 = context.getMappedInstance( department, DepartmentDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();
        context.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // The parent is mapped through this same method. A chain of parents ends when a parent is
        // null. If a department is its own ancestor, the lookup returns the DTO stored earlier on
        // the way up, ending the recursion.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), context ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), context ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), context ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), context ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), context ) );
        // The schedule mapping here carries its weekday entries and exceptions with it, so a
        // department DTO includes the full schedule graph.
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), context ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), context ) );
        // The usages are mapped before city and language. Each usage leads back to this
        // department, which by now resolves to the stored DTO.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * Maps a workplace and its department. When a device is mapped, its department is mapped
     * first, so a workplace in the same department gets that existing DTO back.
     */
    protected WorkplaceDTO workplaceToWorkplaceDTO(Workplace workplace, CycleAvoidingMappingContext context) {
        WorkplaceDTO targetDT0 = context.getMappedInstance( workplace, WorkplaceDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( workplace == null ) {
            return null;
        }

        WorkplaceDTO workplaceDTO = new WorkplaceDTO();
        context.storeMappedInstance( workplace, workplaceDTO );

        workplaceDTO.setId( workplace.getId() );
        workplaceDTO.setNameRu( workplace.getNameRu() );
        workplaceDTO.setNameEn( workplace.getNameEn() );
        workplaceDTO.setNameCustomLanguage( workplace.getNameCustomLanguage() );
        workplaceDTO.setDepartment( departmentToDepartmentDTO( workplace.getDepartment(), context ) );

        return workplaceDTO;
    }

    /**
     * Maps a device with its department, device type and workplace. The device DTO is stored
     * before the references are followed, so a path that leads back to this device reuses it.
     */
    protected DeviceDTO deviceToDeviceDTO(Device device, CycleAvoidingMappingContext context) {
        DeviceDTO targetDT0 = context.getMappedInstance( device, DeviceDTO.class );
        if ( targetDT0 != null ) {
            return targetDT0;
        }
        if ( device == null ) {
            return null;
        }

        DeviceDTO deviceDTO = new DeviceDTO();
        context.storeMappedInstance( device, deviceDTO );

        deviceDTO.setId( device.getId() );
        deviceDTO.setNameRu( device.getNameRu() );
        deviceDTO.setNameEn( device.getNameEn() );
        deviceDTO.setNameCustomLanguage( device.getNameCustomLanguage() );
        deviceDTO.setActive( device.getActive() );
        // Department, device type and workplace are mapped in that order. In the example where the
        // device and its workplace share department X, X is mapped fully here and
        // workplaceToWorkplaceDTO later receives X's stored DTO.
        deviceDTO.setDepartment( departmentToDepartmentDTO( device.getDepartment(), context ) );
        deviceDTO.setDeviceType( deviceTypeToDeviceTypeDTO( device.getDeviceType(), context ) );
        deviceDTO.setWorkplace( workplaceToWorkplaceDTO( device.getWorkplace(), context ) );

        return deviceDTO;
    }

    /**
     * Rebuilds a device type entity from its DTO. There are no nested references; the lookup is
     * keyed by the DTO instance.
     */
    protected DeviceType deviceTypeDTOToDeviceType(DeviceTypeDTO deviceTypeDTO, CycleAvoidingMappingContext context) {
        DeviceType targetEntity = context.getMappedInstance( deviceTypeDTO, DeviceType.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( deviceTypeDTO == null ) {
            return null;
        }

        DeviceType deviceType = new DeviceType();
        context.storeMappedInstance( deviceTypeDTO, deviceType );

        deviceType.setId( deviceTypeDTO.getId() );
        deviceType.setNameRu( deviceTypeDTO.getNameRu() );
        deviceType.setNameEn( deviceTypeDTO.getNameEn() );
        deviceType.setNameCustomLanguage( deviceTypeDTO.getNameCustomLanguage() );

        return deviceType;
    }

    /**
     * Rebuilds a setting type entity with only its id and name.
     */
    protected Type typeDTOToType(TypeDTO typeDTO, CycleAvoidingMappingContext context) {
        Type targetEntity = context.getMappedInstance( typeDTO, Type.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( typeDTO == null ) {
            return null;
        }

        Type type = new Type();
        context.storeMappedInstance( typeDTO, type );

        type.setId( typeDTO.getId() );
        type.setName( typeDTO.getName() );

        return type;
    }

    /**
     * Rebuilds a device setting and converts its device type and type through the shared context.
     * A DeviceTypeDTO object also held by the device becomes one entity.
     */
    protected DeviceSetting deviceSettingDTOToDeviceSetting(DeviceSettingDTO deviceSettingDTO, CycleAvoidingMappingContext context) {
        DeviceSetting targetEntity = context.getMappedInstance( deviceSettingDTO, DeviceSetting.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( deviceSettingDTO == null ) {
            return null;
        }

        DeviceSetting deviceSetting = new DeviceSetting();
        context.storeMappedInstance( deviceSettingDTO, deviceSetting );

        deviceSetting.setId( deviceSettingDTO.getId() );
        deviceSetting.setNameRu( deviceSettingDTO.getNameRu() );
        deviceSetting.setDeviceType( deviceTypeDTOToDeviceType( deviceSettingDTO.getDeviceType(), context ) );
        deviceSetting.setNameEn( deviceSettingDTO.getNameEn() );
        deviceSetting.setDescriptionRu( deviceSettingDTO.getDescriptionRu() );
        deviceSetting.setDescriptionEn( deviceSettingDTO.getDescriptionEn() );
        deviceSetting.setCode( deviceSettingDTO.getCode() );
        deviceSetting.setType( typeDTOToType( deviceSettingDTO.getType(), context ) );

        return deviceSetting;
    }

    /**
     * Rebuilds a handbooks kit. Operation trees, care schemes, packages and departments all
     * convert kits through here, so one kit DTO object yields one entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit targetEntity = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();
        context.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    /**
     * Rebuilds an operation tree and its handbooks kit, storing the tree before converting the
     * kit.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree targetEntity = context.getMappedInstance( operationTreeDTO, OperationTree.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( operationTreeDTO == null ) {
            return null;
        }

        OperationTree operationTree = new OperationTree();
        context.storeMappedInstance( operationTreeDTO, operationTree );

        operationTree.setId( operationTreeDTO.getId() );
        operationTree.setNameRu( operationTreeDTO.getNameRu() );
        operationTree.setNameEn( operationTreeDTO.getNameEn() );
        operationTree.setNameCustomLanguage( operationTreeDTO.getNameCustomLanguage() );
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), context ) );

        return operationTree;
    }

    /**
     * Rebuilds a ticket templates kit, which has no nested references.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit targetEntity = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();
        context.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }

    /**
     * Rebuilds a care scheme with both kits and the two filled flags, storing it before the kits
     * are converted.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme targetEntity = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( careSchemeDTO == null ) {
            return null;
        }

        CareScheme careScheme = new CareScheme();
        context.storeMappedInstance( careSchemeDTO, careScheme );

        careScheme.setId( careSchemeDTO.getId() );
        careScheme.setNameRu( careSchemeDTO.getNameRu() );
        careScheme.setNameEn( careSchemeDTO.getNameEn() );
        careScheme.setNameCustomLanguage( careSchemeDTO.getNameCustomLanguage() );
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), context ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), context ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Rebuilds a settings kit, which has no nested references, including its apply date and time.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit targetEntity = context.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( settingsKitDTO == null ) {
            return null;
        }

        SettingsKit settingsKit = new SettingsKit();
        context.storeMappedInstance( settingsKitDTO, settingsKit );

        settingsKit.setId( settingsKitDTO.getId() );
        settingsKit.setNameRu( settingsKitDTO.getNameRu() );
        settingsKit.setNameEn( settingsKitDTO.getNameEn() );
        settingsKit.setNameCustomLanguage( settingsKitDTO.getNameCustomLanguage() );
        settingsKit.setApplyDateTime( settingsKitDTO.getApplyDateTime() );

        return settingsKit;
    }

    /**
     * Rebuilds a weekday entry and converts its schedule back-reference. When reached from
     * scheduleDTOToSchedule, that schedule is already stored and is returned from the lookup.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek targetEntity = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();
        context.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
        scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
        // The schedule is converted before the time fields are copied. The conversion order does
        // not affect those fields, because they are plain copies with no reference to the
        // schedule.
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(), context ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Converts a list of weekday DTOs with the same raw List lookup as the DTO direction, keyed by
     * the source list object. The new list is stored before it is filled.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> targetEntity = context.getMappedInstance( list, List.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> list1 = new ArrayList<ScheduleDayOfWeek>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            list1.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds a schedule exception and converts its schedule back-reference through the context.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion targetEntity = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( scheduleExclusionDTO == null ) {
            return null;
        }

        ScheduleExclusion scheduleExclusion = new ScheduleExclusion();
        context.storeMappedInstance( scheduleExclusionDTO, scheduleExclusion );

        scheduleExclusion.setId( scheduleExclusionDTO.getId() );
        scheduleExclusion.setDate( scheduleExclusionDTO.getDate() );
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( scheduleExclusionDTO.getSchedule(), context ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Converts a list of exception DTOs in order, presized to the input size, storing the new list
     * before its elements are filled.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> targetEntity = context.getMappedInstance( list, List.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusion> list1 = new ArrayList<ScheduleExclusion>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            list1.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds a schedule and both child lists. The schedule entity is stored first, because every
     * weekday entry and exception converts its schedule reference back through this method.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule targetEntity = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( scheduleDTO == null ) {
            return null;
        }

        Schedule schedule = new Schedule();
        context.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), context ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), context ) );

        return schedule;
    }

    /**
     * Rebuilds a dispatching scheme from its id and two names.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme targetEntity = context.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( dispatchingSchemeDTO == null ) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();
        context.storeMappedInstance( dispatchingSchemeDTO, dispatchingScheme );

        dispatchingScheme.setId( dispatchingSchemeDTO.getId() );
        dispatchingScheme.setNameRu( dispatchingSchemeDTO.getNameRu() );
        dispatchingScheme.setNameEn( dispatchingSchemeDTO.getNameEn() );

        return dispatchingScheme;
    }

    /**
     * Rebuilds a timezone from its id, code, base and shift values.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone targetEntity = context.getMappedInstance( timezoneDTO, Timezone.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( timezoneDTO == null ) {
            return null;
        }

        Timezone timezone = new Timezone();
        context.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }

    /**
     * Rebuilds a region and converts its timezone.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region targetEntity = context.getMappedInstance( regionDTO, Region.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( regionDTO == null ) {
            return null;
        }

        Region region = new Region();
        context.storeMappedInstance( regionDTO, region );

        region.setId( regionDTO.getId() );
        region.setNameRu( regionDTO.getNameRu() );
        region.setNameEn( regionDTO.getNameEn() );
        region.setNameCustomLanguage( regionDTO.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( regionDTO.getTimezone(), context ) );

        return region;
    }

    /**
     * Rebuilds a city and its region. The timezone comes along through regionDTOToRegion.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City targetEntity = context.getMappedInstance( cityDTO, City.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( cityDTO == null ) {
            return null;
        }

        City city = new City();
        context.storeMappedInstance( cityDTO, city );

        city.setId( cityDTO.getId() );
        city.setNameRu( cityDTO.getNameRu() );
        city.setNameEn( cityDTO.getNameEn() );
        city.setNameCustomLanguage( cityDTO.getNameCustomLanguage() );
        city.setRegion( regionDTOToRegion( cityDTO.getRegion(), context ) );

        return city;
    }

    /**
     * Rebuilds a language from its id, code and three names.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language targetEntity = context.getMappedInstance( languageDTO, Language.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( languageDTO == null ) {
            return null;
        }

        Language language = new Language();
        context.storeMappedInstance( languageDTO, language );

        language.setId( languageDTO.getId() );
        language.setCode( languageDTO.getCode() );
        language.setNameRu( languageDTO.getNameRu() );
        language.setNameEn( languageDTO.getNameEn() );
        language.setNameOrigin( languageDTO.getNameOrigin() );

        return language;
    }

    /**
     * Converts a usage DTO list. Each element converts its package and department, and both can
     * lead back to objects already stored in this walk.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> targetEntity = context.getMappedInstance( list, List.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> list1 = new ArrayList<ConfigurationPackageUsage>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            list1.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds a configuration package and stores it before its usages are converted. Each usage's
     * package reference then resolves to this entity instead of recursing.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage targetEntity = context.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( configurationPackageDTO == null ) {
            return null;
        }

        ConfigurationPackage configurationPackage = new ConfigurationPackage();
        context.storeMappedInstance( configurationPackageDTO, configurationPackage );

        configurationPackage.setId( configurationPackageDTO.getId() );
        configurationPackage.setNameRu( configurationPackageDTO.getNameRu() );
        configurationPackage.setNameEn( configurationPackageDTO.getNameEn() );
        configurationPackage.setNameCustomLanguage( configurationPackageDTO.getNameCustomLanguage() );
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( configurationPackageDTO.getHandbooksKit(), context ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( configurationPackageDTO.getOperationTree(), context ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( configurationPackageDTO.getCareScheme(), context ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        configurationPackage.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( configurationPackageDTO.getConfigurationPackageUsages(), context ) );

        return configurationPackage;
    }

    /**
     * Rebuilds a usage and converts its package before its department. Entering from a package or
     * a department, the side already being built is found in the context.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage targetEntity = context.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        context.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), context ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), context ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Rebuilds a department and all of its references. It is stored first so that the parent
     * chain, the usages and any device or workplace pointing at the same DTO object share this one
     * entity.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department targetEntity = context.getMappedInstance( departmentDTO, Department.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( departmentDTO == null ) {
            return null;
        }

        Department department = new Department();
        context.storeMappedInstance( departmentDTO, department );

        department.setId( departmentDTO.getId() );
        department.setNameRu( departmentDTO.getNameRu() );
        department.setNameEn( departmentDTO.getNameEn() );
        department.setNameCustomLanguage( departmentDTO.getNameCustomLanguage() );
        department.setVisibleInPreRegistration( departmentDTO.getVisibleInPreRegistration() );
        // The parent is converted recursively through this method. A null parent ends the chain,
        // and a parent DTO already stored in this walk is returned as it is.
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), context ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(), context ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(), context ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(), context ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(), context ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), context ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( departmentDTO.getCurrentDispatchingScheme(), context ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), context ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), context ) );
        // Usages are converted last here, after city and language, unlike in the DTO direction.
        // Each usage's department reference resolves to the entity stored above.
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), context ) );

        return department;
    }

    /**
     * Rebuilds a workplace and converts its department. If the device already converted that same
     * department DTO, the stored entity is returned.
     */
    protected Workplace workplaceDTOToWorkplace(WorkplaceDTO workplaceDTO, CycleAvoidingMappingContext context) {
        Workplace targetEntity = context.getMappedInstance( workplaceDTO, Workplace.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( workplaceDTO == null ) {
            return null;
        }

        Workplace workplace = new Workplace();
        context.storeMappedInstance( workplaceDTO, workplace );

        workplace.setId( workplaceDTO.getId() );
        workplace.setNameRu( workplaceDTO.getNameRu() );
        workplace.setNameEn( workplaceDTO.getNameEn() );
        workplace.setNameCustomLanguage( workplaceDTO.getNameCustomLanguage() );
        workplace.setDepartment( departmentDTOToDepartment( workplaceDTO.getDepartment(), context ) );

        return workplace;
    }

    /**
     * Rebuilds a device with its department, device type and workplace, storing the device before
     * the references are converted.
     */
    protected Device deviceDTOToDevice(DeviceDTO deviceDTO, CycleAvoidingMappingContext context) {
        Device targetEntity = context.getMappedInstance( deviceDTO, Device.class );
        if ( targetEntity != null ) {
            return targetEntity;
        }
        if ( deviceDTO == null ) {
            return null;
        }

        Device device = new Device();
        context.storeMappedInstance( deviceDTO, device );

        device.setId( deviceDTO.getId() );
        device.setNameRu( deviceDTO.getNameRu() );
        device.setNameEn( deviceDTO.getNameEn() );
        device.setNameCustomLanguage( deviceDTO.getNameCustomLanguage() );
        device.setActive( deviceDTO.getActive() );
        // The department is converted before the workplace. A workplace holding the same
        // DepartmentDTO object then gets the department entity already built for this device.
        device.setDepartment( departmentDTOToDepartment( deviceDTO.getDepartment(), context ) );
        device.setDeviceType( deviceTypeDTOToDeviceType( deviceDTO.getDeviceType(), context ) );
        device.setWorkplace( workplaceDTOToWorkplace( deviceDTO.getWorkplace(), context ) );

        return device;
    }
}
