/*
 * Carries a language between layers: its code and its names in Russian, in English and in the
 * language itself.
 */
package q5.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Language data transfer object
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class LanguageDTO extends AbstractDTO {
    private String code;
    private String nameRu;
    private String nameEn;
    private String nameOrigin;
}
