/*
 * Holds a role, group qualification, dispatching scheme and priority. The generated constructor
 * takes all four, and it and the setters throw NullPointerException on null.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Data
@RequiredArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class RoleGroupAssignmentDTO extends AbstractDTO {

    @NonNull
    private RoleDTO role;

    @NonNull
    private GroupQualificationDTO groupQualification;

    @NonNull
    private DispatchingSchemeDTO dispatchingScheme;

    /**
     * Priority is left out of equals and hashCode, so assignments that differ only in priority
     * compare equal.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    private PriorityDTO priority;

    /**
     * Leaves all four fields null. Only the generated constructor and setters check for null.
     */
    public RoleGroupAssignmentDTO(){}

}
