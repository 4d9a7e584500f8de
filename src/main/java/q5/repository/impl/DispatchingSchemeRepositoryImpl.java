/*
 * Resolves the green, yellow and red dispatching schemes, each by passing its id constant to
 * findById and unwrapping the Optional with get(). A missing row raises NoSuchElementException
 * instead of yielding null. Nothing is cached, so each call goes back to the repository.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.DispatchingScheme;
import q5.repository.DispatchingSchemeRepository;
import q5.repository.custom.DispatchingSchemeRepositoryCustom;

@RequiredArgsConstructor
public class DispatchingSchemeRepositoryImpl implements DispatchingSchemeRepositoryCustom {

    @Lazy
    private final DispatchingSchemeRepository dispatchingSchemeRepository;

    @Override
    public DispatchingScheme find1Green() {
        return dispatchingSchemeRepository.findById(Constants.DISPATCHING_SCHEME_1_GREEN_ID).get();
    }

    @Override
    public DispatchingScheme find2Yellow() {
        return dispatchingSchemeRepository.findById(Constants.DISPATCHING_SCHEME_2_YELLOW_ID).get();
    }

    @Override
    public DispatchingScheme find3Red() {
        return dispatchingSchemeRepository.findById(Constants.DISPATCHING_SCHEME_3_RED_ID).get();
    }

}
