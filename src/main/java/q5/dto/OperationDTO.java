/*
 * Describes an operation in Russian, English and three custom languages, bound to a handbooks kit
 * and owning normative times that addNormativeTime points back at it; toString skips that list so
 * the two-way link cannot recurse.
 */
package q5.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString(callSuper = true, exclude = {"normativeTimes"})
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage1", "nameCustomLanguage2", "nameCustomLanguage3",
    "handbooksKit"}, callSuper = false)
public class OperationDTO extends AbstractDTO {
  private String nameRu;
  private String nameEn;
  private String nameCustomLanguage1;
  private String nameCustomLanguage2;
  private String nameCustomLanguage3;
  @NonNull
  private HandbooksKitDTO handbooksKit;
  private String displayNameRu;
  private String displayNameEn;
  private String displayNameCustomLanguage1;
  private String displayNameCustomLanguage2;
  private String displayNameCustomLanguage3;
  private String descriptionRu;
  private String descriptionEn;
  private String descriptionCustomLanguage1;
  private String descriptionCustomLanguage2;
  private String descriptionCustomLanguage3;
  @NonNull
  private Boolean info;
  private String infoMessage;
  // Defaults to true under the other constructors; the copy constructor overwrites it with the
  // source's value, even null.
  private Boolean visibleInPreRegistration = Boolean.TRUE;
  private Integer preRegistrationIntervalLength;
  private String iconFileType;
  private byte[] icon;
  // Starts empty under every constructor; the copy constructor does not copy it, so a copy begins
  // with no normative times.
  private List<NormativeTimeDTO> normativeTimes = new ArrayList<>();

  public OperationDTO(@NonNull String nameRu, @NonNull Boolean info, @NonNull HandbooksKitDTO handbooksKit) {
    this.nameRu = nameRu;
    this.info = info;
    this.handbooksKit = handbooksKit;
  }

  public OperationDTO(@NonNull OperationDTO operation, @NonNull HandbooksKitDTO handbooksKit) {
    nameRu = operation.nameRu;
    nameEn = operation.nameEn;
    nameCustomLanguage1 = operation.nameCustomLanguage1;
    nameCustomLanguage2 = operation.nameCustomLanguage2;
    nameCustomLanguage3 = operation.nameCustomLanguage3;
    displayNameRu = operation.displayNameRu;
    displayNameEn = operation.displayNameEn;
    displayNameCustomLanguage1 = operation.displayNameCustomLanguage1;
    displayNameCustomLanguage2 = operation.displayNameCustomLanguage2;
    displayNameCustomLanguage3 = operation.displayNameCustomLanguage3;
    descriptionRu = operation.descriptionRu;
    descriptionEn = operation.descriptionEn;
    descriptionCustomLanguage1 = operation.descriptionCustomLanguage1;
    descriptionCustomLanguage2 = operation.descriptionCustomLanguage2;
    descriptionCustomLanguage3 = operation.descriptionCustomLanguage3;
    info = operation.info;
    infoMessage = operation.infoMessage;
    visibleInPreRegistration = operation.visibleInPreRegistration;
    preRegistrationIntervalLength = operation.preRegistrationIntervalLength;
    this.handbooksKit = handbooksKit;
    iconFileType = operation.iconFileType;
    // The icon array is shared with the source, not cloned.
    icon = operation.icon;
  }

  // Sets the back-reference before adding; duplicates are kept, and a null argument throws
  // NullPointerException.
  public void addNormativeTime(NormativeTimeDTO normativeTime) {
    normativeTime.setOperation(this);
    normativeTimes.add(normativeTime);
  }

  public void removeNormativeTime(NormativeTimeDTO normativeTime) {
    // Removes the first element equal by operation and dispatching scheme, whatever its time
    // value, and leaves that element's operation link in place.
    normativeTimes.remove(normativeTime);
  }
}
