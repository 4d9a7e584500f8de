/*
 * Describes a notification event for a department or user. Lombok's required-args constructor
 * takes event and nameRu in declaration order, and the @NonNull fields get null checks in that
 * constructor and in their setters.
 */
package q5.dto.custom;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import q5.dto.AbstractDTO;

@Getter
@Setter
@ToString(callSuper = true)
@RequiredArgsConstructor
public class NotificationCommonDTO extends AbstractDTO {
    private Long departmentId;

    private Long userId;

    @NonNull
    private String event;

    @NonNull
    private String nameRu;

    private String nameEn;

    private String nameCustom;

    /**
     * Starts empty under the required-args and four-argument constructors; the three-argument
     * constructor stores the caller's list as given, and that list may be null.
     */
    private List<String> valuesParam = new ArrayList<>();

    public NotificationCommonDTO(@NonNull Long departmentId, @NonNull String event, @NonNull String nameRu, String nameEn) {
        this.departmentId = departmentId;
        this.event = event;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
    }

    /**
     * Leaves userId, nameRu, nameEn and nameCustom null, because only the annotated parameters are
     * checked.
     */
    public NotificationCommonDTO(@NonNull Long departmentId, @NonNull String event, List<String> valuesParam) {
        this.departmentId = departmentId;
        this.event = event;
        this.valuesParam = valuesParam;
    }
}
