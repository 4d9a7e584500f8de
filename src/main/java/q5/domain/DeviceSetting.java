/*
 * Describes one configurable setting of a device type as a JPA entity, with names and long
 * descriptions in two languages, a symbolic code and a required value type.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * The database key pairs nameRu with the device type column, matching the equality fields, so one
 * type cannot hold two settings with the same Russian name.
 */
@Table(uniqueConstraints=
@UniqueConstraint(columnNames={"nameRu", "DEVICE_TYPE_ID"}))
@Entity
@NoArgsConstructor
@Data @EqualsAndHashCode(callSuper = false, of = {"nameRu", "deviceType"}) @ToString(callSuper = true, exclude = {"deviceType", "type"})
@Getter @Setter
public class DeviceSetting extends AbstractEntity {
	
	@NonNull
	@Column(nullable = false)
	private String nameRu;

	@NonNull 
	@ManyToOne(fetch=FetchType.LAZY, optional=false)
	private DeviceType deviceType;
	
	@NonNull
	@Column(nullable = false)
	private String nameEn;
	
    // Descriptions may run to 2047 characters, beyond the default column length of 255.
    @NonNull
    @Column(nullable = false, length=2047)
    private String descriptionRu;

    @NonNull
    @Column(nullable = false, length=2047)
    private String descriptionEn;
	
    /*
     * Символьный код настройки
     */
    @NonNull
	@Column(nullable = false)
	private String code;

    @NonNull
	@ManyToOne(fetch=FetchType.LAZY, optional=false)
	private Type type;
}
