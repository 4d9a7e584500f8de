package q5.integration.sms.smstraffic.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One SMS text and when the gateway is to deliver it; no date means at once.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MessageAndDateDTO {
    private String message;
    private LocalDateTime dateTime;
}
