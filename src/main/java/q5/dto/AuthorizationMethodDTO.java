/*
 * Holds an authorization method's Russian and English names; equality and hash code use nameRu
 * only, and setters throw NullPointerException on null.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true, includeFieldNames = true)
@Getter
@Setter
public class AuthorizationMethodDTO extends AbstractDTO {

    @NonNull
    @EqualsAndHashCode.Include
    private String nameRu;
    @NonNull
    private String nameEn;
}
