/*
 * Gives named shortcuts for fetching fixed EventType rows. Each method passes one id constant from
 * Constants to the Spring Data repository's findById and unwraps the Optional with get(). The
 * class keeps no state besides the injected repository, so every call does a fresh lookup and the
 * calls may come in any order. The rows must already exist in the database: a missing id makes the
 * call throw NoSuchElementException instead of returning null. The number in each method name
 * matches the number in the constant it reads; for example, find21DeleteClient reads
 * EVENT_21_DELETE_CLIENT_ID.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.EventType;
import q5.repository.EventTypeRepository;
import q5.repository.custom.EventTypeRepositoryCustom;

/**
 * Lombok generates a constructor that takes the single final field, so the repository arrives
 * through constructor injection and cannot be reassigned afterwards.
 */
@RequiredArgsConstructor
public class EventTypeRepositoryImpl implements EventTypeRepositoryCustom {

    /**
     * This is the only collaborator, and every method below delegates to its findById. Because
     * each override repeats the lookup, nothing is cached in this class between calls.
     */
    @Lazy
    private final EventTypeRepository eventTypeRepository;

    @Override
    public EventType find8ClientIdentified() {
        // get() throws NoSuchElementException when no EventType has this id, so callers never
        // receive null and need no null check. The row must be present before the first call.
        return eventTypeRepository.findById(Constants.EVENT_8_CLIENT_IDENTIFIED_ID).get();
    }

    @Override
    public EventType find9RegisterClient() {
        return eventTypeRepository.findById(Constants.EVENT_9_REGISTER_CLIENT_ID).get();
    }

    @Override
    public EventType find10CallNextClient() {
        // Same one-line form as the other methods: one findById per call, keyed by number 10.
        // Swapping in the wrong constant would silently return another event type, so the number
        // in the name is the check to make.
        return eventTypeRepository.findById(Constants.EVENT_10_CALL_NEXT_CLIENT_ID).get();
    }

    @Override
    public EventType find11FinishClientService() {
        return eventTypeRepository.findById(Constants.EVENT_11_FINISH_CLIENT_SERVICE_ID).get();
    }

    @Override
    public EventType find12CameClient() {
        return eventTypeRepository.findById(Constants.EVENT_12_CAME_CLIENT_ID).get();
    }

    @Override
    public EventType find13NotCameClient() {
        return eventTypeRepository.findById(Constants.EVENT_13_NOT_CAME_CLIENT_ID).get();
    }

    @Override
    public EventType find14RegisterClientWithSpRegistration() {
        // The method name says RegisterClientWithSpRegistration while the constant says
        // REGISTERED_CLIENT_WITH_SP_REGISTRATION. Both carry 14, and that number is what ties them
        // together.
        return eventTypeRepository.findById(Constants.EVENT_14_REGISTERED_CLIENT_WITH_SP_REGISTRATION_ID).get();
    }

    @Override
    public EventType find15MoveClientToOtherDevice() {
        return eventTypeRepository.findById(Constants.EVENT_15_MOVE_CLIENT_TO_OTHER_DEVICE_ID).get();
    }

    @Override
    public EventType find1LoginToSystem() {
        // Event 1 sits between 15 and 16 here, just as 2, 3 and 4 sit after 25, 33 and 38.
        // Placement has no effect, because each method stands alone and shares only the repository
        // field.
        return eventTypeRepository.findById(Constants.EVENT_1_LOGIN_TO_SYSTEM_ID).get();
    }

    @Override
    public EventType find16MoveClientToOtherService() {
        return eventTypeRepository.findById(Constants.EVENT_16_MOVE_CLIENT_TO_OTHER_SERVICE_ID).get();
    }

    @Override
    public EventType find17StartPostprocessing() {
        // The constant carries USER_ in its name though the method name does not; the numbers, 17
        // and 17, still match.
        return eventTypeRepository.findById(Constants.EVENT_17_USER_START_POSTPROCESSING_ID).get();
    }

    @Override
    public EventType find18FinishPostprocessing() {
        return eventTypeRepository.findById(Constants.EVENT_18_USER_FINISH_POSTPROCESSING_ID).get();
    }

