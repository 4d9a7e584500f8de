package q5.dto.custom;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import q5.dto.AbstractDTO;
import q5.dto.CentralSettingValueDTO;
import q5.dto.TypeDTO;

/**
 * A central setting together with its values, as the administration panel edits them.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class CentralSettingCustomDTO extends AbstractDTO {
    private String code;
    private String nameRu;
    private String nameEn;
    private String descriptionRu;
    private String descriptionEn;
    private TypeDTO type;
    private List<CentralSettingValueDTO> centralSettingValues = new ArrayList<>();
}
