/*
 * Saves central setting values and pushes any language changes on to users and departments, and
 * also reads settings paired with their stored values. The save entry point checks the submitted
 * values and clears settings sent with a delete marker. It then finds stored values of settings 26
 * and 33 that the submission left out and checks the NOD duration against operation intervals. It
 * takes snapshots of the language settings, saves, deletes the values left out, reassigns
 * languages and sends server-sent notifications. Each read method passes each setting and its
 * values through the custom mapper.
 */
package q5.service.customdtobased;

import static q5.constant.Constants.LANGUAGE_ENGLISH_ID;
import static q5.constant.Constants.LANGUAGE_RUSSIAN_ID;
import static q5.constant.SettingConstants.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.dto.CentralSettingDTO;
import q5.dto.CentralSettingValueDTO;
import q5.dto.DepartmentDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationDTO;
import q5.dto.UserDTO;
import q5.dto.custom.CentralSettingCustomDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.WrongValueException;
import q5.mapper.custom.CentralSettingCustomMapper;
import q5.service.CentralSettingService;
import q5.service.CentralSettingValueService;
import q5.service.DepartmentService;
import q5.service.LanguageService;
import q5.service.OperationService;
import q5.service.UserService;

/**
 * Lombok generates a constructor taking every final field, which Spring uses to inject the
 * services below.
 */
@RequiredArgsConstructor
@Service
public class CentralSettingCustomService {

    private final CentralSettingService centralSettingService;

    private final CentralSettingValueService centralSettingValueService;

    private final DepartmentService departmentService;

    private final LanguageService languageService;

    private final OperationService operationService;


    private final SSESenderService sseSenderService;


    private final UserService userService;

    private final CentralSettingCustomMapper centralSettingCustomMapper;


