/*
 * Stores a dispatching scheme as a JPA entity with required Russian and English names.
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

/**
 * The unique nameRu column is also the sole equality field, so schemes compare by that name alone
 * and ignore ids.
 */
@Table(uniqueConstraints=
@UniqueConstraint(columnNames={"nameRu"}))
@Entity
@NoArgsConstructor
@Data @EqualsAndHashCode(callSuper = false, of = "nameRu") @ToString(callSuper = true)
@Getter @Setter
public class DispatchingScheme extends AbstractEntity {

	@NonNull
	@Column(nullable = false)
	private String nameRu;
	
	@NonNull
	@Column(nullable = false)
	private String nameEn;
	
	

}
