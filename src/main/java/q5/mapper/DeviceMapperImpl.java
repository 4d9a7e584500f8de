/*
 * Converts Device entities to DeviceDTO objects and back, together with the graph of related
 * objects reachable from a device: department, device type, workplace and, through the department,
 * kits, schemes, schedules, configuration packages, city, region, timezone and language. The
 * cycle-aware methods share one pattern: ask the CycleAvoidingMappingContext for an instance
 * stored for the source, return it if found, otherwise create the target, store it before copying
 * any field, then copy scalars and recurse into relations with the same context. Registering
 * before recursing lets back-references, such as a schedule day pointing at its schedule or a
 * department at its parent, resolve to the object under construction when the context returns what
 * was stored. Lighter variants for list and display views cut the graph short, either by leaving
 * relations out or by handing department and workplace to the injected mappers.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.Device;
import q5.domain.DeviceType;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.OperationTree;
import q5.domain.Region;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.Workplace;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.RegionDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.WorkplaceDTO;

/**
 * Spring bean implementing DeviceMapper. The two injected mappers are used only by
 * toDTOForDeviceList. The remaining conversions go through the protected helpers below, or through
 * toDTO and toEntity for the plain list methods.
 */
@Component
public class DeviceMapperImpl implements DeviceMapper {

    /**
     * Used only by toDTOForDeviceList, to build the device's department without passing the
     * mapping context.
     */
    @Autowired
    private DepartmentMapper departmentMapper;
    /**
     * Used only by toDTOForDeviceList, to build the device's workplace, likewise without the
     * mapping context.
     */
    @Autowired
    private WorkplaceMapper workplaceMapper;

    /**
     * Full conversion of one device. The department and workplace subgraphs are mapped in depth,
     * and every nested helper receives the same context, so an object reachable by several paths
     * becomes a single DTO. Example: a device with department X whose workplace W also belongs to
     * X; X is mapped first, and when W is mapped its department lookup finds X's DTO, so both
     * references end up on one DepartmentDTO.
     */
    @Override
    public DeviceDTO toDTOCycleAvoiding(Device device, CycleAvoidingMappingContext context) {
        // The lookup runs before the null check, so the context is consulted even for a null
        // device. A non-null hit means this device was already converted under this context, and
        // that same DTO is returned without touching its fields again.
        DeviceDTO deviceDTO = context.getMappedInstance(device, DeviceDTO.class);
        if (deviceDTO != null) {
            return deviceDTO;
        }

        // A null device with nothing stored for it maps to null, and nothing is registered in the
        // context.
        if (device == null) {
            return null;
        }

        deviceDTO = new DeviceDTO();

        // Registered before any field is copied, so a nested mapping that leads back to this
        // device through the same context can get this object rather than building a second one
        // and recursing without end.
        context.storeMappedInstance(device, deviceDTO);

        deviceDTO.setId(device.getId());
        deviceDTO.setNameRu(device.getNameRu());
        deviceDTO.setNameEn(device.getNameEn());
        deviceDTO.setNameCustomLanguage(device.getNameCustomLanguage());
        deviceDTO.setActive(device.getActive());
        // Order matters for sharing. The department is mapped before the workplace, so a workplace
        // whose own department is the same entity finds that DTO in the context instead of
        // rebuilding it.
        deviceDTO.setDepartment(departmentToDepartmentDTO(device.getDepartment(), context));
        deviceDTO.setDeviceType(deviceTypeToDeviceTypeDTO(device.getDeviceType(), context));
        deviceDTO.setWorkplace(workplaceToWorkplaceDTO(device.getWorkplace(), context));

        return deviceDTO;
    }

    /**
     * Maps each device with toDTO, in input order, into a list presized to the input size. A null
     * list gives null and an empty list gives an empty list. No context is passed at this level,
     * so equal elements are not tied together here.
     */
    @Override
    public List<DeviceDTO> toDTOS(List<Device> devices) {
        if (devices == null) {
            return null;
        }

        List<DeviceDTO> list = new ArrayList<DeviceDTO>(devices.size());
        for (Device device : devices) {
            list.add(toDTO(device));
        }

        return list;
    }

    /**
     * Counterpart of toDTOS: each DTO goes through toEntity in input order into a presized list. A
     * null input gives null and an empty input an empty list.
     */
    @Override
    public List<Device> toEntities(List<DeviceDTO> devices) {
        if (devices == null) {
            return null;
        }

        List<Device> list = new ArrayList<Device>(devices.size());
        for (DeviceDTO deviceDTO : devices) {
            list.add(toEntity(deviceDTO));
        }

        return list;
    }

    /**
     * Rebuilds a Device with its department, device type and workplace graphs from DTOs, sharing
     * one context so that a DTO reachable by several paths becomes one entity. Ids are copied from
     * the DTOs onto new objects. No existing entity is looked up by id here; every relation is a
     * freshly built object holding the DTO's content.
     */
    @Override
    public Device toEntityCycleAvoiding(DeviceDTO deviceDTO, CycleAvoidingMappingContext context) {
        // A DTO already converted under this context gets its stored entity back. This keeps one
        // DepartmentDTO found under both the device and its workplace mapped to a single
        // Department.
        Device device = context.getMappedInstance(deviceDTO, Device.class);
        if (device != null) {
            return device;
        }

        // A null DTO with nothing stored for it maps to null, and nothing is registered.
        if (deviceDTO == null) {
            return null;
        }

        device = new Device();

        // Stored before the relations are mapped, so a back-reference to this DTO from deeper in
        // the graph can resolve to this entity.
        context.storeMappedInstance(deviceDTO, device);

        device.setId(deviceDTO.getId());
        device.setNameRu(deviceDTO.getNameRu());
        device.setNameEn(deviceDTO.getNameEn());
        device.setNameCustomLanguage(deviceDTO.getNameCustomLanguage());
        device.setActive(deviceDTO.getActive());
        // Department is converted before the workplace, so a workplace whose DepartmentDTO is the
        // same object reuses the Department built here rather than a copy.
        device.setDepartment(departmentDTOToDepartment(deviceDTO.getDepartment(), context));
        device.setDeviceType(deviceTypeDTOToDeviceType(deviceDTO.getDeviceType(), context));
        device.setWorkplace(workplaceDTOToWorkplace(deviceDTO.getWorkplace(), context));

        return device;
    }

