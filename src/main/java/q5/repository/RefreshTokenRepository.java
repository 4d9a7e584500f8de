/*
 * Reads and writes RefreshToken entities, found by id, token value, user, or user and project.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

import q5.auth.exchange.request.ProjectName;
import q5.domain.RefreshToken;

/**
 * Интерфейс для работы с RefreshToken
 */
public interface RefreshTokenRepository extends GenericRepository<RefreshToken> {

    /**
     * Redeclares the inherited findById only to annotate the parameter; the query stays the
     * standard one.
     */
    @Override
    Optional<RefreshToken> findById(@NotNull Long tokenId);

    Optional<RefreshToken> findByToken(@NonNull String tokenValue);

    List<RefreshToken> findByUserId(@NonNull Long userId);

    /**
     * Throws if the user has more than one token for the project.
     */
    Optional<RefreshToken> findByUserIdAndProjectName(@NonNull Long userId, @NonNull ProjectName projectName);

}
