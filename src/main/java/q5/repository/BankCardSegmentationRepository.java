/*
 * Spring Data repository for BankCardSegmentation entities, offering derived finders by client
 * segment and by handbooks kit plus a JPQL range lookup within a kit.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.BankCardSegmentation;

public interface BankCardSegmentationRepository extends GenericRepository<BankCardSegmentation> {

    Optional<BankCardSegmentation> findByClientSegmentId(@NonNull Long clientSegmentId);

    List<BankCardSegmentation> findByHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Matches a stored range that contains the whole given range, bounds inclusive: stored 1000 to
     * 1999 matches 1200 to 1300 but not 900 to 1300. Several matches cannot fit an Optional, so
     * Spring Data raises an error.
     */
    @Query("SELECT b FROM BankCardSegmentation b WHERE b.handbooksKit.id = :handbooksKitId AND :startNumber>= b.startNumber AND :endNumber<=b.endNumber")
    Optional<BankCardSegmentation> findByHandbooksKitIdAndRangeNumber(@NonNull Long handbooksKitId, @NonNull Long startNumber, @NonNull Long endNumber);
}