    /**
     * List-view conversion. Scalars and the device type are mapped here with the context, while
     * department and workplace come from the injected mappers' toDTOLightweight. Those two receive
     * no context, so they are not recorded in it. A later lookup of the same department or
     * workplace under this context does not find them, and the depth they reach is decided by
     * those mappers, not by the helpers in this class.
     */
    @Override
    public DeviceDTO toDTOForDeviceList(Device device, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Shares the context with toDTOSForDeviceList, so a device occurring twice in one list
        // gives the same DTO object both times.
        DeviceDTO deviceDTO = cycleAvoidingMappingContext.getMappedInstance(device, DeviceDTO.class);
        if (deviceDTO != null) {
            return deviceDTO;
        }

        // A null device maps to null, which leaves a null entry when called from the list method.
        if (device == null) {
            return null;
        }

        deviceDTO = new DeviceDTO();

        // Stored before the device type is mapped. A device type shared by several devices of the
        // same list is converted once and reused through the context.
        cycleAvoidingMappingContext.storeMappedInstance(device, deviceDTO);

        deviceDTO.setId(device.getId());
        deviceDTO.setNameRu(device.getNameRu());
        deviceDTO.setNameEn(device.getNameEn());
        deviceDTO.setNameCustomLanguage(device.getNameCustomLanguage());
        deviceDTO.setActive(device.getActive());
        deviceDTO.setDepartment(departmentMapper.toDTOLightweight(device.getDepartment()));
        deviceDTO.setDeviceType(deviceTypeToDeviceTypeDTO(device.getDeviceType(), cycleAvoidingMappingContext));
        deviceDTO.setWorkplace(workplaceMapper.toDTOLightweight(device.getWorkplace()));

        return deviceDTO;
    }

    /**
     * Display variant with no context. It copies the scalar fields and the device type, and never
     * sets department or workplace. Each call builds fresh objects, so two devices with one
     * DeviceType get two separate DeviceTypeDTO instances, and calling it twice for one device
     * gives two distinct DTOs.
     */
    @Override
    public DeviceDTO toDTOForDisplayDeviceList(Device device) {
        if (device == null) {
            return null;
        }

        DeviceDTO deviceDTO = new DeviceDTO();

        deviceDTO.setId(device.getId());
        deviceDTO.setNameRu(device.getNameRu());
        deviceDTO.setNameEn(device.getNameEn());
        deviceDTO.setNameCustomLanguage(device.getNameCustomLanguage());
        deviceDTO.setActive(device.getActive());
        // Uses the context-free device-type copy, which sets the same four fields as
        // deviceTypeToDeviceTypeDTO but records nothing.
        deviceDTO.setDeviceType(deviceTypeToDeviceTypeDTO1(device.getDeviceType()));

        return deviceDTO;
    }

    /**
     * Smallest form: id, the three names and the active flag. No relation getter is called, so
     * neither department, device type nor workplace is read or converted.
     */
    @Override
    public DeviceDTO toDTOLightweight(Device device) {
        if (device == null) {
            return null;
        }

        DeviceDTO deviceDTO = new DeviceDTO();

        deviceDTO.setId(device.getId());
        deviceDTO.setNameRu(device.getNameRu());
        deviceDTO.setNameEn(device.getNameEn());
        deviceDTO.setNameCustomLanguage(device.getNameCustomLanguage());
        deviceDTO.setActive(device.getActive());

        return deviceDTO;
    }

    /**
     * Converts a list for the device list view with one shared context. The source list object
     * itself is the key: if this exact list was already mapped under the context, the stored
     * result is returned whole. Otherwise each element goes through toDTOForDeviceList with the
     * same context, so duplicate devices share one DTO and shared device types are converted once.
     */
    @Override
    public List<DeviceDTO> toDTOSForDeviceList(List<Device> devices, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup is typed only by List.class, so the stored list comes back under an unchecked
        // generic type. The element type is taken on trust from whatever was stored for this
        // source list.
        List<DeviceDTO> deviceDTO = cycleAvoidingMappingContext.getMappedInstance(devices, List.class);
        if (deviceDTO != null) {
            return deviceDTO;
        }

        if (devices == null) {
            return null;
        }

        List<DeviceDTO> list = new ArrayList<DeviceDTO>(devices.size());
        // The result list is registered while still empty and filled afterwards. Anything that
        // looks it up during the loop sees only the elements added so far.
        cycleAvoidingMappingContext.storeMappedInstance(devices, list);
        for (Device device : devices) {
            list.add(toDTOForDeviceList(device, cycleAvoidingMappingContext));
        }

        return list;
    }

    /**
     * Context-free list mapping through toDTOForDisplayDeviceList. A null list gives null. A null
     * element becomes a null entry, because the per-device method returns null for it.
     */
    @Override
    public List<DeviceDTO> toDTOSForDisplayDeviceList(List<Device> devices) {
        if (devices == null) {
            return null;
        }

        List<DeviceDTO> list = new ArrayList<DeviceDTO>(devices.size());
        for (Device device : devices) {
            list.add(toDTOForDisplayDeviceList(device));
        }

        return list;
    }

    /**
     * Context-free list mapping through toDTOLightweight. Example: three devices give a
     * three-element list of DTOs holding only id, names and active flag; null entries stay null.
     */
    @Override
    public List<DeviceDTO> toDTOSLightweight(List<Device> devices) {
        if (devices == null) {
            return null;
        }

        List<DeviceDTO> list = new ArrayList<DeviceDTO>(devices.size());
        for (Device device : devices) {
            list.add(toDTOLightweight(device));
        }

        return list;
    }

