/*
 * Carries a single name-value setting for one user, optionally scoped to a department and an
 * expiry time. The constructors differ only in which fields they set and which ones they
 * null-check.
 */
package q5.dto.custom;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
@RequiredArgsConstructor
public class NotificationUserDTO {
    private Long departmentId;

    private Long userId;

    @NonNull
    private String nameParam;

    @NonNull
    private String valueParam;

    private LocalDateTime goodBeforeDateTime;

    /**
     * Leaves departmentId and goodBeforeDateTime null.
     */
    public NotificationUserDTO(Long userId, @NonNull String nameParam, @NonNull String valueParam) {
        this.userId = userId;
        this.nameParam = nameParam;
        this.valueParam = valueParam;
    }

    /**
     * Null-checks every argument, and it is the only constructor that sets goodBeforeDateTime.
     */
    public NotificationUserDTO(@NonNull Long departmentId, @NonNull Long userId, @NonNull String nameParam, @NonNull String valueParam, @NonNull LocalDateTime goodBeforeDateTime) {
        this.departmentId = departmentId;
        this.userId = userId;
        this.nameParam = nameParam;
        this.valueParam = valueParam;
        this.goodBeforeDateTime = goodBeforeDateTime;
    }

    /**
     * Requires departmentId but accepts a null userId, and goodBeforeDateTime stays null.
     */
    public NotificationUserDTO(@NonNull Long departmentId, Long userId, @NonNull String nameParam, @NonNull String valueParam) {
        this.departmentId = departmentId;
        this.userId = userId;
        this.nameParam = nameParam;
        this.valueParam = valueParam;
    }
}
