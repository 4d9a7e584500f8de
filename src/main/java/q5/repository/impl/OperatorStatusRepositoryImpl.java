/*
 * Returns fixed OperatorStatus rows, one per method, by handing an id constant to the Spring Data
 * repository's findById and calling get() on the Optional. No state is kept besides the
 * repository, so each call is a fresh lookup in any order. A status whose row is absent throws
 * NoSuchElementException rather than yielding null. The number in each method name matches its
 * constant; for example, find6Pause reads OPERATOR_STATUS_6_PAUSE_ID.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.OperatorStatus;
import q5.repository.OperatorStatusRepository;
import q5.repository.custom.OperatorStatusRepositoryCustom;

@RequiredArgsConstructor
public class OperatorStatusRepositoryImpl implements OperatorStatusRepositoryCustom {

    @Lazy
    private final OperatorStatusRepository operatorStatusRepository;

    @Override
    public OperatorStatus find10RspFree() {
        // Number 10 comes first here and 1 to 9 follow. Order has no effect, because the methods
        // share nothing but the repository field.
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_10_RSP_FREE_ID).get();
    }

    @Override
    public OperatorStatus find1Unauthorised() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID).get();
    }

    @Override
    public OperatorStatus find2ReadyButNoClients() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID).get();
    }

    @Override
    public OperatorStatus find3LoafingAround() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_3_LOAFING_AROUND_ID).get();
    }

    @Override
    public OperatorStatus find4WaitingForTheCalledClient() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_4_WAITING_FOR_THE_CALLED_CLIENT_ID).get();
    }

    @Override
    public OperatorStatus find5Busy() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_5_BUSY_ID).get();
    }

    @Override
    public OperatorStatus find6Pause() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_6_PAUSE_ID).get();
    }

    @Override
    public OperatorStatus find7PostProcessing() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_7_POST_PROCESSING_ID).get();
    }

    @Override
    public OperatorStatus find8Break() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_8_BREAK_ID).get();
    }

    @Override
    public OperatorStatus find9RspBusy() {
        return operatorStatusRepository.findById(Constants.OPERATOR_STATUS_9_RSP_BUSY_ID).get();
    }

}