    /**
     * Copies id and the three names of a handbooks kit. The kit has no relations of its own, so
     * the context serves only to make every path to the same kit share one DTO. Those paths are
     * operation tree, care scheme, configuration package and department.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO handbooksKitDTO = context.getMappedInstance(handbooksKit, HandbooksKitDTO.class);
        if (handbooksKitDTO != null) {
            return handbooksKitDTO;
        }

        // A null kit maps to null. The lookup above has already run, so null is returned only if
        // nothing was stored for it.
        if (handbooksKit == null) {
            return null;
        }

        handbooksKitDTO = new HandbooksKitDTO();

        // Stored before copying, like every cycle-aware helper here, even though this type leads
        // nowhere further.
        context.storeMappedInstance(handbooksKit, handbooksKitDTO);

        handbooksKitDTO.setId(handbooksKit.getId());
        handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
        handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
        handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());

        return handbooksKitDTO;
    }

    /**
     * Copies the names and maps the tree's handbooks kit through the same context.
     * departmentToDepartmentDTO maps the department's kit before its operation tree. When both
     * point at one kit, the tree's lookup therefore finds the kit DTO already stored.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO operationTreeDTO = context.getMappedInstance(operationTree, OperationTreeDTO.class);
        if (operationTreeDTO != null) {
            return operationTreeDTO;
        }

        if (operationTree == null) {
            return null;
        }

        operationTreeDTO = new OperationTreeDTO();

        context.storeMappedInstance(operationTree, operationTreeDTO);

        operationTreeDTO.setId(operationTree.getId());
        operationTreeDTO.setNameRu(operationTree.getNameRu());
        operationTreeDTO.setNameEn(operationTree.getNameEn());
        operationTreeDTO.setNameCustomLanguage(operationTree.getNameCustomLanguage());
        // Uses the same context, so a kit already converted elsewhere in this graph is reused
        // rather than duplicated.
        operationTreeDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(operationTree.getHandbooksKit(), context));

        return operationTreeDTO;
    }

    /**
     * Leaf conversion of a ticket templates kit: id and three names. Within this class it is
     * reached only from the care scheme conversion.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO ticketTemplatesKitDTO = context.getMappedInstance(ticketTemplatesKit, TicketTemplatesKitDTO.class);
        if (ticketTemplatesKitDTO != null) {
            return ticketTemplatesKitDTO;
        }

        if (ticketTemplatesKit == null) {
            return null;
        }

        ticketTemplatesKitDTO = new TicketTemplatesKitDTO();

        context.storeMappedInstance(ticketTemplatesKit, ticketTemplatesKitDTO);

        ticketTemplatesKitDTO.setId(ticketTemplatesKit.getId());
        ticketTemplatesKitDTO.setNameRu(ticketTemplatesKit.getNameRu());
        ticketTemplatesKitDTO.setNameEn(ticketTemplatesKit.getNameEn());
        ticketTemplatesKitDTO.setNameCustomLanguage(ticketTemplatesKit.getNameCustomLanguage());

        return ticketTemplatesKitDTO;
    }

    /**
     * Maps both kits of a care scheme through the context and copies the two filled flags as they
     * are. The flags are not computed here, so they show whatever the entity holds.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO careSchemeDTO = context.getMappedInstance(careScheme, CareSchemeDTO.class);
        if (careSchemeDTO != null) {
            return careSchemeDTO;
        }

        if (careScheme == null) {
            return null;
        }

        careSchemeDTO = new CareSchemeDTO();

        context.storeMappedInstance(careScheme, careSchemeDTO);

        careSchemeDTO.setId(careScheme.getId());
        careSchemeDTO.setNameRu(careScheme.getNameRu());
        careSchemeDTO.setNameEn(careScheme.getNameEn());
        careSchemeDTO.setNameCustomLanguage(careScheme.getNameCustomLanguage());
        // The handbooks kit comes first; if the department or a configuration package already
        // mapped the same kit, this lookup returns that DTO.
        careSchemeDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(careScheme.getHandbooksKit(), context));
        careSchemeDTO.setTicketTemplatesKit(ticketTemplatesKitToTicketTemplatesKitDTO(careScheme.getTicketTemplatesKit(), context));
        careSchemeDTO.setGroupQualificationFilled(careScheme.getGroupQualificationFilled());
        careSchemeDTO.setGroupingFilled(careScheme.getGroupingFilled());

        return careSchemeDTO;
    }

    /**
     * Leaf conversion of a settings kit: id, three names and the apply date-time, copied as the
     * same value without conversion.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO settingsKitDTO = context.getMappedInstance(settingsKit, SettingsKitDTO.class);
        if (settingsKitDTO != null) {
            return settingsKitDTO;
        }

        if (settingsKit == null) {
            return null;
        }

        settingsKitDTO = new SettingsKitDTO();

        context.storeMappedInstance(settingsKit, settingsKitDTO);

        settingsKitDTO.setId(settingsKit.getId());
        settingsKitDTO.setNameRu(settingsKit.getNameRu());
        settingsKitDTO.setNameEn(settingsKit.getNameEn());
        settingsKitDTO.setNameCustomLanguage(settingsKit.getNameCustomLanguage());
        settingsKitDTO.setApplyDateTime(settingsKit.getApplyDateTime());

        return settingsKitDTO;
    }

    /**
     * Converts one weekday entry of a schedule: working flag, start and end times, and lunch flag
     * with its times, all copied unchanged. It also points back at its schedule, which is where
     * the context prevents endless recursion.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = context.getMappedInstance(scheduleDayOfWeek, ScheduleDayOfWeekDTO.class);
        if (scheduleDayOfWeekDTO != null) {
            return scheduleDayOfWeekDTO;
        }

        if (scheduleDayOfWeek == null) {
            return null;
        }

        scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        context.storeMappedInstance(scheduleDayOfWeek, scheduleDayOfWeekDTO);

        scheduleDayOfWeekDTO.setId(scheduleDayOfWeek.getId());
        scheduleDayOfWeekDTO.setDayOfWeek(scheduleDayOfWeek.getDayOfWeek());
        // Back-reference to the owning schedule. When reached from scheduleToScheduleDTO, that
        // schedule is already stored, so this lookup returns the DTO being built instead of
        // starting a new schedule conversion.
        scheduleDayOfWeekDTO.setSchedule(scheduleToScheduleDTO(scheduleDayOfWeek.getSchedule(), context));
        scheduleDayOfWeekDTO.setWorking(scheduleDayOfWeek.getWorking());
        scheduleDayOfWeekDTO.setStartTime(scheduleDayOfWeek.getStartTime());
        scheduleDayOfWeekDTO.setEndTime(scheduleDayOfWeek.getEndTime());
        scheduleDayOfWeekDTO.setLunch(scheduleDayOfWeek.getLunch());
        scheduleDayOfWeekDTO.setLunchStartTime(scheduleDayOfWeek.getLunchStartTime());
        scheduleDayOfWeekDTO.setLunchEndTime(scheduleDayOfWeek.getLunchEndTime());

        return scheduleDayOfWeekDTO;
    }

    /**
     * Maps a list of weekday entries. The source list object is used as the key, so the same list
     * reached twice under one context yields one result list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ScheduleDayOfWeekDTO>(list.size());
        // Registered before the elements are added, so a lookup of this list during the loop
        // returns the partly filled result.
        context.storeMappedInstance(list, list1);
        for (ScheduleDayOfWeek scheduleDayOfWeek : list) {
            list1.add(scheduleDayOfWeekToScheduleDayOfWeekDTO(scheduleDayOfWeek, context));
        }

        return list1;
    }

    /**
     * Converts one date exception of a schedule: date, holiday flag, start and end times, and
     * lunch flag with its times. Like weekday entries, it points back at its schedule.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO scheduleExclusionDTO = context.getMappedInstance(scheduleExclusion, ScheduleExclusionDTO.class);
        if (scheduleExclusionDTO != null) {
            return scheduleExclusionDTO;
        }

        if (scheduleExclusion == null) {
            return null;
        }

        scheduleExclusionDTO = new ScheduleExclusionDTO();

        context.storeMappedInstance(scheduleExclusion, scheduleExclusionDTO);

        scheduleExclusionDTO.setId(scheduleExclusion.getId());
        scheduleExclusionDTO.setDate(scheduleExclusion.getDate());
        // Back-reference to the owning schedule, resolved through the context when the schedule is
        // already being mapped.
        scheduleExclusionDTO.setSchedule(scheduleToScheduleDTO(scheduleExclusion.getSchedule(), context));
        scheduleExclusionDTO.setHoliday(scheduleExclusion.getHoliday());
        scheduleExclusionDTO.setStartTime(scheduleExclusion.getStartTime());
        scheduleExclusionDTO.setEndTime(scheduleExclusion.getEndTime());
        scheduleExclusionDTO.setLunch(scheduleExclusion.getLunch());
        scheduleExclusionDTO.setLunchStartTime(scheduleExclusion.getLunchStartTime());
        scheduleExclusionDTO.setLunchEndTime(scheduleExclusion.getLunchEndTime());

        return scheduleExclusionDTO;
    }

    /**
     * Maps the exception list with the source list object as key. Null gives null and an empty
     * list gives an empty list.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ScheduleExclusionDTO>(list.size());
        context.storeMappedInstance(list, list1);
        for (ScheduleExclusion scheduleExclusion : list) {
            list1.add(scheduleExclusionToScheduleExclusionDTO(scheduleExclusion, context));
        }

        return list1;
    }

    /**
     * Maps a schedule with its weekday and exception lists. Example: schedule S with days [D1, D2]
     * and a null exception list. S is stored as SD, the day list yields DD1 and DD2, each day's
     * schedule lookup returns SD, and scheduleExclusions becomes null. The result is
     * SD.scheduleDays = [DD1, DD2] with DD1.schedule == SD.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO scheduleDTO = context.getMappedInstance(schedule, ScheduleDTO.class);
        if (scheduleDTO != null) {
            return scheduleDTO;
        }

        if (schedule == null) {
            return null;
        }

        scheduleDTO = new ScheduleDTO();

        // Must precede the list mappings: each day and exception maps its schedule again, and
        // without this entry that call would find nothing and start over.
        context.storeMappedInstance(schedule, scheduleDTO);

        scheduleDTO.setId(schedule.getId());
        scheduleDTO.setNameRu(schedule.getNameRu());
        scheduleDTO.setNameEn(schedule.getNameEn());
        scheduleDTO.setNameCustomLanguage(schedule.getNameCustomLanguage());
        scheduleDTO.setScheduleDays(scheduleDayOfWeekListToScheduleDayOfWeekDTOList(schedule.getScheduleDays(), context));
        scheduleDTO.setScheduleExclusions(scheduleExclusionListToScheduleExclusionDTOList(schedule.getScheduleExclusions(), context));

        return scheduleDTO;
    }

    /**
     * Copies id, nameRu and nameEn only. No custom-language name is set in this direction or in
     * dispatchingSchemeDTOToDispatchingScheme.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO dispatchingSchemeDTO = context.getMappedInstance(dispatchingScheme, DispatchingSchemeDTO.class);
        if (dispatchingSchemeDTO != null) {
            return dispatchingSchemeDTO;
        }

        if (dispatchingScheme == null) {
            return null;
        }

        dispatchingSchemeDTO = new DispatchingSchemeDTO();

        context.storeMappedInstance(dispatchingScheme, dispatchingSchemeDTO);

        dispatchingSchemeDTO.setId(dispatchingScheme.getId());
        dispatchingSchemeDTO.setNameRu(dispatchingScheme.getNameRu());
        dispatchingSchemeDTO.setNameEn(dispatchingScheme.getNameEn());

        return dispatchingSchemeDTO;
    }

    /**
     * Maps a list of configuration package usages, reached from both the department and the
     * configuration package conversions. Each usage points back to its package and its department,
     * so these loops are where the department graph folds back on itself.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ConfigurationPackageUsageDTO>(list.size());
        context.storeMappedInstance(list, list1);
        for (ConfigurationPackageUsage configurationPackageUsage : list) {
            list1.add(configurationPackageUsageToConfigurationPackageUsageDTO(configurationPackageUsage, context));
        }

        return list1;
    }

    /**
     * Maps a configuration package with its kit, operation tree, care scheme, creation date-time
     * and usage list. The usage list is mapped last, after the package is stored, so each usage's
     * package lookup returns this DTO.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO configurationPackageDTO = context.getMappedInstance(configurationPackage, ConfigurationPackageDTO.class);
        if (configurationPackageDTO != null) {
            return configurationPackageDTO;
        }

        if (configurationPackage == null) {
            return null;
        }

        configurationPackageDTO = new ConfigurationPackageDTO();

        context.storeMappedInstance(configurationPackage, configurationPackageDTO);

        configurationPackageDTO.setId(configurationPackage.getId());
        configurationPackageDTO.setNameRu(configurationPackage.getNameRu());
        configurationPackageDTO.setNameEn(configurationPackage.getNameEn());
        configurationPackageDTO.setNameCustomLanguage(configurationPackage.getNameCustomLanguage());
        configurationPackageDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(configurationPackage.getHandbooksKit(), context));
        configurationPackageDTO.setOperationTree(operationTreeToOperationTreeDTO(configurationPackage.getOperationTree(), context));
        configurationPackageDTO.setCareScheme(careSchemeToCareSchemeDTO(configurationPackage.getCareScheme(), context));
        configurationPackageDTO.setCreateDateTime(configurationPackage.getCreateDateTime());
        // A package's usage list is a different List object from a department's, so the list
        // lookup misses. Usages already met are still reused one by one through their own element
        // lookups.
        configurationPackageDTO.setConfigurationPackageUsages(configurationPackageUsageListToConfigurationPackageUsageDTOList(configurationPackage.getConfigurationPackageUsages(), context));

        return configurationPackageDTO;
    }

    /**
     * Links a package and a department, both mapped through the context. Example: department D
     * with usages [U]. D is stored, then U is stored and its package P is mapped; P's usage list
     * contains U again, and that element lookup returns U's DTO. U.department then resolves to D's
     * DTO, so the graph closes without copies.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO configurationPackageUsageDTO = context.getMappedInstance(configurationPackageUsage, ConfigurationPackageUsageDTO.class);
        if (configurationPackageUsageDTO != null) {
            return configurationPackageUsageDTO;
        }

        if (configurationPackageUsage == null) {
            return null;
        }

        configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();

        context.storeMappedInstance(configurationPackageUsage, configurationPackageUsageDTO);

        configurationPackageUsageDTO.setId(configurationPackageUsage.getId());
        configurationPackageUsageDTO.setConfigurationPackage(configurationPackageToConfigurationPackageDTO(configurationPackageUsage.getConfigurationPackage(), context));
        configurationPackageUsageDTO.setDepartment(departmentToDepartmentDTO(configurationPackageUsage.getDepartment(), context));
        configurationPackageUsageDTO.setApplyDateTime(configurationPackageUsage.getApplyDateTime());

        return configurationPackageUsageDTO;
    }

    /**
     * Leaf conversion of a timezone: code, base and dstShift copied unchanged, with no offset
     * arithmetic done here.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO timezoneDTO = context.getMappedInstance(timezone, TimezoneDTO.class);
        if (timezoneDTO != null) {
            return timezoneDTO;
        }

        if (timezone == null) {
            return null;
        }

        timezoneDTO = new TimezoneDTO();

        context.storeMappedInstance(timezone, timezoneDTO);

        timezoneDTO.setId(timezone.getId());
        timezoneDTO.setCode(timezone.getCode());
        timezoneDTO.setBase(timezone.getBase());
        timezoneDTO.setDstShift(timezone.getDstShift());

        return timezoneDTO;
    }

    /**
     * Copies the names and maps the timezone through the context, so regions sharing one timezone
     * share one TimezoneDTO within a mapping run.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO regionDTO = context.getMappedInstance(region, RegionDTO.class);
        if (regionDTO != null) {
            return regionDTO;
        }

        if (region == null) {
            return null;
        }

        regionDTO = new RegionDTO();

        context.storeMappedInstance(region, regionDTO);

        regionDTO.setId(region.getId());
        regionDTO.setNameRu(region.getNameRu());
        regionDTO.setNameEn(region.getNameEn());
        regionDTO.setNameCustomLanguage(region.getNameCustomLanguage());
        regionDTO.setTimezone(timezoneToTimezoneDTO(region.getTimezone(), context));

        return regionDTO;
    }

    /**
     * Copies the names and maps the region, and through it the timezone, so cities of one region
     * share its RegionDTO.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO cityDTO = context.getMappedInstance(city, CityDTO.class);
        if (cityDTO != null) {
            return cityDTO;
        }

        if (city == null) {
            return null;
        }

        cityDTO = new CityDTO();

        context.storeMappedInstance(city, cityDTO);

        cityDTO.setId(city.getId());
        cityDTO.setNameRu(city.getNameRu());
        cityDTO.setNameEn(city.getNameEn());
        cityDTO.setNameCustomLanguage(city.getNameCustomLanguage());
        cityDTO.setRegion(regionToRegionDTO(city.getRegion(), context));

        return cityDTO;
    }

    /**
     * Leaf conversion of a language: code, nameRu, nameEn and nameOrigin. No custom-language name
     * is copied.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO languageDTO = context.getMappedInstance(language, LanguageDTO.class);
        if (languageDTO != null) {
            return languageDTO;
        }

        if (language == null) {
            return null;
        }

        languageDTO = new LanguageDTO();

        context.storeMappedInstance(language, languageDTO);

        languageDTO.setId(language.getId());
        languageDTO.setCode(language.getCode());
        languageDTO.setNameRu(language.getNameRu());
        languageDTO.setNameEn(language.getNameEn());
        languageDTO.setNameOrigin(language.getNameOrigin());

        return languageDTO;
    }

    /**
     * Hub of the graph. Besides scalars, it maps the parent department recursively and nine
     * related objects or lists, all with one context. A department reached again from a workplace,
     * a usage or a child department resolves to the DTO stored here. Recursion depth grows with
     * the length of the parent chain and of the package-usage paths, since each level is a nested
     * call.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO departmentDTO = context.getMappedInstance(department, DepartmentDTO.class);
        if (departmentDTO != null) {
            return departmentDTO;
        }

        if (department == null) {
            return null;
        }

        departmentDTO = new DepartmentDTO();

        // Stored before the parent is mapped, so a chain of parents that loops back to this
        // department ends at this DTO.
        context.storeMappedInstance(department, departmentDTO);

        departmentDTO.setId(department.getId());
        departmentDTO.setNameRu(department.getNameRu());
        departmentDTO.setNameEn(department.getNameEn());
        departmentDTO.setNameCustomLanguage(department.getNameCustomLanguage());
        departmentDTO.setVisibleInPreRegistration(department.getVisibleInPreRegistration());
        // Walks the parent chain in depth. Example: A with parent B and B with a null parent gives
        // A.parent = B's DTO and B.parent = null. If B's parent were A, the lookup would return
        // A's DTO.
        departmentDTO.setParent(departmentToDepartmentDTO(department.getParent(), context));
        departmentDTO.setAddress(department.getAddress());
        departmentDTO.setPhone(department.getPhone());
        departmentDTO.setHead(department.getHead());
        departmentDTO.setRemoteServicePoint(department.getRemoteServicePoint());
        // The kit is mapped before the operation tree and care scheme, which can hold the same
        // kit. Their lookups then find this DTO rather than building another.
        departmentDTO.setHandbooksKit(handbooksKitToHandbooksKitDTO(department.getHandbooksKit(), context));
        departmentDTO.setOperationTree(operationTreeToOperationTreeDTO(department.getOperationTree(), context));
        departmentDTO.setCareScheme(careSchemeToCareSchemeDTO(department.getCareScheme(), context));
        departmentDTO.setSettingsKit(settingsKitToSettingsKitDTO(department.getSettingsKit(), context));
        departmentDTO.setSchedule(scheduleToScheduleDTO(department.getSchedule(), context));
        departmentDTO.setCurrentDispatchingScheme(dispatchingSchemeToDispatchingSchemeDTO(department.getCurrentDispatchingScheme(), context));
        // Each usage maps its department, normally this one, which is already stored and is
        // returned by the lookup.
        departmentDTO.setConfigurationPackageUsages(configurationPackageUsageListToConfigurationPackageUsageDTOList(department.getConfigurationPackageUsages(), context));
        departmentDTO.setCity(cityToCityDTO(department.getCity(), context));
        departmentDTO.setLanguage(languageToLanguageDTO(department.getLanguage(), context));

        return departmentDTO;
    }

    /**
     * Leaf conversion of a device type through the context. It is used by both toDTOCycleAvoiding
     * and toDTOForDeviceList, so devices of one run share a DeviceTypeDTO.
     */
    protected DeviceTypeDTO deviceTypeToDeviceTypeDTO(DeviceType deviceType, CycleAvoidingMappingContext context) {
        DeviceTypeDTO deviceTypeDTO = context.getMappedInstance(deviceType, DeviceTypeDTO.class);
        if (deviceTypeDTO != null) {
            return deviceTypeDTO;
        }

        if (deviceType == null) {
            return null;
        }

        deviceTypeDTO = new DeviceTypeDTO();

        context.storeMappedInstance(deviceType, deviceTypeDTO);

        deviceTypeDTO.setId(deviceType.getId());
        deviceTypeDTO.setNameRu(deviceType.getNameRu());
        deviceTypeDTO.setNameEn(deviceType.getNameEn());
        deviceTypeDTO.setNameCustomLanguage(deviceType.getNameCustomLanguage());

        return deviceTypeDTO;
    }