    @Override
    public EventType find19ReinsertClientForTime() {
        return eventTypeRepository.findById(Constants.EVENT_19_REINSERT_CLIENT_FOR_TIME_ID).get();
    }

    @Override
    public EventType find20ReturnClientToOrder() {
        return eventTypeRepository.findById(Constants.EVENT_20_RETURN_CLIENT_TO_ORDER_ID).get();
    }

    @Override
    public EventType find21DeleteClient() {
        // Returns the type stored under number 21. As with every method here, an absent row
        // surfaces as an exception at this call, not later when the result is used.
        return eventTypeRepository.findById(Constants.EVENT_21_DELETE_CLIENT_ID).get();
    }

    @Override
    public EventType find22ReinsertDeleteClient() {
        return eventTypeRepository.findById(Constants.EVENT_22_REINSERT_DELETE_CLIENT_ID).get();
    }

    @Override
    public EventType find23MoveClientToOtherDeviceByAdmin() {
        return eventTypeRepository.findById(Constants.EVENT_23_MOVE_CLIENT_TO_OTHER_DEVICE_BY_ADMIN_ID).get();
    }

    @Override
    public EventType find24InsertDevice() {
        return eventTypeRepository.findById(Constants.EVENT_24_INSERT_DEVICE_ID).get();
    }

    @Override
    public EventType find25EditDevice() {
        return eventTypeRepository.findById(Constants.EVENT_25_EDIT_DEVICE_ID).get();
    }

    @Override
    public EventType find2LogoutFromSystem() {
        // Number 2, placed after 25. It reads the logout constant and, like the others, ends in
        // get() on the Optional.
        return eventTypeRepository.findById(Constants.EVENT_2_LOGOUT_FROM_SYSTEM_ID).get();
    }

    @Override
    public EventType find26DeleteDevice() {
        return eventTypeRepository.findById(Constants.EVENT_26_DELETE_DEVICE_ID).get();
    }

    @Override
    public EventType find27ErrorLinkWithDevice() {
        return eventTypeRepository.findById(Constants.EVENT_27_ERROR_LINK_WITH_DEVICE_ID).get();
    }

    @Override
    public EventType find28RestoreLinkWithDevice() {
        return eventTypeRepository.findById(Constants.EVENT_28_RESTORE_LINK_WITH_DEVICE_ID).get();
    }

    @Override
    public EventType find29ChangeDeviceState() {
        return eventTypeRepository.findById(Constants.EVENT_29_CHANGE_DEVICE_STATE_ID).get();
    }

    @Override
    public EventType find30MaxAverageWaitingTime() {
        // Numbers 30 through 33 follow one after another from here, each reading the constant with
        // the same number.
        return eventTypeRepository.findById(Constants.EVENT_30_MAX_AVERAGE_WAITING_TIME_ID).get();
    }

    @Override
    public EventType find31StartPause() {
        return eventTypeRepository.findById(Constants.EVENT_31_START_PAUSE_ID).get();
    }

    @Override
    public EventType find32FinishPause() {
        return eventTypeRepository.findById(Constants.EVENT_32_FINISH_PAUSE_ID).get();
    }

    @Override
    public EventType find33MaxClientServiceTime() {
        return eventTypeRepository.findById(Constants.EVENT_33_MAX_CLIENT_SERVICE_TIME_ID).get();
    }

    @Override
    public EventType find3UserLoginFailed() {
        // Number 3, placed after 33. A missing row for this id throws at the call, like everywhere
        // else in the class.
        return eventTypeRepository.findById(Constants.EVENT_3_USER_LOGIN_FAILED_ID).get();
    }

    @Override
    public EventType find34RedZone() {
        return eventTypeRepository.findById(Constants.EVENT_34_RED_ZONE_ID).get();
    }

    @Override
    public EventType find35GreenZone() {
        return eventTypeRepository.findById(Constants.EVENT_35_GREEN_ZONE_ID).get();
    }

    @Override
    public EventType find36StartDinner() {
        return eventTypeRepository.findById(Constants.EVENT_36_START_DINNER_ID).get();
    }

    @Override
    public EventType find37EndDinner() {
        return eventTypeRepository.findById(Constants.EVENT_37_END_DINNER_ID).get();
    }

