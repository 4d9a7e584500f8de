/*
 * Carries a user's last, first and optional middle name; Lombok null-checks the first two, while
 * equals, hashCode and toString skip all three names.
 */
package q5.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = {"lastName", "firstName", "middleName"})
@EqualsAndHashCode(exclude = {"lastName", "firstName", "middleName"})
public class MonitoringUserNameDTO {
  @NonNull
  private String lastName;
  @NonNull
  private String firstName;
  private String middleName;
}
