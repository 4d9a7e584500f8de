/*
 * Assigns a normative time to an operation and dispatching scheme pair; equality compares only the
 * pair, not the time.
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
@ToString(callSuper = true)
@EqualsAndHashCode(exclude = {"normativeTime"}, callSuper = false)
public class NormativeTimeDTO extends AbstractDTO {
  @NonNull
  private OperationDTO operation;
  @NonNull
  private DispatchingSchemeDTO dispatchingScheme;
  @NonNull
  private Long normativeTime;

  // Copies only the three fields declared here, sharing the source's operation and scheme objects.
  public NormativeTimeDTO(@NonNull NormativeTimeDTO normativeTime) {
    operation = normativeTime.operation;
    dispatchingScheme = normativeTime.dispatchingScheme;
    this.normativeTime = normativeTime.normativeTime;
  }

}
