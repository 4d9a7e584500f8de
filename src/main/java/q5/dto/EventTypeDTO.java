/*
 * Names one event type in Russian, English and an optional custom language; setters reject null
 * names, and equality uses nameRu alone.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(of = {"nameRu"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект типа события
 */
public class EventTypeDTO extends AbstractDTO {
	@NonNull
	private String nameRu;
	@NonNull
	private String nameEn;
	private String nameCustomLanguage;
}
