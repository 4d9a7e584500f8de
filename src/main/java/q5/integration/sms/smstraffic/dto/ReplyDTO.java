/*
 * Maps the gateway's XML reply. Unknown elements are ignored, and a missing code stays 0 because
 * the field is a primitive int.
 */
package q5.integration.sms.smstraffic.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The gateway's XML reply: {@code <reply><result>OK</result><code>0</code><description>...</description></reply>}.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReplyDTO {
    private String result;
    private int code;
    private String description;
}
