/*
 * Carries one equipment setting for transfer; Lombok builds accessors and constructors, and two
 * settings are equal when nameRu and deviceType match, ignoring inherited fields.
 */
package q5.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Getter
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "deviceType"}, callSuper=false)
@ToString(callSuper = true)
/**
 * ДТО, объект настройки оборудования
 */
public class DeviceSettingDTO extends AbstractDTO {
	// Each @NonNull field makes its setter and the all-args constructor throw NullPointerException
	// on null, but the no-args constructor leaves it null.
	@NonNull
	private String nameRu;
	@NonNull
	private DeviceTypeDTO deviceType;
	@NonNull
	private String nameEn;
	@NonNull
	private String descriptionRu;
	@NonNull
	private String descriptionEn;
	@NonNull
	private String code;
	@NonNull
	private TypeDTO type;
}
