/*
 * Holds a card number range, from startNumber to endNumber, tied to a client segment and a
 * handbooks kit, with both range bounds written to JSON as strings. The second constructor copies
 * the bounds of an existing range while substituting a new kit and segment.
 */
package q5.dto;

import static com.fasterxml.jackson.annotation.JsonFormat.Shape.STRING;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality uses only startNumber and handbooksKit, so ranges 100–199 and 100–299 under the same
 * kit compare equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"startNumber", "handbooksKit"})
@NoArgsConstructor
@ToString(callSuper = true)
public class BankCardSegmentationDTO extends AbstractDTO {
    @NonNull
    @JsonFormat(shape = STRING)
    private Long startNumber;

    private HandbooksKitDTO handbooksKit;

    @NonNull
    @JsonFormat(shape = STRING)
    private Long endNumber;

    private ClientSegmentDTO clientSegment;

    public BankCardSegmentationDTO(@NonNull final Long startNumber,
                                   @NonNull final Long endNumber,
                                   @NonNull final ClientSegmentDTO clientSegment,
                                   @NonNull final HandbooksKitDTO handbooksKit) {
        this.startNumber = startNumber;
        this.endNumber = endNumber;
        this.clientSegment = clientSegment;
        this.handbooksKit = handbooksKit;
    }

    // The source's own kit and segment are discarded; only its bounds carry over.
    public BankCardSegmentationDTO(@NonNull final BankCardSegmentationDTO bankCardSegmentation,
                                   @NonNull final HandbooksKitDTO handbooksKit,
                                   @NonNull final ClientSegmentDTO clientSegment) {
        this.startNumber = bankCardSegmentation.startNumber;
        this.endNumber = bankCardSegmentation.endNumber;
        this.clientSegment = clientSegment;
        this.handbooksKit = handbooksKit;
    }
}
