package q5.service.custom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;
import q5.service.CentralSettingService;

/**
 * The class is used to validate the fields depending on the set of languages to be filled in, validates the dto object depending on the settings.
 * @param <D> dto type. Only its public fields are checked; a field counts as empty when its value is null.
 */
@Service
@RequiredArgsConstructor
public class ValidatorService<D> {

    /**
     * Field names in Russian.
     */
    private static final String[] FIELD_IN_RUSSIAN = {"nameRu", "displayNameRu", "descriptionRu", "valueRu", "patternRu",
                                                      "promoTextRu"};

    /**
     * Field names in English.
     */
    private static final String[] FIELD_IN_ENGLISH = {"nameEn", "displayNameEn", "descriptionEn", "valueEn",
                                                      "patternEn", "promoTextEn"};

    /**
     * Field names in the additional language.
     */
    private static final String[] FIELD_IN_ADDITIONAL_LANGUAGE = {"nameCustomLanguage", "displayNameCustomLanguage",
            "descriptionCustomLanguage", "valueCustomLanguage",
            "patternCustomLanguage", "promoTextCustomLanguage"};

    /**
     * Field names in custom language 1.
     */
    private static final String[] FIELD_IN_ADDITIONAL_LANGUAGE1 = {"nameCustomLanguage1", "displayNameCustomLanguage1",
            "descriptionCustomLanguage1",
            "valueCustomLanguage1"};

    /**
     * Field names in custom language 2.
     */
    private static final String[] FIELD_IN_ADDITIONAL_LANGUAGE2 = {"nameCustomLanguage2", "displayNameCustomLanguage2",
            "descriptionCustomLanguage2",
            "valueCustomLanguage2"};

    /**
     * Field names in custom language 3.
     */
    private static final String[] FIELD_IN_ADDITIONAL_LANGUAGE3 = {"nameCustomLanguage3", "displayNameCustomLanguage3",
            "descriptionCustomLanguage3",
            "valueCustomLanguage3"};

    /**
     * Setting central object.
     */
    private final CentralSettingService centralSettingService;

    /**
     * A method that compiles a list of fields that are required in the language and empty.
     *
     * @param dto table dto object.
     * @return Required Field Name List
     */
    public List<String> checkOfFillingInInterfaceDataInTheSelectedLanguage(final D dto) throws NoSuchFieldException {
        // With no language setting enabled the result is an empty list, never null. Names come out
        // grouped by language in the order below, then in array order; the arrays share no names,
        // so there are no duplicates.
        List<String> fields = new ArrayList<>();

        if(centralSettingService.isControlOperatorInterfaceInRussian()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_RUSSIAN));
        }

        if(centralSettingService.isControlOperatorInterfaceInEnglish()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_ENGLISH));
        }

        if(centralSettingService.isControlOperatorInterfaceInAdditionalLanguage()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_ADDITIONAL_LANGUAGE));
        }

        if(centralSettingService.isControlVisitorInterfaceInAdditionalLanguage1()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_ADDITIONAL_LANGUAGE1));
        }

        if(centralSettingService.isControlVisitorInterfaceInAdditionalLanguage2()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_ADDITIONAL_LANGUAGE2));
        }

        if(centralSettingService.isControlVisitorInterfaceInAdditionalLanguage3()) {
            fields.addAll(getAllFieldsEmptyInTheLanguage(dto, FIELD_IN_ADDITIONAL_LANGUAGE3));
        }
        return fields;
    }

    /**
     * A method that compiles a list of fields required in the language and empty (for the connected language).
     *
     * @param dto table dto object.
     * @return Required Field Name List
     */
    private List<String> getAllFieldsEmptyInTheLanguage(final D dto, final String[] fields) throws NoSuchFieldException {
        // A null dto fails here with NullPointerException on the first name.
        List<String> list = new ArrayList<>();
        for (String s : fields) {
            // Only public fields count, inherited ones included; names the dto lacks are skipped,
            // so a dto may carry any subset of the names in each array.
            boolean fieldExists = Arrays.stream(dto.getClass().getFields()).anyMatch(f -> f.getName().equals(s));
            if(fieldExists) {
                // getField looks up public fields in the dto's class and its superclasses, the same
                // set searched above.
                Field field = dto.getClass().getField(s);
                try {
                    // A primitive field is read boxed, so it is never null and never reported as
                    // empty.
                    if(field.get(dto) == null) {
                        list.add(s);
                    }
                } catch (IllegalAccessException e) {
                    // an inaccessible field is not checked
                }
            }
        }
        return list;
    }

}
