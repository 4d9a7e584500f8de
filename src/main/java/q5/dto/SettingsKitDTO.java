/*
 * Names a bundle of settings and the time it applies from. That time is left out of equality, so
 * kits differing only in applyDateTime compare equal.
 */
package q5.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class SettingsKitDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;
    @EqualsAndHashCode.Exclude
    private LocalDateTime applyDateTime;

    public SettingsKitDTO(String nameRu) {
        this.nameRu = nameRu;
    }

    public SettingsKitDTO() {
    }
}
