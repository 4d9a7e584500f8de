/*
 * Holds a client segment tied to a handbooks kit, with names in up to three languages and default
 * and editable flags; equality compares the names and kit but ignores the id and both flags.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage", "handbooksKit"})
@ToString(callSuper = true)
@NoArgsConstructor
public class ClientSegmentDTO extends AbstractDTO {

    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    private HandbooksKitDTO handbooksKit;

    @NonNull
    private Boolean byDefault;

    // Starts as true, so segments made by the no-argument or first constructor are editable.
    @NonNull
    private Boolean editable = true;

    public ClientSegmentDTO(@NonNull String nameRu, @NonNull Boolean byDefault, @NonNull HandbooksKitDTO handbooksKit) {
        this.nameRu = nameRu;
        this.byDefault = byDefault;
        this.handbooksKit = handbooksKit;
    }

    // Copies names and both flags into a new segment attached to another kit; the id is not
    // carried over.
    public ClientSegmentDTO(@NonNull ClientSegmentDTO clientSegment, @NonNull HandbooksKitDTO handbooksKit) {
        this.nameRu = clientSegment.nameRu;
        this.nameEn = clientSegment.nameEn;
        this.nameCustomLanguage = clientSegment.nameCustomLanguage;
        this.byDefault = clientSegment.byDefault;
        this.handbooksKit = handbooksKit;
        this.editable = clientSegment.editable;
    }

    public ClientSegmentDTO(String nameRu, HandbooksKitDTO handbooksKit, @NonNull Boolean byDefault, @NonNull Boolean editable) {
        this.nameRu = nameRu;
        this.handbooksKit = handbooksKit;
        this.byDefault = byDefault;
        this.editable = editable;
    }
}
