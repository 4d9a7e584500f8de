/*
 * Entity holding an event type's required Russian and English names plus an optional
 * custom-language name; Lombok setters reject null for the two required names.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class EventType extends AbstractEntity {
    @Column(nullable = false)
    @NonNull
    private String nameRu;

    @Column(nullable = false)
    @NonNull
    private String nameEn;

    private String nameCustomLanguage;
}
