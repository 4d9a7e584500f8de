package q5.service;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.DefaultDeviceSettingValue;
import q5.domain.SettingsKit;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DepartmentDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NotUniqueValueException;
import q5.exception.ServicePackException;
import q5.mapper.SettingsKitMapper;
import q5.repository.DefaultDeviceSettingValueRepository;
import q5.repository.SettingsKitRepository;
import q5.service.customdtobased.SSESenderService;

@Service
@AllArgsConstructor
public class SettingsKitService extends GenericService<SettingsKit, SettingsKitDTO, SettingsKitMapper, SettingsKitRepository> {

    private final CentralSettingService centralSettingService;

    private final DefaultDeviceSettingValueService defaultDeviceSettingValueService;

    private final DepartmentService departmentService;

    private final SSESenderService sseSenderService;

    private final DefaultDeviceSettingValueRepository defaultDeviceSettingValueRepository;

    /**
     * Достаем все Наборы настроек, исключая "Действующий" набор настроек.
     */
    public List<SettingsKitDTO> findAllWithoutCurrent() {
        List<SettingsKitDTO> settingsKitDTOS = findAll();
        // Only the reserved "current" kit is excluded, so the default kit stays in the list.
        settingsKitDTOS.removeIf(s -> s.getId().equals(Constants.SETTINGS_KIT_2_CURRENT_ID));

        return settingsKitDTOS;
    }

    public List<SettingsKitDTO> findAllWithoutCurrentAndDefault() {
        List<SettingsKitDTO> settingsKitDTOS = findAll();
        settingsKitDTOS.removeIf(s -> s.getId().equals(Constants.SETTINGS_KIT_2_CURRENT_ID));
        // Both reserved kits, current and default, are excluded, leaving only user-created kits.
        settingsKitDTOS.removeIf(s -> s.getId().equals(Constants.SETTINGS_KIT_1_DEFAULT_ID));

        return settingsKitDTOS;
    }

    /**
     * Назначение выбранного Набора настроек для выбранных отделений.
     */
    public void assignSettingsKitToDepartments(@NonNull Long id, @NonNull List<DepartmentDTO> departmentDTOS) {

        //валидация - если находятся клиенты
        if(departmentService.isHaveClients(departmentDTOS)) {
            // If any of the listed departments has clients, the whole assignment is refused before
            // anything is saved.
            throw new ServicePackException("Нельзя назначить на отделение, в котором есть клиенты.");
        }

        //найти объект
        SettingsKitDTO settingsKitDTO = this.findById(id);

        //время сохранения
        LocalDateTime applyDateTime = LocalDateTime.now(ZoneId.of(centralSettingService.getServerTimezone().getCode()));
        // The apply time is taken in the server's configured timezone, not the JVM default. The
        // kit is saved with it before any department is updated.
        settingsKitDTO.setApplyDateTime(applyDateTime);

        //сохранить Время обновления
        settingsKitDTO = this.save(settingsKitDTO);

        //назначаем набор настроек каждому отделению
        for (DepartmentDTO departmentDTO : departmentDTOS) {
            //перечитываем отделение из БД
            departmentDTO = departmentService.findById(departmentDTO.getId());
            // The department is re-read so that only the settings kit changes. Other fields in the
            // passed DTO are not written back.
            departmentDTO.setSettingsKit(settingsKitDTO);

            departmentService.save(departmentDTO);

            //отправить уведомление в SSE о том, что настройки изменились
            NotificationUserDTO notificationUserDTO = new NotificationUserDTO(departmentDTO.getId(), 0L, "operatorPanelSettingsChanged", "");
            // One notification is sent per department, after that department has been saved.
            sseSenderService.send(notificationUserDTO);
        }
    }

    /**
     * Метод-помощник, который клонирует
     * один DefaultDeviceSettingValueDTO, на основе указанного SettingsKitDTO и
     * сохраняет его в БД.
     */
    private void cloneAndSaveDefaultDeviceSettingValue(@NonNull DefaultDeviceSettingValueDTO defaultDeviceSettingValueDTO, @NonNull SettingsKitDTO settingsKitDTO) {

        //создание
        DefaultDeviceSettingValueDTO cloneDefaultDeviceSettingValueDTO = 
            new DefaultDeviceSettingValueDTO(defaultDeviceSettingValueDTO, settingsKitDTO);
        
        //сохранение
        defaultDeviceSettingValueService.save(cloneDefaultDeviceSettingValueDTO);
    }

