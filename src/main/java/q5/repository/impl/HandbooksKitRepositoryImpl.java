/*
 * Fetches the one fixed HandbooksKit row by passing Constants.HANDBOOKS_KIT_1_CURRENT_ID to the
 * Spring Data repository's findById. get() throws NoSuchElementException if that row is absent.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.HandbooksKit;
import q5.repository.HandbooksKitRepository;
import q5.repository.custom.HandbooksKitRepositoryCustom;

@RequiredArgsConstructor
public class HandbooksKitRepositoryImpl implements HandbooksKitRepositoryCustom {

    @Lazy
    private final HandbooksKitRepository handbooksKitRepository;

    @Override
    public HandbooksKit findDefault() {
        // Named findDefault, though the constant it reads is labelled CURRENT; the id in the
        // constant decides which row comes back.
        return handbooksKitRepository.findById(Constants.HANDBOOKS_KIT_1_CURRENT_ID).get();
    }

}
