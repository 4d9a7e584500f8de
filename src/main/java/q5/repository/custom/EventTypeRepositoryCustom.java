/*
 * Declares fifty-two no-argument lookups, each returning one fixed EventType, with the numbers one
 * to fifty-two in the names running without a gap. The methods are grouped in this order: system
 * login and user edits, client handling, device records and link state, time limits with pauses
 * and zones, interface languages, configuration packages, and registrations. A new event type
 * needs the next free number so the sequence stays unbroken.
 */
package q5.repository.custom;

import q5.domain.EventType;

public interface EventTypeRepositoryCustom {

    EventType find1LoginToSystem();

    EventType find2LogoutFromSystem();

    EventType find3UserLoginFailed();

    EventType find4InsertUser();

    EventType find5EditUser();

    EventType find6DeleteUser();

    EventType find7ChangeWorkMode();

    /**
     * From here through find23 the lookups concern clients: identification, registration, calls,
     * moves, reinsertion and deletion.
     */
    EventType find8ClientIdentified();

    EventType find9RegisterClient();

    EventType find10CallNextClient();

    EventType find11FinishClientService();

    EventType find12CameClient();

    EventType find13NotCameClient();

    EventType find14RegisterClientWithSpRegistration();

    EventType find15MoveClientToOtherDevice();

    EventType find16MoveClientToOtherService();

    EventType find17StartPostprocessing();

    EventType find18FinishPostprocessing();

    EventType find19ReinsertClientForTime();

    EventType find20ReturnClientToOrder();

    EventType find21DeleteClient();

    EventType find22ReinsertDeleteClient();

    EventType find23MoveClientToOtherDeviceByAdmin();

    /**
     * find24 to find29 cover device records, link errors and restores, and device state changes.
     */
    EventType find24InsertDevice();

    EventType find25EditDevice();

    EventType find26DeleteDevice();

    EventType find27ErrorLinkWithDevice();

    EventType find28RestoreLinkWithDevice();

    EventType find29ChangeDeviceState();

    /**
     * find30 to find43 cover time limits, pauses, breaks, dinner, zones, and conditions at a
     * device.
     */
    EventType find30MaxAverageWaitingTime();

    EventType find31StartPause();

    EventType find32FinishPause();

    EventType find33MaxClientServiceTime();

    EventType find34RedZone();

    EventType find35GreenZone();

    EventType find36StartDinner();

    EventType find37EndDinner();

    EventType find38ClientInQueueForClosedDevice();

    EventType find39MaxPostProssessingTime();

    EventType find40MaxLunchBreakTime();

    EventType find41MaxBreakTime();

    EventType find42MaxWaitingTimeAtDevice();

    EventType find43OperatorCannotServiceAtDevice();

    EventType find44OperatorInterfaceLanguage();

    EventType find45VisitorInterfaceLanguage();

    /**
     * find46 to find52 cover configuration packages and registrations, each with add, edit, delete
     * and, for packages, usage.
     */
    EventType find46AddConfigurationPackage();

    EventType find47EditConfigurationPackage();

    EventType find48DeleteConfigurationPackage();

    EventType find49ConfigurationPackageUsage();

    EventType find50AddRegistration();

    EventType find51EditRegistration();

    EventType find52DeleteRegistration();

}
