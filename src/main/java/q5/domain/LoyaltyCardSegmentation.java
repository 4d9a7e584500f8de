/*
 * Entity assigning the card numbers from startNumber to endNumber to a client segment within one
 * handbooks kit; each start number may appear once per kit. The copy constructor reproduces a
 * range in another kit.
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
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality follows the unique key of start number and kit, so two rows with equal starts in one
 * kit compare equal whatever their end numbers.
 */
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"startNumber", "HANDBOOKS_KIT_ID"})})
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, of = {"startNumber", "handbooksKit"})
@ToString(callSuper = true, exclude = "clientSegment")
public class LoyaltyCardSegmentation extends AbstractEntity {

    @Column(nullable = false)
    @NonNull
    private Long startNumber;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private HandbooksKit handbooksKit;

    @Column(nullable = false)
    @NonNull
    private Long endNumber;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private ClientSegment clientSegment;

    public LoyaltyCardSegmentation(@NonNull LoyaltyCardSegmentation loyaltyCardSegmentation,
                                   @NonNull HandbooksKit handbooksKit) {
        this.startNumber = loyaltyCardSegmentation.startNumber;
        this.endNumber = loyaltyCardSegmentation.endNumber;
        // The copy points at the same segment object as the source rather than at a duplicate.
        this.clientSegment = loyaltyCardSegmentation.clientSegment;

        this.handbooksKit = handbooksKit;
    }
}
