/*
 * Carries a timezone: the zone id, the base offset and the daylight-saving shift.
 */
package q5.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Timezone data transfer object
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class TimezoneDTO extends AbstractDTO {
    private String code;
    private Integer base;
    private Integer dstShift;
}
