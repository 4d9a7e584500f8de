package q5.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Setting value type data transfer object
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class TypeDTO extends AbstractDTO {
    private String name;
}
