/*
 * Holds a loyalty card number range for a client segment within a handbook kit. Equality uses only
 * the start number and the kit, so ranges that share a start are equal whatever their end or
 * segment. The copy constructor keeps a range's bounds but attaches a new kit and segment.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@NoArgsConstructor
public class LoyaltyCardSegmentationDTO extends AbstractDTO {

    @NonNull
    private Long startNumber;
    private HandbooksKitDTO handbooksKit;
    /**
     * Excluded from equality: ranges 1000–1999 and 1000–2999 with the same kit are equal and hash
     * alike.
     */
    @NonNull
    @EqualsAndHashCode.Exclude
    private Long endNumber;
    /**
     * Excluded from equality.
     */
    @EqualsAndHashCode.Exclude
    private ClientSegmentDTO clientSegment;

    public LoyaltyCardSegmentationDTO(@NonNull Long startNumber, @NonNull Long endNumber, @NonNull ClientSegmentDTO clientSegment, @NonNull HandbooksKitDTO handbooksKit) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        this.clientSegment = clientSegment;
        this.handbooksKit = handbooksKit;
    }

    /**
     * Copies only the start and end numbers from the source, taking the kit and segment from the
     * arguments. All three arguments must be non-null.
     */
    public LoyaltyCardSegmentationDTO(@NonNull LoyaltyCardSegmentationDTO loyaltyCardSegmentation, @NonNull HandbooksKitDTO handbooksKit, @NonNull ClientSegmentDTO clientSegment) {
        this.startNumber = loyaltyCardSegmentation.startNumber;
        this.endNumber = loyaltyCardSegmentation.endNumber;
        this.clientSegment = clientSegment;
        this.handbooksKit = handbooksKit;
    }

    public @NonNull Long getStartNumber() {
        return startNumber;
    }

    public HandbooksKitDTO getHandbooksKit() {
        return handbooksKit;
    }

    public @NonNull Long getEndNumber() {
        return endNumber;
    }

    public ClientSegmentDTO getClientSegment() {
        return clientSegment;
    }

    public void setStartNumber(@NonNull final Long startNumber) {
        this.startNumber = startNumber;
    }

    /**
     * Accepts null, although both constructors require a kit.
     */
    public void setHandbooksKit(final HandbooksKitDTO handbooksKit) {
        this.handbooksKit = handbooksKit;
    }

    public void setEndNumber(@NonNull final Long endNumber) {
        this.endNumber = endNumber;
    }

    /**
     * Accepts null, although both constructors require a segment.
     */
    public void setClientSegment(final ClientSegmentDTO clientSegment) {
        this.clientSegment = clientSegment;
    }

}
