/*
 * Describes a service in up to three languages tied to a handbooks kit; equality uses the three
 * names but not the kit, so equal names under different kits compare equal.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@NoArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект услуги
 */
public class GroupDTO extends AbstractDTO {
	// The field has no @NonNull, so setNameRu accepts null even though the first constructor
	// requires it.
	private String nameRu;
	private String nameEn;
	private String nameCustomLanguage;
	@NonNull
	private HandbooksKitDTO handbooksKit;
	
	public GroupDTO(@NonNull String nameRu, @NonNull HandbooksKitDTO handbooksKit) {
		if (nameRu == null) throw new NullPointerException("nameRu is marked non-null but is null");
		if (handbooksKit == null) throw new NullPointerException("handbooksKit is marked non-null but is null");
		this.nameRu = nameRu;
		this.handbooksKit = handbooksKit;
	}
	
	// Builds a new service with the three names of group under the given kit; the kit is stored by
	// reference, and nameEn or nameCustomLanguage may be null if group had none.
	public GroupDTO(@NonNull GroupDTO group, @NonNull HandbooksKitDTO handbooksKit) {
		if (group == null) throw new NullPointerException("group is marked non-null but is null");
		if (handbooksKit == null) throw new NullPointerException("handbooksKit is marked non-null but is null");
		this.nameRu = group.nameRu;
		this.nameEn = group.nameEn;
		this.nameCustomLanguage = group.nameCustomLanguage;
		this.handbooksKit = handbooksKit;
	}
}