    /**
     * Copies the names and maps the workplace's department through the context. When the device's
     * own department was mapped first and is the same entity, that DTO is reused.
     */
    protected WorkplaceDTO workplaceToWorkplaceDTO(Workplace workplace, CycleAvoidingMappingContext context) {
        WorkplaceDTO workplaceDTO = context.getMappedInstance(workplace, WorkplaceDTO.class);
        if (workplaceDTO != null) {
            return workplaceDTO;
        }

        if (workplace == null) {
            return null;
        }

        workplaceDTO = new WorkplaceDTO();

        context.storeMappedInstance(workplace, workplaceDTO);

        workplaceDTO.setId(workplace.getId());
        workplaceDTO.setNameRu(workplace.getNameRu());
        workplaceDTO.setNameEn(workplace.getNameEn());
        workplaceDTO.setNameCustomLanguage(workplace.getNameCustomLanguage());
        workplaceDTO.setDepartment(departmentToDepartmentDTO(workplace.getDepartment(), context));

        return workplaceDTO;
    }

    /**
     * Builds a HandbooksKit from its DTO: id and three names. The context ensures one entity per
     * distinct DTO object.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit handbooksKit = context.getMappedInstance(handbooksKitDTO, HandbooksKit.class);
        if (handbooksKit != null) {
            return handbooksKit;
        }

        if (handbooksKitDTO == null) {
            return null;
        }

        handbooksKit = new HandbooksKit();

        context.storeMappedInstance(handbooksKitDTO, handbooksKit);

        handbooksKit.setId(handbooksKitDTO.getId());
        handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
        handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
        handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());

        return handbooksKit;
    }

    /**
     * Builds an OperationTree and its kit. The kit lookup reuses a kit already built from the same
     * DTO object, for instance by the department conversion.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree operationTree = context.getMappedInstance(operationTreeDTO, OperationTree.class);
        if (operationTree != null) {
            return operationTree;
        }

        if (operationTreeDTO == null) {
            return null;
        }

        operationTree = new OperationTree();

        context.storeMappedInstance(operationTreeDTO, operationTree);

        operationTree.setId(operationTreeDTO.getId());
        operationTree.setNameRu(operationTreeDTO.getNameRu());
        operationTree.setNameEn(operationTreeDTO.getNameEn());
        operationTree.setNameCustomLanguage(operationTreeDTO.getNameCustomLanguage());
        operationTree.setHandbooksKit(handbooksKitDTOToHandbooksKit(operationTreeDTO.getHandbooksKit(), context));

        return operationTree;
    }

    /**
     * Builds a TicketTemplatesKit from id and three names. In this direction it is reached only
     * from the care scheme conversion.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit ticketTemplatesKit = context.getMappedInstance(ticketTemplatesKitDTO, TicketTemplatesKit.class);
        if (ticketTemplatesKit != null) {
            return ticketTemplatesKit;
        }

        if (ticketTemplatesKitDTO == null) {
            return null;
        }

        ticketTemplatesKit = new TicketTemplatesKit();

        context.storeMappedInstance(ticketTemplatesKitDTO, ticketTemplatesKit);

        ticketTemplatesKit.setId(ticketTemplatesKitDTO.getId());
        ticketTemplatesKit.setNameRu(ticketTemplatesKitDTO.getNameRu());
        ticketTemplatesKit.setNameEn(ticketTemplatesKitDTO.getNameEn());
        ticketTemplatesKit.setNameCustomLanguage(ticketTemplatesKitDTO.getNameCustomLanguage());

        return ticketTemplatesKit;
    }

    /**
     * Builds a CareScheme, mapping both kits through the context and copying the two filled flags
     * unchanged.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme careScheme = context.getMappedInstance(careSchemeDTO, CareScheme.class);
        if (careScheme != null) {
            return careScheme;
        }

        if (careSchemeDTO == null) {
            return null;
        }

        careScheme = new CareScheme();

        context.storeMappedInstance(careSchemeDTO, careScheme);

        careScheme.setId(careSchemeDTO.getId());
        careScheme.setNameRu(careSchemeDTO.getNameRu());
        careScheme.setNameEn(careSchemeDTO.getNameEn());
        careScheme.setNameCustomLanguage(careSchemeDTO.getNameCustomLanguage());
        careScheme.setHandbooksKit(handbooksKitDTOToHandbooksKit(careSchemeDTO.getHandbooksKit(), context));
        careScheme.setTicketTemplatesKit(ticketTemplatesKitDTOToTicketTemplatesKit(careSchemeDTO.getTicketTemplatesKit(), context));
        careScheme.setGroupQualificationFilled(careSchemeDTO.getGroupQualificationFilled());
        careScheme.setGroupingFilled(careSchemeDTO.getGroupingFilled());

        return careScheme;
    }

    /**
     * Builds a SettingsKit from id, three names and the apply date-time.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit settingsKit = context.getMappedInstance(settingsKitDTO, SettingsKit.class);
        if (settingsKit != null) {
            return settingsKit;
        }

        if (settingsKitDTO == null) {
            return null;
        }

        settingsKit = new SettingsKit();

        context.storeMappedInstance(settingsKitDTO, settingsKit);

        settingsKit.setId(settingsKitDTO.getId());
        settingsKit.setNameRu(settingsKitDTO.getNameRu());
        settingsKit.setNameEn(settingsKitDTO.getNameEn());
        settingsKit.setNameCustomLanguage(settingsKitDTO.getNameCustomLanguage());
        settingsKit.setApplyDateTime(settingsKitDTO.getApplyDateTime());

        return settingsKit;
    }

    /**
     * Builds a weekday entry. Its schedule reference resolves to the Schedule being built when
     * reached from scheduleDTOToSchedule.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek scheduleDayOfWeek = context.getMappedInstance(scheduleDayOfWeekDTO, ScheduleDayOfWeek.class);
        if (scheduleDayOfWeek != null) {
            return scheduleDayOfWeek;
        }

        if (scheduleDayOfWeekDTO == null) {
            return null;
        }

        scheduleDayOfWeek = new ScheduleDayOfWeek();

        context.storeMappedInstance(scheduleDayOfWeekDTO, scheduleDayOfWeek);

        scheduleDayOfWeek.setId(scheduleDayOfWeekDTO.getId());
        scheduleDayOfWeek.setDayOfWeek(scheduleDayOfWeekDTO.getDayOfWeek());
        // Back-reference to the owning schedule DTO; the context lookup prevents a second Schedule
        // for it.
        scheduleDayOfWeek.setSchedule(scheduleDTOToSchedule(scheduleDayOfWeekDTO.getSchedule(), context));
        scheduleDayOfWeek.setWorking(scheduleDayOfWeekDTO.getWorking());
        scheduleDayOfWeek.setStartTime(scheduleDayOfWeekDTO.getStartTime());
        scheduleDayOfWeek.setEndTime(scheduleDayOfWeekDTO.getEndTime());
        scheduleDayOfWeek.setLunch(scheduleDayOfWeekDTO.getLunch());
        scheduleDayOfWeek.setLunchStartTime(scheduleDayOfWeekDTO.getLunchStartTime());
        scheduleDayOfWeek.setLunchEndTime(scheduleDayOfWeekDTO.getLunchEndTime());

        return scheduleDayOfWeek;
    }

    /**
     * Builds the weekday list, keyed by the source DTO list and registered before it is filled.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ScheduleDayOfWeek>(list.size());
        context.storeMappedInstance(list, list1);
        for (ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list) {
            list1.add(scheduleDayOfWeekDTOToScheduleDayOfWeek(scheduleDayOfWeekDTO, context));
        }

        return list1;
    }

    /**
     * Builds a date exception with its times and holiday flag. Its schedule reference resolves
     * through the context like the weekday entries.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion scheduleExclusion = context.getMappedInstance(scheduleExclusionDTO, ScheduleExclusion.class);
        if (scheduleExclusion != null) {
            return scheduleExclusion;
        }

        if (scheduleExclusionDTO == null) {
            return null;
        }

        scheduleExclusion = new ScheduleExclusion();

        context.storeMappedInstance(scheduleExclusionDTO, scheduleExclusion);

        scheduleExclusion.setId(scheduleExclusionDTO.getId());
        scheduleExclusion.setDate(scheduleExclusionDTO.getDate());
        scheduleExclusion.setSchedule(scheduleDTOToSchedule(scheduleExclusionDTO.getSchedule(), context));
        scheduleExclusion.setHoliday(scheduleExclusionDTO.getHoliday());
        scheduleExclusion.setStartTime(scheduleExclusionDTO.getStartTime());
        scheduleExclusion.setEndTime(scheduleExclusionDTO.getEndTime());
        scheduleExclusion.setLunch(scheduleExclusionDTO.getLunch());
        scheduleExclusion.setLunchStartTime(scheduleExclusionDTO.getLunchStartTime());
        scheduleExclusion.setLunchEndTime(scheduleExclusionDTO.getLunchEndTime());

        return scheduleExclusion;
    }

    /**
     * Builds the exception list, keyed by the source DTO list. Null gives null.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ScheduleExclusion>(list.size());
        context.storeMappedInstance(list, list1);
        for (ScheduleExclusionDTO scheduleExclusionDTO : list) {
            list1.add(scheduleExclusionDTOToScheduleExclusion(scheduleExclusionDTO, context));
        }

        return list1;
    }

    /**
     * Builds a Schedule and both of its lists. It is stored first, so each entry's back-reference
     * lands on this Schedule rather than a fresh copy.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule schedule = context.getMappedInstance(scheduleDTO, Schedule.class);
        if (schedule != null) {
            return schedule;
        }

        if (scheduleDTO == null) {
            return null;
        }

        schedule = new Schedule();

        context.storeMappedInstance(scheduleDTO, schedule);

        schedule.setId(scheduleDTO.getId());
        schedule.setNameRu(scheduleDTO.getNameRu());
        schedule.setNameEn(scheduleDTO.getNameEn());
        schedule.setNameCustomLanguage(scheduleDTO.getNameCustomLanguage());
        schedule.setScheduleDays(scheduleDayOfWeekDTOListToScheduleDayOfWeekList(scheduleDTO.getScheduleDays(), context));
        schedule.setScheduleExclusions(scheduleExclusionDTOListToScheduleExclusionList(scheduleDTO.getScheduleExclusions(), context));

        return schedule;
    }

    /**
     * Builds a DispatchingScheme from id, nameRu and nameEn only.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme dispatchingScheme = context.getMappedInstance(dispatchingSchemeDTO, DispatchingScheme.class);
        if (dispatchingScheme != null) {
            return dispatchingScheme;
        }

        if (dispatchingSchemeDTO == null) {
            return null;
        }

        dispatchingScheme = new DispatchingScheme();

        context.storeMappedInstance(dispatchingSchemeDTO, dispatchingScheme);

        dispatchingScheme.setId(dispatchingSchemeDTO.getId());
        dispatchingScheme.setNameRu(dispatchingSchemeDTO.getNameRu());
        dispatchingScheme.setNameEn(dispatchingSchemeDTO.getNameEn());

        return dispatchingScheme;
    }

    /**
     * Builds a Timezone from code, base and dstShift, copied unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone timezone = context.getMappedInstance(timezoneDTO, Timezone.class);
        if (timezone != null) {
            return timezone;
        }

        if (timezoneDTO == null) {
            return null;
        }

        timezone = new Timezone();

        context.storeMappedInstance(timezoneDTO, timezone);

        timezone.setId(timezoneDTO.getId());
        timezone.setCode(timezoneDTO.getCode());
        timezone.setBase(timezoneDTO.getBase());
        timezone.setDstShift(timezoneDTO.getDstShift());

        return timezone;
    }

    /**
     * Builds a Region and its Timezone through the context.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region region = context.getMappedInstance(regionDTO, Region.class);
        if (region != null) {
            return region;
        }

        if (regionDTO == null) {
            return null;
        }

        region = new Region();

        context.storeMappedInstance(regionDTO, region);

        region.setId(regionDTO.getId());
        region.setNameRu(regionDTO.getNameRu());
        region.setNameEn(regionDTO.getNameEn());
        region.setNameCustomLanguage(regionDTO.getNameCustomLanguage());
        region.setTimezone(timezoneDTOToTimezone(regionDTO.getTimezone(), context));

        return region;
    }

    /**
     * Builds a City and its Region through the context.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City city = context.getMappedInstance(cityDTO, City.class);
        if (city != null) {
            return city;
        }

        if (cityDTO == null) {
            return null;
        }

        city = new City();

        context.storeMappedInstance(cityDTO, city);

        city.setId(cityDTO.getId());
        city.setNameRu(cityDTO.getNameRu());
        city.setNameEn(cityDTO.getNameEn());
        city.setNameCustomLanguage(cityDTO.getNameCustomLanguage());
        city.setRegion(regionDTOToRegion(cityDTO.getRegion(), context));

        return city;
    }

    /**
     * Builds a Language from code and the three names it carries.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language language = context.getMappedInstance(languageDTO, Language.class);
        if (language != null) {
            return language;
        }

        if (languageDTO == null) {
            return null;
        }

        language = new Language();

        context.storeMappedInstance(languageDTO, language);

        language.setId(languageDTO.getId());
        language.setCode(languageDTO.getCode());
        language.setNameRu(languageDTO.getNameRu());
        language.setNameEn(languageDTO.getNameEn());
        language.setNameOrigin(languageDTO.getNameOrigin());

        return language;
    }

    /**
     * Builds the usage list, keyed by the source DTO list. Each element may lead back to a package
     * or department already in the context.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> list1 = context.getMappedInstance(list, List.class);
        if (list1 != null) {
            return list1;
        }

        if (list == null) {
            return null;
        }

        list1 = new ArrayList<ConfigurationPackageUsage>(list.size());
        context.storeMappedInstance(list, list1);
        for (ConfigurationPackageUsageDTO configurationPackageUsageDTO : list) {
            list1.add(configurationPackageUsageDTOToConfigurationPackageUsage(configurationPackageUsageDTO, context));
        }

        return list1;
    }

    /**
     * Builds a ConfigurationPackage. The usage list comes last, after the package is stored, so
     * each usage's package lookup returns this entity.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage configurationPackage = context.getMappedInstance(configurationPackageDTO, ConfigurationPackage.class);
        if (configurationPackage != null) {
            return configurationPackage;
        }

        if (configurationPackageDTO == null) {
            return null;
        }

        configurationPackage = new ConfigurationPackage();

        context.storeMappedInstance(configurationPackageDTO, configurationPackage);

        configurationPackage.setId(configurationPackageDTO.getId());
        configurationPackage.setNameRu(configurationPackageDTO.getNameRu());
        configurationPackage.setNameEn(configurationPackageDTO.getNameEn());
        configurationPackage.setNameCustomLanguage(configurationPackageDTO.getNameCustomLanguage());
        configurationPackage.setHandbooksKit(handbooksKitDTOToHandbooksKit(configurationPackageDTO.getHandbooksKit(), context));
        configurationPackage.setOperationTree(operationTreeDTOToOperationTree(configurationPackageDTO.getOperationTree(), context));
        configurationPackage.setCareScheme(careSchemeDTOToCareScheme(configurationPackageDTO.getCareScheme(), context));
        configurationPackage.setCreateDateTime(configurationPackageDTO.getCreateDateTime());
        configurationPackage.setConfigurationPackageUsages(configurationPackageUsageDTOListToConfigurationPackageUsageList(configurationPackageDTO.getConfigurationPackageUsages(), context));

        return configurationPackage;
    }

    /**
     * Builds a usage linking a package and a department. Both are resolved through the context, so
     * a usage reached from a DepartmentDTO points at the Department built for that DTO.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage configurationPackageUsage = context.getMappedInstance(configurationPackageUsageDTO, ConfigurationPackageUsage.class);
        if (configurationPackageUsage != null) {
            return configurationPackageUsage;
        }

        if (configurationPackageUsageDTO == null) {
            return null;
        }

        configurationPackageUsage = new ConfigurationPackageUsage();

        context.storeMappedInstance(configurationPackageUsageDTO, configurationPackageUsage);

        configurationPackageUsage.setId(configurationPackageUsageDTO.getId());
        configurationPackageUsage.setConfigurationPackage(configurationPackageDTOToConfigurationPackage(configurationPackageUsageDTO.getConfigurationPackage(), context));
        configurationPackageUsage.setDepartment(departmentDTOToDepartment(configurationPackageUsageDTO.getDepartment(), context));
        configurationPackageUsage.setApplyDateTime(configurationPackageUsageDTO.getApplyDateTime());

        return configurationPackageUsage;
    }

    /**
     * Same fields as departmentToDepartmentDTO, but here city and language are mapped before the
     * usage list. A usage pointing back at this DTO still resolves to this Department, which was
     * stored first.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department department = context.getMappedInstance(departmentDTO, Department.class);
        if (department != null) {
            return department;
        }

        if (departmentDTO == null) {
            return null;
        }

        department = new Department();

        context.storeMappedInstance(departmentDTO, department);

        department.setId(departmentDTO.getId());
        department.setNameRu(departmentDTO.getNameRu());
        department.setNameEn(departmentDTO.getNameEn());
        department.setNameCustomLanguage(departmentDTO.getNameCustomLanguage());
        department.setVisibleInPreRegistration(departmentDTO.getVisibleInPreRegistration());
        // Parent chain in depth. A loop back to this DTO ends at the Department stored above.
        department.setParent(departmentDTOToDepartment(departmentDTO.getParent(), context));
        department.setAddress(departmentDTO.getAddress());
        department.setPhone(departmentDTO.getPhone());
        department.setHead(departmentDTO.getHead());
        department.setRemoteServicePoint(departmentDTO.getRemoteServicePoint());
        department.setHandbooksKit(handbooksKitDTOToHandbooksKit(departmentDTO.getHandbooksKit(), context));
        department.setOperationTree(operationTreeDTOToOperationTree(departmentDTO.getOperationTree(), context));
        department.setCareScheme(careSchemeDTOToCareScheme(departmentDTO.getCareScheme(), context));
        department.setSettingsKit(settingsKitDTOToSettingsKit(departmentDTO.getSettingsKit(), context));
        department.setSchedule(scheduleDTOToSchedule(departmentDTO.getSchedule(), context));
        department.setCurrentDispatchingScheme(dispatchingSchemeDTOToDispatchingScheme(departmentDTO.getCurrentDispatchingScheme(), context));
        department.setCity(cityDTOToCity(departmentDTO.getCity(), context));
        department.setLanguage(languageDTOToLanguage(departmentDTO.getLanguage(), context));
        department.setConfigurationPackageUsages(configurationPackageUsageDTOListToConfigurationPackageUsageList(departmentDTO.getConfigurationPackageUsages(), context));

        return department;
    }

    /**
     * Builds a DeviceType from id and three names. Devices in one run that carry the same DTO
     * object share one entity.
     */
    protected DeviceType deviceTypeDTOToDeviceType(DeviceTypeDTO deviceTypeDTO, CycleAvoidingMappingContext context) {
        DeviceType deviceType = context.getMappedInstance(deviceTypeDTO, DeviceType.class);
        if (deviceType != null) {
            return deviceType;
        }

        if (deviceTypeDTO == null) {
            return null;
        }

        deviceType = new DeviceType();

        context.storeMappedInstance(deviceTypeDTO, deviceType);

        deviceType.setId(deviceTypeDTO.getId());
        deviceType.setNameRu(deviceTypeDTO.getNameRu());
        deviceType.setNameEn(deviceTypeDTO.getNameEn());
        deviceType.setNameCustomLanguage(deviceTypeDTO.getNameCustomLanguage());

        return deviceType;
    }