    /**
     * Удаление массива Набор настроек - с проверкой на использование в Отделении.
     */
    public void deleteAll(List<Long> settingsKitIds) {
        // Each id is validated and deleted in turn. An exception on one id stops the remaining
        // ones.
        settingsKitIds.forEach(id -> deleteByIdWithDependenciesAndValidation(id));
    }

    /**
     * Удаление Набор настроек - при удалении Набора удаляются все связанные с ним DefaultDeviceSettingValue.
     */
    public void deleteByIdWithDependenciesAndValidation(@NonNull Long id) {
        //валидация на использование в Отделениях (клиенты?)
        if(departmentService.isHaveClients(departmentService.findBySettingsKitId(id)) || !departmentService.findBySettingsKitId(id).isEmpty()) {
            // Any department referencing the kit blocks deletion, whether or not it has clients.
            throw new CannotBeDeletedException("Нельзя удалить набор настроек, так как он используется в Отделениях.");
        }

        //найти все значения набора настроек и удалить их
        List<DefaultDeviceSettingValue> defaultDeviceSettingValues = defaultDeviceSettingValueRepository.findBySettingsKitId(id);
        // The kit's setting values are removed before the kit itself, so no value is left
        // referring to a deleted kit.
        defaultDeviceSettingValueRepository.deleteAll(defaultDeviceSettingValues);
        //удаляем набор настроек
        repository.deleteById(id);
    }

    public SettingsKitDTO getSettingsKit1Default() {
        return super.findById(Constants.SETTINGS_KIT_1_DEFAULT_ID);
    }

    public SettingsKitDTO getSettingsKit2Current() {
        return super.findById(Constants.SETTINGS_KIT_2_CURRENT_ID);
    }

    /**
     * Валидация всех названий на то, что название уникально.
     */
    private boolean validateNames(@NonNull SettingsKitDTO settingsKitDTO) {
        // A true result from findByNames means a name clash, so this method returns false in that
        // case. The kit's own id is passed, presumably so it isn't counted against itself.
        return !repository.findByNames(settingsKitDTO.getId(), settingsKitDTO.getNameRu(), settingsKitDTO.getNameEn(), settingsKitDTO.getNameCustomLanguage());
    }

    /**
     * Сохранение нового набора настроек с копированием значений из "Действующего" набора настроек.
     */
    public SettingsKitDTO saveNewSettingsKitBasedCurrent(@NonNull SettingsKitDTO settingsKitDTO) {

        //валидация на уникальность названий
        if(!validateNames(settingsKitDTO)) {
            // The name check runs before anything is saved, so a clash leaves no new kit and no
            // copied values behind.
            throw new NotUniqueValueException("Наименование набора настроек не уникально.");
        }

        //сначала сохранить новый SettingsKit
        SettingsKitDTO settingsKitDTO1 = super.save(settingsKitDTO);

        //далее получить все настройки из "Действующего" набора настроек
        List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS = defaultDeviceSettingValueService.findBySettingsKitId(Constants.SETTINGS_KIT_2_CURRENT_ID);

        //каждую запись скопировать, присвоить ей новый набор настроек и сохранить
        defaultDeviceSettingValueDTOS.forEach(d -> cloneAndSaveDefaultDeviceSettingValue(d, settingsKitDTO1));

        // The returned kit is the saved one, with the id that the copied values were attached to.
        return settingsKitDTO1;
    }

    /**
     * Валидация и сохранение для набора настроек.
     */
    public SettingsKitDTO validateAndSave(@NonNull SettingsKitDTO settingsKitDTO) {

        //валидация на уникальность названий
        if(!validateNames(settingsKitDTO)) {
            // The same name check as for new kits runs before updating.
            throw new NotUniqueValueException("Наименование набора настроек не уникально.");
        }

        return super.save(settingsKitDTO);
    }
}
