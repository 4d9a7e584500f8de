/*
 * Persistent record holding two required timestamps, winter and summer, for one timezone in one
 * year. The table's unique constraint allows at most one row per timezone and year.
 */
package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Table(
        uniqueConstraints = {
                @UniqueConstraint(columnNames = {"TIMEZONE_ID", "YEAR_COLUMN"})
        }
)
@Entity
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class TimezoneYear extends AbstractEntity {
    // Equality and hashing use only timezone and year, the same pair the unique constraint covers.
    // Two instances for the same pair are equal even when their timestamps differ.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @EqualsAndHashCode.Include
    private Timezone timezone;
    @Column(name = "YEAR_COLUMN", nullable = false)
    @NonNull
    @EqualsAndHashCode.Include
    private Integer year;
    // Lombok's @NonNull makes the generated setter throw NullPointerException on null, in addition
    // to the NOT NULL column.
    @Column(nullable = false)
    @NonNull
    @ToString.Include
    private LocalDateTime winter;
    @Column(nullable = false)
    @NonNull
    @ToString.Include
    private LocalDateTime summer;
}