    /**
     * The order of steps matters: the language getters are called once before the save and again
     * after it, so the method can compare old and new languages.
     */
    public void doCRUDForCentralSettingValue(List<CentralSettingValueDTO> centralSettingValueDTOS) {

        // Replaces each submitted setting with the one loaded by id, so the submission only needs
        // to carry setting ids; this mutates the caller's DTOs.
        centralSettingValueDTOS.stream().forEach(d -> d.setCentralSetting(centralSettingService.findById(d.getCentralSetting().getId())));

        // Runs only when setting 34 is present. Each of its Russian values must be null or a
        // non-blank list of Cyrillic letter groups joined by commas: "А,Б,В" passes, while "А, Б"
        // fails because of the space. The English check works the same way with Latin letters, so
        // "A,B" passes.
        if (centralSettingValueDTOS.stream().filter(c -> c.getCentralSetting().getId().equals(CENTRAL_SETTING_34_AVAILABLE_LETTERS_ID)).findAny().orElse(null) != null) {
            if (!centralSettingValueDTOS.stream().filter(c -> c.getCentralSetting().getId().equals(CENTRAL_SETTING_34_AVAILABLE_LETTERS_ID)).allMatch(c -> (c.getValueRu() == null) || (c.getValueRu() != null && !c.getValueRu().isBlank() && c.getValueRu().matches("^[а-яА-ЯёЁ]+(,[а-яА-ЯёЁ]+)*([а-яА-ЯёЁ]+(,[а-яА-ЯёЁ]+)*)*$")))) { throw new WrongValueException("Проверьте правильность набора букв, доступных для выбора в талоне. Набор букв определён неверно!"); }
            if (!centralSettingValueDTOS.stream().filter(c -> c.getCentralSetting().getId().equals(CENTRAL_SETTING_34_AVAILABLE_LETTERS_ID)).allMatch(c -> (c.getValueEn() == null) || (c.getValueEn() != null && !c.getValueEn().isBlank() && c.getValueEn().matches("^[a-zA-Z]+(,[a-zA-Z]+)*([a-zA-Z]+(,[a-zA-Z]+)*)*$")))) { throw new WrongValueException("Проверьте правильность набора букв, доступных для выбора в талоне. Набор букв определён неверно!"); }
        }

        // A value whose id equals SETTING_DELETED_ID is a marker rather than a stored row; every
        // stored value of its setting is deleted right away, before any later check can throw.
        var deletedCentralSettingValueDTOS = centralSettingValueDTOS.stream().filter(c -> c.getId() != null && c.getId().equals(SETTING_DELETED_ID)).collect(Collectors.toList());
        var deleteCentralSettingDTOS = deletedCentralSettingValueDTOS.stream().map(c->c.getCentralSetting()).collect(Collectors.toList());

        for (var cs : deleteCentralSettingDTOS) {
            var deleteValuesCentralSettingDTOS = centralSettingValueService.findByCentralSettingId(cs.getId());
            if (!deleteValuesCentralSettingDTOS.isEmpty()) {
                deleteValuesCentralSettingDTOS.forEach(d->centralSettingValueService.deleteById(d.getId()));
            }
            // Drops the markers from the list so the save loop does not persist them, whether or
            // not the setting had stored values.
            centralSettingValueDTOS.removeAll(deletedCentralSettingValueDTOS);
        }

        // Copies are passed because the helper filters its list in place, and the full list is
        // still needed for saving. The two results are merged into the rows to delete after
        // saving.
        var deleteCentralSettingValueDTOS = doCRUDForCentralSettingValue(new ArrayList<>(centralSettingValueDTOS),
                                            CENTRAL_SETTING_26_SEND_SMS_TO_REMIND_VISIT_ID);

        deleteCentralSettingValueDTOS.addAll(doCRUDForCentralSettingValue(new ArrayList<>(centralSettingValueDTOS),
                CENTRAL_SETTING_33_AVAILABLE_FINAL_STATUS_ID));

        // Ids 1 through 15 (rangeClosed includes both ends) plus 21 decide whether language
        // snapshots are taken and the language notification is sent.
        var frontSettingLongIdList = LongStream.rangeClosed(CENTRAL_SETTING_1_SERVER_TIMEZONE_ID,
                CENTRAL_SETTING_15_CONTROL_VISITOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_3_ID)                                                                //с данными id идёт список определённых настроек, по которым идёт оповещение на фронт
                .boxed().collect(Collectors.toList());
        frontSettingLongIdList.add(CENTRAL_SETTING_21_NOD_SERVICE_DURATION_ID);

        List<Long> loyaltyLengthSettingLongIdList = new ArrayList<>();
        loyaltyLengthSettingLongIdList.add(CENTRAL_SETTING_37_LOYALTY_CARD_MINIMUM_LENGTH_ID);
        loyaltyLengthSettingLongIdList.add(CENTRAL_SETTING_38_LOYALTY_CARD_MAXIMUM_LENGTH_ID);

        // Built after the markers are removed, so deleted settings do not count as changed.
        var changedSettingLongIdList = centralSettingValueDTOS.stream().map(l -> l.getCentralSetting().getId()).collect(Collectors.toList());

        if (changedSettingLongIdList.stream().filter(cs -> cs.equals(CENTRAL_SETTING_21_NOD_SERVICE_DURATION_ID)).count() > 0) {   //если изменена длительность НОД, проверяем кратность интервалов предварительных записей

            var operationDTOS = operationService.findAll();

            // The enclosing check guarantees a value for setting 21 exists, so get() finds one.
            // parseInt throws NumberFormatException when the common value is not an integer.
            Integer newPreRegIntervalLength = Integer.parseInt(centralSettingValueDTOS.stream().filter(r -> r.getCentralSetting().getId().equals(CENTRAL_SETTING_21_NOD_SERVICE_DURATION_ID)).findAny().get().getValueCommon());

                    for (var op : operationDTOS) {
                // With a new NOD of 15, an interval of 45 passes (45 % 15 = 0) but 40 throws (40 %
                // 15 = 10). Operations with no interval are skipped. A NOD of 0 makes % throw
                // ArithmeticException for any operation that has an interval.
                if (op.getPreRegistrationIntervalLength() != null && op.getPreRegistrationIntervalLength() % newPreRegIntervalLength != 0) {
                    throw new WrongValueException("Длительность интервалов предварительных записей по услугам не кратна введённому НОДу");
                }
            }

        }

        boolean checkRetainAll = changedSettingLongIdList.stream().anyMatch(c -> frontSettingLongIdList.contains(c));
        boolean checkLoyaltyLengthChanged = changedSettingLongIdList.stream().anyMatch(c -> loyaltyLengthSettingLongIdList.contains(c));


        // These stay null when no front setting changed; they are read later only under the same
        // flag.
        LanguageDTO beforeSaveDefaultOperatorInterfaceLanguage = null;
        LanguageDTO beforeSaveDefaultVisitorInterfaceLanguage = null;
        LanguageDTO beforeSaveCustomOperatorInterfaceLanguage = null;
        LanguageDTO beforeSaveCustomLanguageForVisitor1 = null;
        LanguageDTO beforeSaveCustomLanguageForVisitor2 = null;
        LanguageDTO beforeSaveCustomLanguageForVisitor3 = null;

        //перед сохранением получаем уже сохранённые значения идентификаторов языков
        if (checkRetainAll){
             //здесь настройки интерфейса оператора
            beforeSaveDefaultOperatorInterfaceLanguage = centralSettingService.getDefaultOperatorInterfaceLanguage();
             //здесь настройки интерфейса посетителя
            beforeSaveDefaultVisitorInterfaceLanguage = centralSettingService.getDefaultVisitorInterfaceLanguage();
             //здесь настройки интерфейса оператора для доп. языка
            beforeSaveCustomOperatorInterfaceLanguage = centralSettingService.getCustomOperatorInterfaceLanguage();
             //здесь настройки интерфейса посетителя для доп. языка-1
            beforeSaveCustomLanguageForVisitor1 = centralSettingService.getCustomInterfaceLanguageForVisitor1();
             //здесь настройки интерфейса посетителя для доп. языка-2
            beforeSaveCustomLanguageForVisitor2 = centralSettingService.getCustomInterfaceLanguageForVisitor2();
             //здесь настройки интерфейса посетителя для доп. языка-3
            beforeSaveCustomLanguageForVisitor3 = centralSettingService.getCustomInterfaceLanguageForVisitor3();
        }


        // Everything that throws above runs before this save, so a rejected submission saves
        // nothing, though marker deletions have already happened.
        centralSettingValueDTOS.forEach(d->centralSettingValueService.save(d));

        // Stored values of settings 26 and 33 that the submission omitted are removed only after
        // the submitted ones are saved.
        if (!deleteCentralSettingValueDTOS.isEmpty()) {
            deleteCentralSettingValueDTOS.forEach(d->centralSettingValueService.deleteById(d.getId()));
        }

        if (checkRetainAll) {
            if (changedSettingLongIdList.contains(CENTRAL_SETTING_2_CUSTOM_OPERATOR_INTERFACE_LANGUAGE_ID)){ //если изменён доп. язык оператора, переназначим язык операторам, у которых выбран не русский и не английский язык
                // Selects operators whose language is neither Russian nor English, i.e. those on a
                // custom language. Their stored language is still the old one at this point.
                var userDTOS = userService.findAll().stream().filter(u->!u.getLanguage().getId().equals(LANGUAGE_RUSSIAN_ID) && !u.getLanguage().getId().equals(LANGUAGE_ENGLISH_ID)).collect(Collectors.toList());

                // Read after the save, so it reflects the new value; the code below treats null as
                // "no custom language".
                LanguageDTO currentCustomOperatorInterfaceLanguage = centralSettingService.getCustomOperatorInterfaceLanguage(); //получаем текущий доп. язык оператора
                var newLanguage = currentCustomOperatorInterfaceLanguage;

                //если до сохранения доп. язык был принят языком по-умолчанию, переназначим язык по-умолчанию
                if ((beforeSaveCustomOperatorInterfaceLanguage != null) && (beforeSaveDefaultOperatorInterfaceLanguage.getId().equals(beforeSaveCustomOperatorInterfaceLanguage.getId()))) {
                    // If the old custom language was also the default, the default moves to the
                    // new custom language, or to Russian when there is none. It is written into
                    // the first stored value of setting 6; when setting 6 has no stored value,
                    // only the local variable changes.
                    beforeSaveDefaultOperatorInterfaceLanguage = currentCustomOperatorInterfaceLanguage != null ? currentCustomOperatorInterfaceLanguage : languageService.getLanguageRussian();
                    List<CentralSettingValueDTO> defaultOperatorInterfaceLanguageCentralSettingValueDTO = centralSettingValueService.findByCentralSettingId(CENTRAL_SETTING_6_DEFAULT_OPERATOR_INTERFACE_LANGUAGE_ID);
                    if (!defaultOperatorInterfaceLanguageCentralSettingValueDTO.isEmpty()) {
                        var centralSettingValueDTO = defaultOperatorInterfaceLanguageCentralSettingValueDTO.get(0);
                        centralSettingValueDTO.setValueCommon(beforeSaveDefaultOperatorInterfaceLanguage.getId().toString());
                        centralSettingValueService.save(centralSettingValueDTO);
                    }
                }
                // Example: old custom 3 and old default 3, new custom null, gives default and
                // users Russian. Old custom 3 and default 1, new custom null, moves users to
                // language 1.
                if (currentCustomOperatorInterfaceLanguage == null) {
                    newLanguage = beforeSaveDefaultOperatorInterfaceLanguage != null ? beforeSaveDefaultOperatorInterfaceLanguage : languageService.getLanguageRussian();
                }
                // An effectively final copy is needed for use inside the lambdas.
                var newLanguageForUsers = newLanguage;
                userDTOS.forEach(u -> u.setLanguage(newLanguageForUsers));
                userDTOS.forEach(u -> userService.save(u));
            }

            // A visitor slot with no language before the save is skipped, even if the submission
            // sets one now.
            if (beforeSaveCustomLanguageForVisitor1 != null) {
                var currentCustomInterfaceLanguageForVisitor = centralSettingService.getCustomInterfaceLanguageForVisitor1(); //получаем текущий доп. язык для посетителя-1
                findAndChangeCustomLanguageForVisitor(changedSettingLongIdList, CENTRAL_SETTING_3_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_1_ID, beforeSaveCustomLanguageForVisitor1.getId(), currentCustomInterfaceLanguageForVisitor, beforeSaveCustomLanguageForVisitor1, beforeSaveDefaultVisitorInterfaceLanguage);
            }

            if (beforeSaveCustomLanguageForVisitor2 != null) {
                var currentCustomInterfaceLanguageForVisitor = centralSettingService.getCustomInterfaceLanguageForVisitor2(); //получаем текущий доп. язык для посетителя-2
                findAndChangeCustomLanguageForVisitor(changedSettingLongIdList, CENTRAL_SETTING_4_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_2_ID, beforeSaveCustomLanguageForVisitor2.getId(), currentCustomInterfaceLanguageForVisitor, beforeSaveCustomLanguageForVisitor2, beforeSaveDefaultVisitorInterfaceLanguage);
            }

            if (beforeSaveCustomLanguageForVisitor3 != null) {
                var currentCustomInterfaceLanguageForVisitor = centralSettingService.getCustomInterfaceLanguageForVisitor3(); //получаем текущий доп. язык для посетителя-3
                findAndChangeCustomLanguageForVisitor(changedSettingLongIdList, CENTRAL_SETTING_5_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_3_ID, beforeSaveCustomLanguageForVisitor3.getId(), currentCustomInterfaceLanguageForVisitor, beforeSaveCustomLanguageForVisitor3, beforeSaveDefaultVisitorInterfaceLanguage);
            }
        }

        // The language and loyalty notifications go out only when their settings changed; the
        // general settings notification below is sent on every call.
        if (checkRetainAll) {
            NotificationUserDTO notificationUserDTO = new NotificationUserDTO(0L, "languageCentralSettingChanged", "/currentLanguagesByUserId/{userId}");
            sseSenderService.send(notificationUserDTO);
        }

        if (checkLoyaltyLengthChanged) {
            NotificationUserDTO notificationUserDTO = new NotificationUserDTO(0L, "checkLoyaltyLengthChanged", "");
            sseSenderService.send(notificationUserDTO);
        }

        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(0L, "centralSettingChanged","centralSettingCustom/all");
        sseSenderService.send(notificationUserDTO);
    }

