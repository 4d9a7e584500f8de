/*
 * Describes a default device setting for one device type, with Russian and English names and
 * descriptions, a value type and a list of setting values.
 */
package q5.dto.custom;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.dto.AbstractDTO;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.TypeDTO;

@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DefaultDeviceSettingCustomDTO extends AbstractDTO {

    @NonNull
    @EqualsAndHashCode.Include
    private String code;

    @NonNull
    private DeviceTypeDTO deviceType;

    @NonNull
    @EqualsAndHashCode.Include
    private String nameRu;

    @NonNull
    private String nameEn;

    @NonNull
    private String descriptionRu;

    @NonNull
    private String descriptionEn;

    @NonNull
    @EqualsAndHashCode.Include
    private TypeDTO type;

    /**
     * Kept out of toString so each value is not printed. It starts as an empty list when the
     * no-argument constructor is used.
     */
    @ToString.Exclude
    private List<DefaultDeviceSettingValueDTO> deviceSettingValues = new ArrayList<>();

    /**
     * deviceSettingValues has no null check, so passing null replaces the empty default list with
     * null.
     */
    public DefaultDeviceSettingCustomDTO(@NonNull String code, @NonNull DeviceTypeDTO deviceType, @NonNull String nameRu,
                                         @NonNull String nameEn, @NonNull String descriptionRu, @NonNull String descriptionEn,
                                         @NonNull  TypeDTO type, List<DefaultDeviceSettingValueDTO> deviceSettingValues) {
        this.code = code;
        this.deviceType = deviceType;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.descriptionRu = descriptionRu;
        this.descriptionEn = descriptionEn;
        this.type = type;
        this.deviceSettingValues = deviceSettingValues;
    }
}
