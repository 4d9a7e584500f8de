/*
 * JPA entity for a client segment that belongs to a handbooks kit, with names in three languages
 * and default and editable flags. The copy constructor clones a segment into another kit. Before
 * removal, each linked client detaches through Client.removeClientSegment, which throws if that
 * client is not served and so blocks the delete.
 */
package q5.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@EqualsAndHashCode(of = { "nameRu", "nameEn", "nameCustomLanguage", "handbooksKit" })
@ToString(callSuper = true, exclude = { "handbooksKit", "clients" })
@NoArgsConstructor
public class ClientSegment extends AbstractEntity{
	private String nameRu;
	private String nameEn;
	private String nameCustomLanguage;
	
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@NonNull
	private HandbooksKit handbooksKit;
	
	@Column(nullable = false)
	@NonNull
	private Boolean byDefault;
	
	@NonNull
	private Boolean editable = true;
	
	@OneToMany(mappedBy = "clientSegment")
	private Set<Client> clients = new HashSet<>();
	
	// Copies the names and flags but not the clients set, so the copy starts with no clients.
	public ClientSegment(@NonNull ClientSegment clientSegment, @NonNull HandbooksKit handbooksKit) {
		nameRu = clientSegment.nameRu;
		nameEn = clientSegment.nameEn;
		nameCustomLanguage = clientSegment.nameCustomLanguage;
		byDefault = clientSegment.byDefault;
		this.handbooksKit = handbooksKit;
		editable = clientSegment.editable;
	}
	
	@PreRemove
	private void preRemove() {
		getClients().forEach(c -> c.removeClientSegment());
	}
}
