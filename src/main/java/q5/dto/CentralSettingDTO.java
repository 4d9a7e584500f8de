/*
 * Describes a central setting with Russian and English names and descriptions, a code and a type.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality rests on nameRu alone, so two settings with the same Russian name but different codes
 * are equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "nameRu")
@NoArgsConstructor
@ToString(callSuper = true)
public class CentralSettingDTO extends AbstractDTO {
    /**
     * Lombok makes each setter throw NullPointerException on null, but the no-argument constructor
     * leaves every field null until it is set.
     */
    @NonNull
    private String nameRu;

    @NonNull
    private String nameEn;

    @NonNull
    private String descriptionRu;

    @NonNull
    private String descriptionEn;

    @NonNull
    private String code;

    @NonNull
    private TypeDTO type;

    public CentralSettingDTO(@NonNull final String nameRu,
                             @NonNull final String nameEn,
                             @NonNull final String descriptionRu,
                             @NonNull final String descriptionEn,
                             @NonNull final String code,
                             @NonNull final TypeDTO type) {
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.descriptionRu = descriptionRu;
        this.descriptionEn = descriptionEn;
        this.code = code;
        this.type = type;
    }
}
