/*
 * Builds a flat record of one event: the event type, plus the ids and Ru/En/custom-language names
 * copied from the client, department, workplace, device, user, operation, group and configuration
 * objects involved. Each constructor fills only the fields its source objects supply, reading them
 * through getter chains, and leaves the rest null. Three of the four constructors stamp dateTime
 * with LocalDateTime.now(), while the explicit-values constructor takes it from the caller. Lombok
 * generates the accessors, a no-argument constructor and a toString that includes the AbstractDTO
 * part.
 */
package q5.dto;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import q5.constant.Constants;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class EventDTO extends AbstractDTO {

    /**
     * Required text of the event; the client/device/user constructor fills it with the event
     * type's Russian name.
     */
    @NonNull
    private String description;

    /**
     * Every constructor fills the event type id and both names, either from an EventTypeDTO or
     * from explicit arguments.
     */
    @NonNull
    private Long eventTypeId;
    @NonNull
    private String eventTypeNameRu;
    @NonNull
    private String eventTypeNameEn;

    /**
     * Client fields are filled only by the client/device/user constructor when a client is passed;
     * clientConfirmationCode can also come from a registration.
     */
    private Long   clientId;
    private String clientTicketLetter;
    private String clientTicketNumber;
    private Long   clientSegmentId;
    private String clientSegmentNameRu;
    private String clientSegmentNameEn;
    private String clientSegmentNameCustomLanguage;
    private Integer clientConfirmationCode;
    private Boolean clientVeteran;


    /**
     * Authorization method fields are copied only from a non-null client.
     */
    private Long authorizationMethodId;
    private String authorizationMethodNameRu;
    private String authorizationMethodNameEn;

    /**
     * Department can come from a registration, a client or a user; when both a client and a user
     * are passed, the user's department overwrites the client's.
     */
    private Long   departmentId;
    private String departmentNameRu;
    private String departmentNameEn;
    private String departmentNameCustomLanguage;

    /**
     * Workplace fields are filled only when the user has a workplace.
     */
    private Long   workplaceId;
    private String workplaceNameRu;
    private String workplaceNameEn;
    private String workplaceNameCustomLanguage;


    /**
     * deviceTypeId is set by the explicit-values constructor and from a non-null device; the other
     * device fields come only from a device.
     */
    private Long deviceTypeId;
    private Long deviceId;
    private String deviceNameRu;
    private String deviceNameEn;
    private String deviceNameCustomLanguage;

    /**
     * userMiddleName and the access group fields are filled only by the client/device/user
     * constructor.
     */
    private Long   userId;
    private String userLogin;
    private String userLastName;
    private String userFirstName;
    private String userMiddleName;
    private Long   userAccessGroupId;
    private String userAccessGroupName;

    /**
     * Operation fields come from the operation node of a registration or a client.
     */
    private Long   operationId;
    private String operationNameRu;
    private String operationNameEn;
    private String operationNameCustomLanguage1;
    private String operationNameCustomLanguage2;
    private String operationNameCustomLanguage3;

    private Long   groupQualificationId;
    private String operationGroupNameRu;
    private String operationGroupNameEn;
    private String operationGroupNameCustomLanguage;

    private Long dispatchingSchemeId;

    /**
     * Configuration package, handbooks kit, operation tree and care scheme fields are filled only
     * by the configuration-package constructor.
     */
    private Long   configurationPackageId;
    private String configurationPackageNameRu;
    private Long   handbooksKitId;
    private String handbooksKitNameRu;
    private Long   operationTreeId;
    private String operationTreeNameRu;
    private Long   careSchemeId;
    private String careSchemeNameRu;

    private Integer votingScore;
    /**
     * Either LocalDateTime.now() at construction or the value passed to the explicit-values
     * constructor.
     */
    private LocalDateTime dateTime;
    private Long normativeTime;
    private Long waitMaxTime;
    private Long wayOfQueuingId;
    private LocalDateTime preRegistrationStartServiceDateTime;

    /**
     * Lombok inserts null checks for the three arguments, so a null argument throws
     * NullPointerException before any field is set.
     */
    public EventDTO(@NonNull final EventTypeDTO eventTypeDTO,
                    @NonNull final ConfigurationPackageDTO configurationPackageDTO,
                    @NonNull final String description) {

        this.eventTypeId     = eventTypeDTO.getId();
        this.eventTypeNameRu = eventTypeDTO.getNameRu();
        this.eventTypeNameEn = eventTypeDTO.getNameEn();

        this.configurationPackageId   = configurationPackageDTO.getId();
        this.configurationPackageNameRu = configurationPackageDTO.getNameRu();
        // The package's handbooks kit, operation tree and care scheme must all be non-null, or
        // these chained getters throw NullPointerException.
        this.handbooksKitId           = configurationPackageDTO.getHandbooksKit().getId();
        this.handbooksKitNameRu       = configurationPackageDTO.getHandbooksKit().getNameRu();

        this.operationTreeId     = configurationPackageDTO.getOperationTree().getId();
        this.operationTreeNameRu = configurationPackageDTO.getOperationTree().getNameRu();

        this.careSchemeId     = configurationPackageDTO.getCareScheme().getId();
        this.careSchemeNameRu = configurationPackageDTO.getCareScheme().getNameRu();

        this.description = description;
        this.dateTime    = LocalDateTime.now();
    }

    /**
     * Copies the given values as they are and stores the caller's timestamp instead of reading the
     * clock; every argument is null-checked by Lombok.
     */
    public EventDTO(@NonNull final String description,
                    @NonNull final Long eventTypeId, @NonNull final String eventTypeNameRu, @NonNull final String eventTypeNameEn,
                    @NonNull final Long deviceTypeId,
                    @NonNull final Long userId, @NonNull final String userLogin, @NonNull final String userLastName, @NonNull final String userFirstName,
                    @NonNull final LocalDateTime dateTime) {
        this.description     = description;
        this.eventTypeId     = eventTypeId;
        this.eventTypeNameRu = eventTypeNameRu;
        this.eventTypeNameEn = eventTypeNameEn;

        this.deviceTypeId    = deviceTypeId;

        this.userId          = userId;
        this.userLogin       = userLogin;
        this.userLastName    = userLastName;
        this.userFirstName   = userFirstName;

        this.dateTime        = dateTime;
    }

    /**
     * Describes an event tied to a registration; the registration's way of queuing, department,
     * operation node and operation must be non-null for these chains to succeed.
     */
    public EventDTO(@NonNull final EventTypeDTO eventType, @NonNull final RegistrationDTO registration, @NonNull final String description) {
        this.dateTime        = LocalDateTime.now();
        this.description     = description;
        this.eventTypeId     = eventType.getId();
        this.eventTypeNameRu = eventType.getNameRu();
        this.eventTypeNameEn = eventType.getNameEn();

        this.wayOfQueuingId              = registration.getWayOfQueuing().getId();
        this.clientConfirmationCode      = registration.getConfirmationCode();
        this.departmentId                = registration.getDepartment().getId();
        this.departmentNameRu            = registration.getDepartment().getNameRu();
        this.departmentNameEn            = registration.getDepartment().getNameEn();
        this.departmentNameCustomLanguage = registration.getDepartment().getNameCustomLanguage();

        this.operationId                 = registration.getOperationNode().getOperation().getId();
        this.operationNameRu             = registration.getOperationNode().getOperation().getNameRu();
        this.operationNameEn             = registration.getOperationNode().getOperation().getNameEn();
        this.operationNameCustomLanguage1 = registration.getOperationNode().getOperation().getNameCustomLanguage1();
        this.operationNameCustomLanguage2 = registration.getOperationNode().getOperation().getNameCustomLanguage2();
        // The third custom-language slot is read from the display-name getter, while slots 1 and 2
        // use the plain name getters.
        this.operationNameCustomLanguage3 = registration.getOperationNode().getOperation().getDisplayNameCustomLanguage3();
        // Keeps the registration's scheduled start of service next to the event's own timestamp.
        this.preRegistrationStartServiceDateTime = registration.getStartServiceDateTime();
    }

    /**
     * Only eventType is null-checked; client, device and user may each be null, and their fields
     * are then left unset.
     */
    public EventDTO(@NonNull final EventTypeDTO eventType, final ClientDTO client, final DeviceDTO device, final UserDTO user) {
        this.description = eventType.getNameRu();
        this.eventTypeId = eventType.getId();
        this.eventTypeNameRu = eventType.getNameRu();
        this.eventTypeNameEn = eventType.getNameEn();

        if (client != null) {
            this.clientId = client.getId();
            this.clientTicketLetter = client.getTicketLetter();
            this.clientTicketNumber = client.getTicketNumber();
            this.clientSegmentId = client.getClientSegment().getId();
            this.clientSegmentNameRu = client.getClientSegment().getNameRu();
            this.clientSegmentNameEn = client.getClientSegment().getNameEn();
            this.clientSegmentNameCustomLanguage = client.getClientSegment().getNameCustomLanguage();
            this.departmentId = client.getDepartment().getId();
            this.departmentNameRu = client.getDepartment().getNameRu();
            this.departmentNameEn = client.getDepartment().getNameEn();
            this.departmentNameCustomLanguage = client.getDepartment().getNameCustomLanguage();

            // For pre-registration code authorization the code is carried in the first authorization string
            if (client.getAuthorizationMethod().getId() == Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE){
                // Integer.parseInt throws NumberFormatException if the string is not a decimal
                // integer, which aborts construction; for example "0457" is stored as 457, losing
                // the leading zero.
                this.clientConfirmationCode = Integer.parseInt(client.getAuthorizationString1());
            }
            this.authorizationMethodId = client.getAuthorizationMethod().getId();
            this.authorizationMethodNameRu = client.getAuthorizationMethod().getNameRu();
            this.authorizationMethodNameEn = client.getAuthorizationMethod().getNameEn();

            this.operationId = client.getOperationNode().getOperation().getId();
            this.operationNameRu = client.getOperationNode().getOperation().getNameRu();
            this.operationNameEn = client.getOperationNode().getOperation().getNameEn();
            this.operationNameCustomLanguage1 = client.getOperationNode().getOperation().getNameCustomLanguage1();
            this.operationNameCustomLanguage2 = client.getOperationNode().getOperation().getNameCustomLanguage2();
            this.operationNameCustomLanguage3 = client.getOperationNode().getOperation().getDisplayNameCustomLanguage3();
            // The client must have a group qualification with a group; its waitMaxTime is copied
            // as well.
            this.groupQualificationId = client.getGroupQualification().getId();
            this.operationGroupNameRu = client.getGroupQualification().getGroup().getNameRu();
            this.operationGroupNameEn = client.getGroupQualification().getGroup().getNameEn();
            this.operationGroupNameCustomLanguage = client.getGroupQualification().getGroup().getNameCustomLanguage();
            this.waitMaxTime = client.getGroupQualification().getWaitMaxTime();
        }
        if (device != null) {
            this.deviceTypeId = device.getDeviceType().getId();
            this.deviceId = device.getId();
            this.deviceNameRu = device.getNameRu();
            this.deviceNameEn = device.getNameEn();
            this.deviceNameCustomLanguage = device.getNameCustomLanguage();
        }
        // A user object without an id is treated like a missing user, so no user, department or
        // workplace fields are taken from it.
        if (user != null && user.getId() != null) {
            // This runs after the client block, so with a client in department 10 and a user in
            // department 20 the event records department 20; a user without a department keeps the
            // client's.
            if (user.getDepartment() != null) {
                this.departmentId = user.getDepartment().getId();
                this.departmentNameRu = user.getDepartment().getNameRu();
                this.departmentNameEn = user.getDepartment().getNameEn();
                this.departmentNameCustomLanguage = user.getDepartment().getNameCustomLanguage();
            }
            this.userId = user.getId();
            this.userLogin = user.getLogin();
            this.userLastName = user.getLastName();
            this.userFirstName = user.getFirstName();
            this.userMiddleName = user.getMiddleName();
            // The user's authorization role and its access group must be non-null, or this throws
            // NullPointerException.
            this.userAccessGroupId = user.getAuthorizationRole().getAccessGroup().getId();
            this.userAccessGroupName = user.getAuthorizationRole().getAccessGroup().getNameRu();
            if (user.getWorkplace() != null) {
                // The workplace id is read from the id field directly rather than through a
                // getter.
                this.workplaceId = user.getWorkplace().id;
                this.workplaceNameRu = user.getWorkplace().getNameRu();
                this.workplaceNameEn = user.getWorkplace().getNameEn();
                this.workplaceNameCustomLanguage = user.getWorkplace().getNameCustomLanguage();
            }
        }

        // The timestamp is taken only after all copying has succeeded, so it marks when the
        // snapshot was completed.
        this.dateTime = LocalDateTime.now();
    }


}
