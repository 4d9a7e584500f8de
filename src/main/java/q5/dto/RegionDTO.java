/*
 * Carries a region's names in three languages plus its timezone. Equals and hashCode compare only
 * the three names, so the timezone never affects equality.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The Region DTO.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"})
public class RegionDTO extends AbstractDTO {

	private String nameRu;
	
	private String nameEn;
	
	private String nameCustomLanguage;
	
	private TimezoneDTO timezone;
	
	// Leaves the English and custom-language names null, and checks neither argument for null.
	public RegionDTO(final String nameRu, final TimezoneDTO timezone) {
		this.nameRu = nameRu;
		this.timezone = timezone;
	}
}
