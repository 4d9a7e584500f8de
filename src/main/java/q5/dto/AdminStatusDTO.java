/*
 * Holds an admin status's bilingual name and description plus a remoteServicePoint flag; only
 * nameRu takes part in equality.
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
public class AdminStatusDTO extends AbstractDTO {

    @NonNull
    @EqualsAndHashCode.Include
    private String nameRu;
    @NonNull
    private String nameEn;
    @NonNull
    private String descriptionRu;
    @NonNull
    private String descriptionEn;
    /**
     * This is a boxed Boolean, so the Lombok null check in the setter rejects null instead of
     * letting it stand for false.
     */
    @NonNull
    private Boolean remoteServicePoint;
}
