/*
 * Declares ten no-argument lookups, each returning one fixed OperatorStatus, numbered one to ten
 * without a gap from unauthorised through the two Rsp states.
 */
package q5.repository.custom;

import q5.domain.OperatorStatus;

public interface OperatorStatusRepositoryCustom {

    OperatorStatus find1Unauthorised();

    OperatorStatus find2ReadyButNoClients();

    OperatorStatus find3LoafingAround();

    OperatorStatus find4WaitingForTheCalledClient();

    OperatorStatus find5Busy();

    OperatorStatus find6Pause();

    OperatorStatus find7PostProcessing();

    OperatorStatus find8Break();

    OperatorStatus find9RspBusy();

    OperatorStatus find10RspFree();

}