    /**
     * Acts only when the slot's setting was submitted. Departments are selected by the slot's
     * previous language id and moved to the new one, falling back to the default or Russian as in
     * the operator block. Reassigning the default parameter is local, so the caller's snapshot is
     * unchanged and slots 2 and 3 still compare against the original default.
     */
    private void findAndChangeCustomLanguageForVisitor(@NonNull List<Long> changedSettingLongIdList, @NonNull Long customLanguageForVisitorSettingId, @NonNull Long oldCustomLanguageForVisitorId, LanguageDTO currentCustomInterfaceLanguageForVisitor, LanguageDTO beforeSaveCustomLanguageForVisitor, LanguageDTO beforeSaveDefaultVisitorInterfaceLanguage) {
        if (changedSettingLongIdList.contains(customLanguageForVisitorSettingId)) {
            var departmentDTOS = departmentService.findAll().stream().filter(u -> u.getLanguage().getId().equals(oldCustomLanguageForVisitorId)).collect(Collectors.toList());

            //если до сохранения доп. язык был принят языком по-умолчанию, переназначим язык по-умолчанию
            var newLanguage = currentCustomInterfaceLanguageForVisitor;
            // Mirrors the operator logic, but the moved default is written to setting 7.
            if ((beforeSaveCustomLanguageForVisitor != null) && (beforeSaveDefaultVisitorInterfaceLanguage.getId().equals(beforeSaveCustomLanguageForVisitor.getId()))) {
                beforeSaveDefaultVisitorInterfaceLanguage = currentCustomInterfaceLanguageForVisitor != null ? currentCustomInterfaceLanguageForVisitor : languageService.getLanguageRussian();
                List<CentralSettingValueDTO> defaultVisitorInterfaceLanguageCentralSettingValueDTO = centralSettingValueService.findByCentralSettingId(CENTRAL_SETTING_7_DEFAULT_VISITOR_INTERFACE_LANGUAGE_ID);
                if (!defaultVisitorInterfaceLanguageCentralSettingValueDTO.isEmpty()) {
                    var centralSettingValueDTO = defaultVisitorInterfaceLanguageCentralSettingValueDTO.get(0);
                    centralSettingValueDTO.setValueCommon(beforeSaveDefaultVisitorInterfaceLanguage.getId().toString());
                    centralSettingValueService.save(centralSettingValueDTO);
                }
            }
            if (currentCustomInterfaceLanguageForVisitor == null) {
                newLanguage = (beforeSaveDefaultVisitorInterfaceLanguage != null ? beforeSaveDefaultVisitorInterfaceLanguage : languageService.getLanguageRussian());
            }
            var newLanguageForUsers = newLanguage;
            departmentDTOS.forEach(d -> d.setLanguage(newLanguageForUsers));
            departmentDTOS.forEach(d -> departmentService.save(d));
        }
    }


