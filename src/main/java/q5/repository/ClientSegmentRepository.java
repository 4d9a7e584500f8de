/*
 * Repository for ClientSegment entities with custom methods, derived lookups by handbooks kit, and
 * JPQL queries that resolve a segment from a bank or loyalty card number.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.ClientSegment;
import q5.repository.custom.ClientSegmentRepositoryCustom;

public interface ClientSegmentRepository extends GenericRepository<ClientSegment>, ClientSegmentRepositoryCustom {

    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    Integer countByHandbooksKitId(@NonNull Long handbooksKitId);

    List<ClientSegment> findByHandbooksKitId(@NonNull Long handbooksKitId);

    List<ClientSegment> findByHandbooksKitIdAndEditable(@NonNull Long handbooksKitId, @NonNull Boolean editable);

    /**
     * Optional result: empty when the kit has no non-editable segment, and an error when it has
     * several.
     */
    Optional<ClientSegment> findByHandbooksKitIdAndEditableFalse(@NonNull Long handbooksKitId);

    /**
     * Resolves the segment through the kit's BankCardSegmentation rows, with an inclusive range
     * test: card 1500 matches 1000 to 1999. Overlapping ranges that yield several segments make
     * Spring Data raise an error for the Optional.
     */
    @Query("SELECT b.clientSegment FROM BankCardSegmentation b WHERE b.handbooksKit.id = :handbooksKitId AND :cardNumber>= b.startNumber AND :cardNumber<=b.endNumber")
    Optional<ClientSegment> findByHandbooksKitIdAndBankCardNumber(@NonNull Long handbooksKitId, @NonNull Long cardNumber);

    /**
     * Optional result: empty when the kit has no segment with byDefault true.
     */
    Optional<ClientSegment> findByHandbooksKitIdAndByDefaultTrue(@NonNull Long handbooksKitId);

    /**
     * Same inclusive range lookup, run against the kit's LoyaltyCardSegmentation rows.
     */
    @Query("SELECT l.clientSegment FROM LoyaltyCardSegmentation l WHERE l.handbooksKit.id = :handbooksKitId AND :cardNumber>= l.startNumber AND :cardNumber<=l.endNumber")
    Optional<ClientSegment> findByHandbooksKitIdAndLoyaltyCardNumber(@NonNull Long handbooksKitId, @NonNull Long cardNumber);
}
