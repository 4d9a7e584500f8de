/*
 * Names one equipment setting type in Russian, English and an optional custom language; equality
 * and hash use nameRu alone, ignoring inherited fields.
 */
package q5.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@RequiredArgsConstructor
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"nameRu"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект типа настройки оборудования
 */
public class DeviceTypeDTO extends AbstractDTO {
	@NonNull
	private String nameRu;
	@NonNull
	private String nameEn;
	private String nameCustomLanguage;
}