    @Override
    public EventType find38ClientInQueueForClosedDevice() {
        // The method name is singular ClientInQueue while the constant is CLIENTS_IN_QUEUE; both
        // are number 38.
        return eventTypeRepository.findById(Constants.EVENT_38_CLIENTS_IN_QUEUE_FOR_CLOSED_DEVICE_ID).get();
    }

    @Override
    public EventType find4InsertUser() {
        return eventTypeRepository.findById(Constants.EVENT_4_INSERT_USER_ID).get();
    }

    @Override
    public EventType find39MaxPostProssessingTime() {
        return eventTypeRepository.findById(Constants.EVENT_39_MAX_POST_PROSSESSING_TIME_ID).get();
    }

    @Override
    public EventType find40MaxLunchBreakTime() {
        // Numbers 39 to 43 cover the maximum-time and cannot-service lookups, each with the
        // identical findById(...).get() body.
        return eventTypeRepository.findById(Constants.EVENT_40_MAX_LUNCH_BREAK_TIME_ID).get();
    }

    @Override
    public EventType find41MaxBreakTime() {
        return eventTypeRepository.findById(Constants.EVENT_41_MAX_BREAK_TIME_ID).get();
    }

    @Override
    public EventType find42MaxWaitingTimeAtDevice() {
        return eventTypeRepository.findById(Constants.EVENT_42_MAX_WAITING_TIME_AT_DEVICE_ID).get();
    }

    @Override
    public EventType find43OperatorCannotServiceAtDevice() {
        return eventTypeRepository.findById(Constants.EVENT_43_OPERATOR_CANNOT_SERVICE_AT_DEVICE_ID).get();
    }

    @Override
    public EventType find44OperatorInterfaceLanguage() {
        return eventTypeRepository.findById(Constants.EVENT_44_OPERATOR_INTERFACE_LANGUAGE_ID).get();
    }

    @Override
    public EventType find45VisitorInterfaceLanguage() {
        return eventTypeRepository.findById(Constants.EVENT_45_VISITOR_INTERFACE_LANGUAGE_ID).get();
    }

    @Override
    public EventType find46AddConfigurationPackage() {
        // Numbers 46 to 49 look up the configuration-package event types in order, one constant
        // per method.
        return eventTypeRepository.findById(Constants.EVENT_46_ADD_CONFIGURATION_PACKAGE_ID).get();
    }

    @Override
    public EventType find47EditConfigurationPackage() {
        return eventTypeRepository.findById(Constants.EVENT_47_EDIT_CONFIGURATION_PACKAGE_ID).get();
    }

    @Override
    public EventType find48DeleteConfigurationPackage() {
        return eventTypeRepository.findById(Constants.EVENT_48_DELETE_CONFIGURATION_PACKAGE_ID).get();
    }

    @Override
    public EventType find49ConfigurationPackageUsage() {
        return eventTypeRepository.findById(Constants.EVENT_49_CONFIGURATION_PACKAGE_USAGE_ID).get();
    }

    @Override
    public EventType find50AddRegistration() {
        return eventTypeRepository.findById(Constants.EVENT_50_ADD_REGISTRATION_ID).get();
    }

    @Override
    public EventType find51EditRegistration() {
        return eventTypeRepository.findById(Constants.EVENT_51_EDIT_REGISTRATION_ID).get();
    }

    @Override
    public EventType find52DeleteRegistration() {
        return eventTypeRepository.findById(Constants.EVENT_52_DELETE_REGISTRATION_ID).get();
    }

    @Override
    public EventType find5EditUser() {
        // Number 5, placed after 52. The remaining methods, 5, 6 and 7, finish the gaps left near
        // the start.
        return eventTypeRepository.findById(Constants.EVENT_5_EDIT_USER_ID).get();
    }

    @Override
    public EventType find6DeleteUser() {
        return eventTypeRepository.findById(Constants.EVENT_6_DELETE_USER_ID).get();
    }

    @Override
    public EventType find7ChangeWorkMode() {
        // This is the last override. A new event type needs a Constants id, a method in
        // EventTypeRepositoryCustom (required by @Override) and an override here in the same
        // findById(...).get() form.
        return eventTypeRepository.findById(Constants.EVENT_7_CHANGE_WORK_MODE_ID).get();
    }

}
