package q5.domain;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of every entity: the one identifier of the model. Ids come from one shared sequence that
 * starts past the reference rows seeded with fixed ids.
 */
@MappedSuperclass
@Getter
@Setter
@ToString
public abstract class AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "q5_sequence")
    @SequenceGenerator(name = "q5_sequence", sequenceName = "q5_sequence", initialValue = 10000, allocationSize = 1)
    private Long id;
}
