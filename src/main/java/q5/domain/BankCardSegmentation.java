/*
 * Persistent rule mapping a numeric range, from startNumber to endNumber, to a client segment
 * within one handbooks kit. The unique constraint allows one row per start number per kit, and
 * equality uses that same pair. Both associations are required and load lazily. toString leaves
 * out clientSegment, so printing never touches that association.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"startNumber", "HANDBOOKS_KIT_ID"})})
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = {"startNumber", "handbooksKit"}, callSuper = false)
@ToString(callSuper = true, exclude = "clientSegment")
public class BankCardSegmentation extends AbstractEntity {

    @Column(nullable = false)
    private @NonNull Long startNumber;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private @NonNull HandbooksKit handbooksKit;

    @Column(nullable = false)
    private @NonNull Long endNumber;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private @NonNull ClientSegment clientSegment;


    // Copy constructor that takes the range and the segment reference from the source but binds
    // the copy to the given kit. The copy can share a start number with the source yet still pass
    // the per-kit unique constraint when the kit differs. A null argument throws
    // NullPointerException.
    public BankCardSegmentation (@NonNull final BankCardSegmentation bankCardSegmentation, @NonNull final HandbooksKit handbooksKit) {
        this.startNumber = bankCardSegmentation.startNumber;
        this.endNumber = bankCardSegmentation.endNumber;
        this.clientSegment = bankCardSegmentation.clientSegment;
        this.handbooksKit = handbooksKit;
    }
}
