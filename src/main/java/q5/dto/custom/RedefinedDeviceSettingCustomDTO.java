/*
 * Holds a device setting: code, device type, nameRu/nameEn and descriptionRu/descriptionEn pairs,
 * a type and its setting values. Equality and hashCode use only code, nameRu and type, since the
 * other fields are excluded and callSuper is false. toString omits the value list.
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
import q5.dto.DeviceTypeDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.TypeDTO;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class RedefinedDeviceSettingCustomDTO extends AbstractDTO {
    @NonNull
    private String code;
    @NonNull
    @EqualsAndHashCode.Exclude
    private DeviceTypeDTO deviceType;
    @NonNull
    private String nameRu;
    @NonNull
    @EqualsAndHashCode.Exclude
    private String nameEn;
    @NonNull
    @EqualsAndHashCode.Exclude
    private String descriptionRu;
    @NonNull
    @EqualsAndHashCode.Exclude
    private String descriptionEn;
    @NonNull
    private TypeDTO type;
    /**
     * Starts as an empty ArrayList only with the no-args constructor. The full constructor stores
     * the given list as passed, and that parameter is unchecked, so the list may be null.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private List<RedefinedDeviceSettingValueDTO> deviceSettingValues = new ArrayList<>();

    /**
     * Lombok's checks throw NullPointerException for any null argument except the last, before any
     * field is assigned.
     */
    public RedefinedDeviceSettingCustomDTO(@NonNull String code, @NonNull DeviceTypeDTO deviceType,
                                           @NonNull String nameRu, @NonNull String nameEn, @NonNull String descriptionRu,
                                           @NonNull String descriptionEn, @NonNull TypeDTO type,
                                           List<RedefinedDeviceSettingValueDTO> deviceSettingValues) {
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
