package q5.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/*
 * @param timezone таймзона
 * @param year год
 * @param winter генерируемая зима
 * @param summer генерируемое лето
 * */
@EqualsAndHashCode(callSuper = false, of = {"timezone", "year"})
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(callSuper = true)
public class TimezoneYearDTO extends AbstractDTO {
    
    // Lombok null checks apply to setters and the all-args constructor; the no-args constructor
    // leaves fields null.
    @NonNull
    private TimezoneDTO timezone;

    @NonNull
    private Integer year;

    @NonNull
    private LocalDateTime winter;

    @NonNull
    private LocalDateTime summer;
}
