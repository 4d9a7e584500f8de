/*
 * Carries a named parameter and its values for a notification addressed by department or user,
 * with an optional expiry and message text.
 */
package q5.dto.custom;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated required-args constructor takes only nameParam, because valuesParam already has an
 * initializer.
 */
@Getter
@Setter
@ToString(callSuper = true)
@RequiredArgsConstructor
public class NotificationDTO {

    private Long departmentId;
    private Long userId;
    @NonNull
    private String nameParam;
    @NonNull
    private List<String> valuesParam = new ArrayList<>();
    private LocalDateTime goodBeforeDateTime;
    private String message;

    public NotificationDTO(Long userId, @NonNull String nameParam, @NonNull List<String> valuesParam) {
        this.userId = userId;
        this.nameParam = nameParam;
        this.valuesParam = valuesParam;
    }

    public NotificationDTO(String message, String nameParam, List<String> valuesParam) {
        this.message = message;
        this.nameParam = nameParam;
        this.valuesParam = valuesParam;
    }
}
