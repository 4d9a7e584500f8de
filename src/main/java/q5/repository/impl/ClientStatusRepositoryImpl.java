/*
 * Resolves the nine client statuses, each by passing one id constant to the injected repository's
 * findById and unwrapping the result with get(). The class holds no state beyond the repository
 * reference, so each call makes its own lookup. A missing row shows up as NoSuchElementException
 * instead of null.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.ClientStatus;
import q5.repository.ClientStatusRepository;
import q5.repository.custom.ClientStatusRepositoryCustom;

@RequiredArgsConstructor
public class ClientStatusRepositoryImpl implements ClientStatusRepositoryCustom {

    @Lazy
    private final ClientStatusRepository clientStatusRepository;

    @Override
    public ClientStatus find1InQueue() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_1_IN_QUEUE_ID).get();
    }

    @Override
    public ClientStatus find2Called() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_2_CALLED).get();
    }

    @Override
    public ClientStatus find3BeingServed() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_3_BEING_SERVED_ID).get();
    }

    @Override
    public ClientStatus find4Postponed() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_4_POSTPONED_ID).get();
    }

    @Override
    public ClientStatus find5Reset() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_5_RESET_ID).get();
    }

    @Override
    public ClientStatus find6ServedUnderADifferentOperation() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_6_SERVED_UNDER_A_DIFFERENT_OPERATION_ID).get();
    }

    @Override
    public ClientStatus find7Preregistration() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_7_PREREGISTRATION_ID).get();
    }

    @Override
    public ClientStatus find8Rsp() {
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_8_RSP_ID).get();
    }

    @Override
    public ClientStatus find9Served() {
        // find9Served ends the one-to-nine sequence; adding a status means a new constant, a new
        // interface method and a matching method here.
        return clientStatusRepository.findById(Constants.CLIENT_STATUS_9_SERVED_ID).get();
    }

}
