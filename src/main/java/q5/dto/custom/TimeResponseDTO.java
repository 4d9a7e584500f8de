/*
 * Pairs a department id with the server's local date-time as text, for a time response.
 */
package q5.dto.custom;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class TimeResponseDTO {
  private Long departmentId;
  private String serverLocalDateTime;

  public TimeResponseDTO(Long departmentId, String serverLocalDateTime) {
    this.departmentId = departmentId;
    this.serverLocalDateTime = serverLocalDateTime;
  }
}
