/*
 * Holds optional filter criteria as a mutable bean, with getters, setters, equals, hashCode and
 * toString generated by Lombok; any criterion that is not set stays null.
 */
package q5.dto.custom;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class FilterControllersDTO {
    private Long operationId;
    private Long cityId;
    private Long departmentId;
    private LocalDate date;
    private Integer confirmationCode;
    private Long operationNodeId;
    private String phone;
    private String fullName;
    private LocalTime startServiceTime;
    private LocalTime endServiceTime;
    private LocalDateTime fromDateTime;
    private LocalDateTime toDateTime;

    /**
     * Sets only department, date and operation, and takes them in a different order from the field
     * declarations; every other criterion stays null.
     */
    public FilterControllersDTO(Long departmentId, LocalDate date, Long operationId) {
        this.operationId = operationId;
        this.departmentId = departmentId;
        this.date = date;
    }
}
