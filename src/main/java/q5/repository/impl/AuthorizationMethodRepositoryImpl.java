/*
 * Resolves each of the four authorization methods by calling findById on the injected repository
 * with its id constant and unwrapping the Optional. No result is kept between calls, so every call
 * goes back to the repository.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.AuthorizationMethod;
import q5.repository.AuthorizationMethodRepository;
import q5.repository.custom.AuthorizationMethodRepositoryCustom;

@RequiredArgsConstructor
public class AuthorizationMethodRepositoryImpl implements AuthorizationMethodRepositoryCustom {

    @Lazy
    private final AuthorizationMethodRepository authorizationMethodRepository;

    @Override
    public AuthorizationMethod find1NotIdentified() {
        // If no row has this id, get() throws NoSuchElementException instead of returning null,
        // and the same holds for the other three methods.
        return authorizationMethodRepository.findById(Constants.AUTHORIZATION_METHOD_1_NOT_IDENTIFIED_ID).get();
    }

    @Override
    public AuthorizationMethod find2BankCard() {
        return authorizationMethodRepository.findById(Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID).get();
    }

    @Override
    public AuthorizationMethod find3LoyaltyCard() {
        return authorizationMethodRepository.findById(Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID).get();
    }

    @Override
    public AuthorizationMethod find4PreRegistrationCode() {
        return authorizationMethodRepository.findById(Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE).get();
    }

}