    /**
     * Returns the stored values of setting id whose ids are absent from the submission. Example:
     * stored ids 5, 6, 7 with submitted ids 5, 7 and one new value with a null id returns the row
     * with id 6; the null id never matches.
     */
    private  List<CentralSettingValueDTO> doCRUDForCentralSettingValue( List<CentralSettingValueDTO> centralSettingValueDTOS, @NonNull Long id) {

        // Mutates the argument, keeping only values for this setting.
        centralSettingValueDTOS.removeIf(d -> !d.getCentralSetting().getId().equals(id));
        List<CentralSettingValueDTO> deleteCentralSettingValueDTOS = new ArrayList<>();
        // When nothing was submitted for this setting, the result is empty, so its stored values
        // are kept.
        if (!centralSettingValueDTOS.isEmpty()) {
            List<CentralSettingValueDTO> centralSettingValueDTOS1 = centralSettingValueService.findByCentralSettingId(id);
            deleteCentralSettingValueDTOS.addAll(centralSettingValueDTOS1);
            for (CentralSettingValueDTO d : centralSettingValueDTOS1) {
                for (CentralSettingValueDTO cs : centralSettingValueDTOS) {
                    if (d.getId().equals(cs.getId())) {
                        deleteCentralSettingValueDTOS.remove(d);
                    }
                }
            }
        }
        return deleteCentralSettingValueDTOS;
    }