    /**
     * Builds a Workplace and its Department through the context. When the device's DepartmentDTO
     * is the same object, that entity is reused.
     */
    protected Workplace workplaceDTOToWorkplace(WorkplaceDTO workplaceDTO, CycleAvoidingMappingContext context) {
        Workplace workplace = context.getMappedInstance(workplaceDTO, Workplace.class);
        if (workplace != null) {
            return workplace;
        }

        if (workplaceDTO == null) {
            return null;
        }

        workplace = new Workplace();

        context.storeMappedInstance(workplaceDTO, workplace);

        workplace.setId(workplaceDTO.getId());
        workplace.setNameRu(workplaceDTO.getNameRu());
        workplace.setNameEn(workplaceDTO.getNameEn());
        workplace.setNameCustomLanguage(workplaceDTO.getNameCustomLanguage());
        workplace.setDepartment(departmentDTOToDepartment(workplaceDTO.getDepartment(), context));

        return workplace;
    }

    /**
     * Context-free twin of deviceTypeToDeviceTypeDTO, used only by toDTOForDisplayDeviceList. It
     * neither reads nor writes a context, so each call makes a new DTO even for a device type
     * already converted.
     */
    protected DeviceTypeDTO deviceTypeToDeviceTypeDTO1(DeviceType deviceType) {
        if (deviceType == null) {
            return null;
        }

        DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO();

        deviceTypeDTO.setId(deviceType.getId());
        deviceTypeDTO.setNameRu(deviceType.getNameRu());
        deviceTypeDTO.setNameEn(deviceType.getNameEn());
        deviceTypeDTO.setNameCustomLanguage(deviceType.getNameCustomLanguage());

        return deviceTypeDTO;
    }
}
