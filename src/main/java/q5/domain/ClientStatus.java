/*
 * JPA entity for a client status with required Russian and English names and descriptions and a
 * remote service point flag.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "nameRu")
@ToString(callSuper = true)
public class ClientStatus extends AbstractEntity{
	/**
	 * Equality and hash code rest on this field alone, so two statuses with the same Russian name
	 * are equal.
	 */
	@Column(nullable = false)
	@NonNull
	private String nameRu;
	
	@Column(nullable = false)
	@NonNull
	private String nameEn;
	
	@Column(nullable = false)
	@NonNull
	private String descriptionRu;
	
	@Column(nullable = false)
	@NonNull
	private String descriptionEn;
	
	@Column(nullable = false)
	@NonNull
	private Boolean remoteServicePoint;
}
