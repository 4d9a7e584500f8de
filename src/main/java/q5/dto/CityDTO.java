/*
 * Holds a city's names in three languages and its region, with Lombok generating accessors and a
 * toString that includes the inherited fields.
 */
package q5.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * City data transfer object
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class CityDTO extends AbstractDTO {
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;
    private RegionDTO region;

    /**
     * Sets only the Russian name and region, so nameEn and nameCustomLanguage stay null until set.
     */
    public CityDTO(String nameRu, RegionDTO region) {
        this.nameRu = nameRu;
        this.region = region;
    }
}
