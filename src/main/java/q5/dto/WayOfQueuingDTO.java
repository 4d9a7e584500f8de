/*
 * Carries a queuing method's Russian and English names; equality and hash code compare only these
 * two names.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false,
        onlyExplicitlyIncluded = true)
public class WayOfQueuingDTO extends AbstractDTO {
    @EqualsAndHashCode.Include
    private String nameRu;
    @EqualsAndHashCode.Include
    private String nameEn;
}
