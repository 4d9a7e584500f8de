/*
 * Client status with names and descriptions; equality and hash code depend only on nameRu, not on
 * id.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false, of = {"nameRu"})
@ToString(callSuper = true)
public class ClientStatusDTO extends AbstractDTO {

    private String nameRu;

    private String nameEn;

    private String descriptionRu;

    private String descriptionEn;

    private Boolean remoteServicePoint;
}
