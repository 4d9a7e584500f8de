/*
 * Describes a device: its localized names, an active flag, a required device type, and an optional
 * department and workplace. Lombok checks the @NonNull constructor parameters and setters and
 * throws NullPointerException on null.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(exclude = {"id", "active", "version","department","deviceType", "workplace"}, callSuper = false)
public class DeviceDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;
    @NonNull
    private Boolean active;
    private DepartmentDTO department;
    @NonNull
    private DeviceTypeDTO deviceType;
    private WorkplaceDTO workplace;

    // This short form leaves nameEn, nameCustomLanguage, department and workplace null. It
    // requires nameRu, which the full constructor does not.
    public DeviceDTO(@NonNull String nameRu, @NonNull Boolean active, @NonNull DeviceTypeDTO deviceType) {
        super();
        this.nameRu = nameRu;
        this.active = active;
        this.deviceType = deviceType;
    }

    public DeviceDTO(String nameRu, String nameEn, String nameCustomLanguage, @NonNull Boolean active, DepartmentDTO department,
            @NonNull DeviceTypeDTO deviceType, WorkplaceDTO workplace) {
        super();
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage = nameCustomLanguage;
        this.active = active;
        this.department = department;
        this.deviceType = deviceType;
        this.workplace = workplace;
    }

}
