/*
 * Carries a role's names in three languages, its access group and an editable flag. Equality and
 * hashCode use only the names, ignoring the group and the flag.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * The Role DTO.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"})
public class RoleDTO extends AbstractDTO {

	private String nameRu;
	
	private String nameEn;
	
	private String nameCustomLanguage;
	
	private AccessGroupDTO accessGroup;
	
	// Defaults to true. The Lombok setter rejects null, though the field is left out of equality.
	@NonNull
	private Boolean EDITABLE = true;
	
	// Both arguments are null-checked. The English and custom-language names stay null, and
	// EDITABLE stays true.
	public RoleDTO(
		@NonNull final String nameRu,
		@NonNull final AccessGroupDTO accessGroup
	) {
		this.nameRu = nameRu;
		this.accessGroup = accessGroup;

	}
}
