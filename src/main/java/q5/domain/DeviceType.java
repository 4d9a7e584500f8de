/*
 * Holds a device type as a JPA entity that devices and settings point to, identified by a unique
 * Russian name with a required English name.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Table(uniqueConstraints=
@UniqueConstraint(columnNames={"nameRu"}))
@Entity
@NoArgsConstructor
@Data @EqualsAndHashCode(callSuper = false, of = "nameRu") @ToString(callSuper = true)
@Getter @Setter
public class DeviceType extends AbstractEntity {
	
	@NonNull
	@Column(nullable = false)
	private String nameRu;
	
	@NonNull
	@Column(nullable = false)
	private String nameEn;
	
	// Unlike the other two names, this one may be left null.
	@Getter
	@Setter
	private String nameCustomLanguage;
}
