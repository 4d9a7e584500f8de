/*
 * Records whether an operation node is active and visible for a client segment under a dispatching
 * scheme; equality compares the segment, node and scheme but not the two flags.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(exclude = {"active", "visible"}, callSuper = false)
public class OperationNodeAvailabilityDTO extends AbstractDTO {
  @NonNull
  private ClientSegmentDTO clientSegment;
  // Unlike the other fields, has no null check in its setter, though the five-argument constructor
  // rejects null.
  private OperationNodeDTO operationNode;
  @NonNull
  private DispatchingSchemeDTO dispatchingScheme;
  @NonNull
  private Boolean active;
  @NonNull
  private Boolean visible;

  public OperationNodeAvailabilityDTO(@NonNull ClientSegmentDTO clientSegment,
      @NonNull OperationNodeDTO operationNode, @NonNull DispatchingSchemeDTO dispatchingScheme,
      @NonNull Boolean active, @NonNull Boolean visible) {
    this.clientSegment = clientSegment;
    this.operationNode = operationNode;
    this.dispatchingScheme = dispatchingScheme;
    this.active = active;
    this.visible = visible;
  }
}
