package q5.service.custom;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import q5.domain.CentralSettingValue;
import q5.domain.Language;
import q5.repository.CentralSettingRepository;
import q5.repository.CentralSettingValueRepository;
import q5.repository.LanguageRepository;

/**
 * Cервис парсинга настроек
 */

@Service
public class CentralSettingParserService {

    private static final Logger log = LoggerFactory.getLogger(CentralSettingParserService.class);
    private final CentralSettingRepository centralSettingRepository;
    private final CentralSettingValueRepository centralSettingValueRepository;
    private final LanguageRepository languageRepository;

    /**
     * Функция выдачи значений в виде Long
     * TODO Стоит переработать в дальнейшем и объединить с другим методом парсинга
     *
     * @param id
     * @return
     */
    public List<Long> getLongValues(@NonNull Long id) {
        // Values whose valueCommon is null or empty are skipped, and language fields are ignored.
        // For example, "5", "", null, "12" give [5, 12]. Non-numeric text throws
        // NumberFormatException.
        List<Long> list = new ArrayList<>();

        List<CentralSettingValue> centralSettingValues = centralSettingValueRepository.findByCentralSettingId(id);

        if (!centralSettingValues.isEmpty()) {
            for (CentralSettingValue c : centralSettingValues) {
                if (c.getValueCommon() != null && !c.getValueCommon().equals(""))
                    list.add(Long.parseLong(c.getValueCommon()));
            }
        }

        return list;
    }

    /**
     * Получение значения свойства по его id
     *
     * @param id
     * @return
     */
    public String getValueCommon(@NonNull Long id) {
        // A null language makes the lookup fall back to the default operator interface language.
        // So this returns valueCommon when set and otherwise the operator-language text.
        return getValueInLanguage(id, null);
    }


    /**
     * Получение значения свойства по языку по умолчанию
     *
     * @param centralSettingValue
     * @return
     */
    private String getValueInDefaultLanguage(@NonNull CentralSettingValue centralSettingValue, Language defaultLanguage) {

        Language languageRu = languageRepository.findRussianLanguage(); //Ru
        Language languageEn = languageRepository.findEnglishLanguage(); //Eng

        // valueCommon takes priority over every language-specific field.
        if (centralSettingValue.getValueCommon() != null)
            return centralSettingValue.getValueCommon();
        else {
            // A language passed in overrides the default. For Russian or English, a null own field
            // falls through to null, because the custom branches exclude both. Any other language
            // takes the first non-null of custom fields 1, 2 and 3, in that order.
            defaultLanguage = defaultLanguage != null ? defaultLanguage : centralSettingRepository.getDefaultOperatorInterfaceLanguage();
            defaultLanguage = DeviceSettingParserService.asLoadedLanguage(defaultLanguage, languageRu, languageEn);
            //Получение в дефолтном языке
            if (centralSettingValue.getValueRu() != null && defaultLanguage == languageRu) {
                return centralSettingValue.getValueRu();
            }

            else if (centralSettingValue.getValueEn() != null && defaultLanguage == languageEn) {
                return centralSettingValue.getValueEn();
            }

            //В остальных переносных языках
            else if (centralSettingValue.getValueCustomLanguage1() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
                return centralSettingValue.getValueCustomLanguage1();
            }

            else if (centralSettingValue.getValueCustomLanguage2() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
                return centralSettingValue.getValueCustomLanguage2();
            }

            else if (centralSettingValue.getValueCustomLanguage3() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
                return centralSettingValue.getValueCustomLanguage3();
            }

            else
                return null;
        }
    }

    /**
     * Получение значения по языку
     *
     * @param id
     * @return
     */
    private String getValueInLanguage(@NonNull Long id, Language language) {
        // Only the first stored value is used. With no values the result is null.
        List<CentralSettingValue> centralSettingValueDTOS = centralSettingValueRepository.findByCentralSettingId(id);

        if (!centralSettingValueDTOS.isEmpty()) {

            //Получение первого значения из списка
            CentralSettingValue centralSettingValue = centralSettingValueDTOS.get(0);
            return getValueInDefaultLanguage(centralSettingValue, language);
        }
        return null;
    }

    /**
     * Получение значения свойства на языке интерфейсов оператора
     *
     * @param id
     * @return
     */
    public String getValueInOperatorLanguage(@NonNull Long id) {
        Language defaultOperatorInterfaceLanguage = centralSettingRepository.getDefaultOperatorInterfaceLanguage();

        return getValueInLanguage(id, defaultOperatorInterfaceLanguage);
    }

    /**
     * Получение значения свойства на языке интерфейсов посетителя
     *
     * @param id
     * @return
     */
    public String getValueInVisitorLanguage(@NonNull Long id) {
        Language defaultVisitorInterfaceLanguage = centralSettingRepository.getDefaultVisitorInterfaceLanguage();

        return getValueInLanguage(id, defaultVisitorInterfaceLanguage);
    }


    /**
     * Получение значений свойства по его id на языке интерфейсов оператора
     *
     * @param id
     * @return
     */
    public List<String> getValuesInDefaultLanguage(@NonNull Long id) {
        // One entry is added per stored value, and an entry is null when that value has no text
        // for the operator language.
        List<String> list = new ArrayList<>();

        List<CentralSettingValue> centralSettingValues = centralSettingValueRepository.findByCentralSettingId(id);

        if (!centralSettingValues.isEmpty()) {
            for (CentralSettingValue c : centralSettingValues) {
                // The default language is read again for every value.
                Language defaultOperatorInterfaceLanguage = centralSettingRepository.getDefaultOperatorInterfaceLanguage();
                list.add(getValueInDefaultLanguage(c, defaultOperatorInterfaceLanguage));
            }
        }

        return list;
    }

    /**
     * Получение значения свойства в виде boolean
     *
     * @param id
     * @return
     */
    public Boolean parseBoolean(@NonNull Long id) {
        // If valueCommon is null, the parse methods read the operator-language text instead.
        String valueCommon = getValueCommon(id); //В данном случае будет значения одинаковые для всех языков

        // Missing or empty text gives false, and so does any text other than "true", ignoring
        // case.
        if (valueCommon != null && !valueCommon.equals(""))
            return Boolean.parseBoolean(valueCommon);

        return false;
    }

    /**
     * Получение значения свойства в виде int
     *
     * @param id
     * @return
     */
    public Integer parseInteger(@NonNull Long id) {
        String valueCommon = getValueCommon(id); //В данном случае будет значения одинаковые для всех языков
        // Missing or empty text gives 0, so absence and a stored 0 look the same. Non-numeric or
        // out-of-range text throws NumberFormatException.
        if (valueCommon != null && !valueCommon.equals(""))
            return Integer.parseInt(valueCommon);

        return 0;
    }

    /**
     * Получение значения свойства в виде long
     *
     * @param id
     * @return
     */
    public Long parseLong(@NonNull Long id) {
        String valueCommon = getValueCommon(id); //В данном случае будет значения одинаковые для всех языков
        // Same rules as parseInteger, with the long range.
        if (valueCommon != null && !valueCommon.equals(""))
            return Long.parseLong(valueCommon);

        return 0L;
    }

    public CentralSettingParserService(final CentralSettingRepository centralSettingRepository, final CentralSettingValueRepository centralSettingValueRepository,
                                       final LanguageRepository languageRepository) {
        this.centralSettingRepository = centralSettingRepository;
        this.centralSettingValueRepository = centralSettingValueRepository;
        this.languageRepository = languageRepository;
    }
}
