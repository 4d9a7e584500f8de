/*
 * Maps a device row as a JPA entity whose accessors come from Lombok; it links lazily to a
 * required device type and to an optional department and workplace.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality uses only the three names, so two devices with equal names match whatever their ids;
 * toString skips the lazy links so printing a device does not load them.
 */
@Entity
@NoArgsConstructor
@Data @EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"}) @ToString(callSuper = true, exclude = {"department", "deviceType", "workplace"})
@Getter @Setter
public class Device extends AbstractEntity {
	
	@Setter @Getter
	private String nameRu;
	
	@Getter
	@Setter
	private String nameEn;
	
	@Getter
	@Setter
	private String nameCustomLanguage;
	
	//Является ли устройтво активным (down/up)
	@Getter
    @NonNull
	@Column(nullable = false)
	private Boolean active;
	
	//Отдел, к которому относится устройство, может быть пусто
	@Getter
	@Setter
	@ManyToOne(fetch=FetchType.LAZY)
	private Department department;
	
	@Getter
    @NonNull
	@ManyToOne(fetch=FetchType.LAZY, optional=false)
	private DeviceType deviceType;
	
	@Getter
	@Setter
	@ManyToOne(fetch=FetchType.LAZY)
	private Workplace workplace;
}
