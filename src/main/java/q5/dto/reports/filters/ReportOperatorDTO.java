/*
 * An operator as a report filter names it, by id and three name parts. Equality compares all four
 * fields, so duplicate operators collapse into one in a set.
 */
package q5.dto.reports.filters;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Оператор (пользователь группы доступа операторов)
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ReportOperatorDTO {

    /**
     * Идентификатор пользователя
     */
    protected long id;

    private String firstName;

    private String middleName;

    private String lastName;
}
