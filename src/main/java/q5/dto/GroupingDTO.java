/*
 * Groups a care scheme, an operation and a client segment with an optional group qualification.
 * Only the first three decide equals and hashCode. The four-argument constructor rejects nulls,
 * while the no-argument constructor leaves every field null until the setters are called.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@NoArgsConstructor
public class GroupingDTO extends AbstractDTO {

    @NonNull
    private CareSchemeDTO careScheme;
    @NonNull
    private OperationDTO operation;
    @NonNull
    private ClientSegmentDTO clientSegment;
    /**
     * Left out of equals and hashCode, so groupings that differ only in qualification are equal.
     */
    @EqualsAndHashCode.Exclude
    private GroupQualificationDTO groupQualification;

    /**
     * Lombok null-checks every argument, the qualification too, and throws NullPointerException on
     * null.
     */
    public GroupingDTO(@NonNull CareSchemeDTO careScheme, @NonNull OperationDTO operation, @NonNull ClientSegmentDTO clientSegment, @NonNull GroupQualificationDTO groupQualification) {
        this.careScheme = careScheme;
        this.operation = operation;
        this.clientSegment = clientSegment;
        this.groupQualification = groupQualification;
    }

    public CareSchemeDTO getCareScheme() {
        return careScheme;
    }

    public OperationDTO getOperation() {
        return operation;
    }

    public ClientSegmentDTO getClientSegment() {
        return clientSegment;
    }

    public GroupQualificationDTO getGroupQualification() {
        return groupQualification;
    }

    public void setCareScheme(@NonNull final CareSchemeDTO careScheme) {
        this.careScheme = careScheme;
    }

    public void setOperation(@NonNull final OperationDTO operation) {
        this.operation = operation;
    }

    public void setClientSegment(@NonNull final ClientSegmentDTO clientSegment) {
        this.clientSegment = clientSegment;
    }

    /**
     * Unlike the constructor, this accepts null.
     */
    public void setGroupQualification(final GroupQualificationDTO groupQualification) {
        this.groupQualification = groupQualification;
    }
}
