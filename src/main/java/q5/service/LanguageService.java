/*
 * Builds language lists for settings, departments and users. Options for custom visitor languages
 * 2 and 3 leave out Russian and English, plus the custom languages already chosen. The department
 * list is Russian, English and the configured visitor languages sorted by id. The user list is
 * Russian, English and the operator language, unsorted. Single-language getters call findById with
 * constant ids.
 */
package q5.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Language;
import q5.dto.AbstractDTO;
import q5.dto.LanguageDTO;
import q5.mapper.LanguageMapper;
import q5.repository.LanguageRepository;

@Service
@RequiredArgsConstructor
public class LanguageService extends GenericService<Language, LanguageDTO, LanguageMapper, LanguageRepository> {

    private final CentralSettingService centralSettingService;

    // методы получения языков
    public List<LanguageDTO> getAllForCustomInterfaceLanguageForVisitor2Setting(@NonNull Long customInterfaceLanguageForVisitor1) {
        // Starts from all languages minus Russian and English, then drops the language chosen for
        // visitor slot 1. For example, ids [R, E, 7, 8] with slot 1 set to 7 give [8].
        List<LanguageDTO> languageDTOS = getAllLanguageExceptRussianAndEnglish();
        languageDTOS.removeIf(l -> l.getId().equals(customInterfaceLanguageForVisitor1));
        return languageDTOS;
    }

    public List<LanguageDTO> getAllForCustomInterfaceLanguageForVisitor3Setting(@NonNull Long customInterfaceLanguageForVisitor1, @NonNull Long customInterfaceLanguageForVisitor2) {
        List<LanguageDTO> languageDTOS = getAllLanguageExceptRussianAndEnglish();
        // Each removeIf drops a language already chosen for slot 1 or slot 2. If both arguments
        // are the same id, only that one language is removed.
        languageDTOS.removeIf(l -> l.getId().equals(customInterfaceLanguageForVisitor1));
        languageDTOS.removeIf(l -> l.getId().equals(customInterfaceLanguageForVisitor2));
        return languageDTOS;
    }

    /**
     * Языки для отделений: русский, английский и заданные дополнительные языки интерфейса посетителя.
     */
    public List<LanguageDTO> getAllForDepartments() {
        List<LanguageDTO> languageDTOS = new ArrayList<>();

        // Russian and English are always added. Nothing removes duplicates, so a visitor language
        // equal to one of them or to another slot appears twice.
        languageDTOS.add(getLanguageRussian());
        languageDTOS.add(getLanguageEnglish());

        LanguageDTO customInterfaceLanguageForVisitor1DTO = centralSettingService.getCustomInterfaceLanguageForVisitor1();
        // Each of the three visitor slots is added only when its central setting is not null.
        if (customInterfaceLanguageForVisitor1DTO != null) {
            languageDTOS.add(customInterfaceLanguageForVisitor1DTO);
        }

        LanguageDTO customInterfaceLanguageForVisitor2DTO = centralSettingService.getCustomInterfaceLanguageForVisitor2();
        if (customInterfaceLanguageForVisitor2DTO != null) {
            languageDTOS.add(customInterfaceLanguageForVisitor2DTO);
        }

        LanguageDTO customInterfaceLanguageForVisitor3DTO = centralSettingService.getCustomInterfaceLanguageForVisitor3();
        if (customInterfaceLanguageForVisitor3DTO != null) {
            languageDTOS.add(customInterfaceLanguageForVisitor3DTO);
        }
        // Sorting by id means Russian and English keep the first positions only if their ids are
        // the lowest.
        Collections.sort(languageDTOS, Comparator.comparing(AbstractDTO::getId)); // Возрастающая очередность идентификаторов.

        return languageDTOS;
    }

    /**
     * Глобальные языки приложения, доступные пользователю (русский, английский
     * и настраиваемый язык интерфейса оператора).
     */
    public List<LanguageDTO> getAllForUsers() {
        List<LanguageDTO> languageDTOS = new ArrayList<>();

        languageDTOS.add(getLanguageRussian());
        languageDTOS.add(getLanguageEnglish());

        LanguageDTO customOperatorInterfaceLanguageDTO = centralSettingService.getCustomOperatorInterfaceLanguage();
        if (customOperatorInterfaceLanguageDTO != null) {
            languageDTOS.add(customOperatorInterfaceLanguageDTO);
        }
        // Unlike getAllForDepartments, this list is not sorted: Russian, English, then the
        // operator language if one is set.
        return languageDTOS;
    }

    public List<LanguageDTO> getAllLanguageExceptRussianAndEnglish() {
        // removeIf changes the list returned by findAll, and both removals filter that same list.
        List<LanguageDTO> languageDTOS = findAll();
        languageDTOS.removeIf(l -> l.getId().equals(Constants.LANGUAGE_RUSSIAN_ID));
        languageDTOS.removeIf(l -> l.getId().equals(Constants.LANGUAGE_ENGLISH_ID));
        return languageDTOS;
    }

    /*
    * Упрощённые методы получения языков
    * */
    public LanguageDTO getLanguageEnglish() {
        // Each getter below calls the inherited findById with a fixed language id from Constants.
        return findById(Constants.LANGUAGE_ENGLISH_ID);
    }

    public LanguageDTO getLanguageGerman() {
        return findById(Constants.LANGUAGE_GERMAN_ID);
    }

    public LanguageDTO getLanguageKazakh() {
        return findById(Constants.LANGUAGE_KAZAKH_ID);
    }

    public LanguageDTO getLanguageKirghiz() {
        return findById(Constants.LANGUAGE_KIRGHIZ_ID);
    }

    public LanguageDTO getLanguageRussian() {
        return findById(Constants.LANGUAGE_RUSSIAN_ID);
    }

}
