/*
 * Reads and writes LoyaltyCardSegmentation entities, which are card-number ranges within a
 * handbooks kit linked to client segments.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.LoyaltyCardSegmentation;

/**
 * Интерфейс для работы с LoyaltyCardSegmentation
 */
public interface LoyaltyCardSegmentationRepository extends GenericRepository<LoyaltyCardSegmentation> {

    /**
     * Returns an empty Optional when the segment has no range, and throws if it has several.
     */
    Optional<LoyaltyCardSegmentation> findByClientSegmentId(@NonNull Long clientSegmentId);

    List<LoyaltyCardSegmentation> findByHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Matches a segment whose range contains the whole given range. For example, a segment of
     * 100–199 matches 120–150 but not 90–150. A range that spans two segments matches none of
     * them.
     */
    @Query(value =
               "SELECT l " +
               "FROM LoyaltyCardSegmentation l " +
               "WHERE l.handbooksKit.id = :handbooksKitId " +
               "AND :startNumber>= l.startNumber " +
               "AND :endNumber<=l.endNumber")
    Optional<LoyaltyCardSegmentation> findByHandbooksKitIdAndRangeNumber(@NonNull Long handbooksKitId,
                                                                         @NonNull Long startNumber,
                                                                         @NonNull Long endNumber);

}
