/*
 * Pairs a department and a role with a list of days of week. Equality and hashCode use department
 * and role only, because daysOfWeek is excluded and callSuper is false. Two objects with the same
 * department and role are equal whatever their days.
 */
package q5.dto.custom;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.dto.AbstractDTO;
import q5.dto.DepartmentDTO;
import q5.dto.RoleDTO;

@Data
@EqualsAndHashCode(callSuper=false)
@NoArgsConstructor
@ToString(callSuper = true)
public class PreRegistrationOperatorResourceCustomDTO extends AbstractDTO {
    @NonNull
    private DepartmentDTO department;
    @NonNull
    private RoleDTO role;
    @NonNull
    @EqualsAndHashCode.Exclude
    private List<DaysOfWeekDTO> daysOfWeek;

    /**
     * daysOfWeek is not null-checked here, though its setter rejects null. The two-argument
     * constructor leaves it null.
     */
    public PreRegistrationOperatorResourceCustomDTO(@NonNull DepartmentDTO department,
                                                    @NonNull RoleDTO role, List<DaysOfWeekDTO> daysOfWeek) {
        this.department = department;
        this.role = role;
        this.daysOfWeek = daysOfWeek;
    }

    public PreRegistrationOperatorResourceCustomDTO(@NonNull DepartmentDTO department, @NonNull RoleDTO role) {
        this.department = department;
        this.role = role;
    }
}