    /**
     * Returns every setting with its stored values.
     */
    public List<CentralSettingCustomDTO> findAll() {

        var centralSettingDTOS = centralSettingService.findAll();
        return findAllByCentralSettings(centralSettingDTOS);
    }

    private List<CentralSettingCustomDTO> findAllByCentralSettings(List<CentralSettingDTO> centralSettingDTOS) {

        List<CentralSettingCustomDTO> centralSettingCustomDTOS = new ArrayList<>();
        for (CentralSettingDTO centralSettingDTO : centralSettingDTOS) {
            List<CentralSettingValueDTO> centralSettingValueDTOS = centralSettingValueService.findByCentralSettingId(centralSettingDTO.getId());
            // Settings whose value lookup returns null are left out; an empty list is still
            // mapped.
            if (centralSettingValueDTOS != null) {
                CentralSettingCustomDTO custom = centralSettingCustomMapper.toDTOForCustomDTO(centralSettingDTO, centralSettingValueDTOS);
                centralSettingCustomDTOS.add(custom);
            }
        }
        return centralSettingCustomDTOS;
    }

    /**
     * Returns settings 1 through 15 plus 21, 22, 24, 37 and 38 in that order, each with its stored
     * values. This set is wider than the one that triggers the language notification on save.
     */
    public List<CentralSettingCustomDTO> findAllForFront() {

        // The returned list must be mutable, because five settings are appended to it below.
        List<CentralSettingDTO> centralSettingDTOS = centralSettingService.findByIdBetweenValue(CENTRAL_SETTING_1_SERVER_TIMEZONE_ID,
                CENTRAL_SETTING_15_CONTROL_VISITOR_INTERFACE_IN_ADDITIONAL_LANGUAGE_3_ID);
        centralSettingDTOS.add(centralSettingService.findById(CENTRAL_SETTING_21_NOD_SERVICE_DURATION_ID));
        centralSettingDTOS.add(centralSettingService.findById(CENTRAL_SETTING_22_USE_AUTOMATIC_DETECTION_AVAILABILITY_INTERVALS_ID));
        centralSettingDTOS.add(centralSettingService.findById(CENTRAL_SETTING_24_SEND_SMS_AFTER_APPOINTMENT_ID));
        centralSettingDTOS.add(centralSettingService.findById(CENTRAL_SETTING_37_LOYALTY_CARD_MINIMUM_LENGTH_ID));
        centralSettingDTOS.add(centralSettingService.findById(CENTRAL_SETTING_38_LOYALTY_CARD_MAXIMUM_LENGTH_ID));
        return findAllByCentralSettings(centralSettingDTOS);
    }
}
