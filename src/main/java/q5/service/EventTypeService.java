/*
 * Exposes one lookup per event type: each method calls the repository finder of the same name and
 * converts the entity with the inherited mapper. None of them take arguments, so the row each
 * returns is fixed by the repository query, and callers get a ready DTO to attach to an event.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.EventType;
import q5.dto.EventTypeDTO;
import q5.mapper.EventTypeMapper;
import q5.repository.EventTypeRepository;

@Service
public class EventTypeService extends GenericService<EventType, EventTypeDTO, EventTypeMapper, EventTypeRepository> {
    /**
     * The repository result goes straight to mapper.toDTO with no presence check, so whatever the
     * finder yields for a missing row is what the mapper receives.
     */
    public EventTypeDTO find8ClientIdentified() {
        return mapper.toDTO(repository.find8ClientIdentified());
    }

    public EventTypeDTO find9RegisterClient() {
        return mapper.toDTO(repository.find9RegisterClient());
    }

    public EventTypeDTO find10CallNextClient() {
        return mapper.toDTO(repository.find10CallNextClient());
    }

    public EventTypeDTO find11FinishClientService() {
        return mapper.toDTO(repository.find11FinishClientService());
    }

    public EventTypeDTO find12CameClient() {
        return mapper.toDTO(repository.find12CameClient());
    }

    public EventTypeDTO find13NotCameClient() {
        return mapper.toDTO(repository.find13NotCameClient());
    }

    public EventTypeDTO find14RegisterClientWithSpRegistration() {
        return mapper.toDTO(repository.find14RegisterClientWithSpRegistration());
    }

    public EventTypeDTO find15MoveClientToOtherDevice() {
        return mapper.toDTO(repository.find15MoveClientToOtherDevice());
    }

    /**
     * Declaration order does not follow the numbers in the names. find1LoginToSystem sits between
     * find15 and find16, and find2, find3 and find4 are likewise placed further down, so locate
     * methods by name.
     */
    public EventTypeDTO find1LoginToSystem() {
        return mapper.toDTO(repository.find1LoginToSystem());
    }

    public EventTypeDTO find16MoveClientToOtherService() {
        return mapper.toDTO(repository.find16MoveClientToOtherService());
    }

    public EventTypeDTO find17StartPostprocessing() {
        return mapper.toDTO(repository.find17StartPostprocessing());
    }

    public EventTypeDTO find18FinishPostprocessing() {
        return mapper.toDTO(repository.find18FinishPostprocessing());
    }

    public EventTypeDTO find19ReinsertClientForTime() {
        return mapper.toDTO(repository.find19ReinsertClientForTime());
    }

    public EventTypeDTO find20ReturnClientToOrder() {
        return mapper.toDTO(repository.find20ReturnClientToOrder());
    }

    public EventTypeDTO find21DeleteClient() {
        return mapper.toDTO(repository.find21DeleteClient());
    }

    public EventTypeDTO find22ReinsertDeleteClient() {
        return mapper.toDTO(repository.find22ReinsertDeleteClient());
    }

    public EventTypeDTO find23MoveClientToOtherDeviceByAdmin() {
        return mapper.toDTO(repository.find23MoveClientToOtherDeviceByAdmin());
    }

    public EventTypeDTO find24InsertDevice() {
        return mapper.toDTO(repository.find24InsertDevice());
    }

    public EventTypeDTO find25EditDevice() {
        return mapper.toDTO(repository.find25EditDevice());
    }

    public EventTypeDTO find2LogoutFromSystem() {
        return mapper.toDTO(repository.find2LogoutFromSystem());
    }

    public EventTypeDTO find26DeleteDevice() {
        return mapper.toDTO(repository.find26DeleteDevice());
    }

    public EventTypeDTO find27ErrorLinkWithDevice() {
        return mapper.toDTO(repository.find27ErrorLinkWithDevice());
    }

    public EventTypeDTO find28RestoreLinkWithDevice() {
        return mapper.toDTO(repository.find28RestoreLinkWithDevice());
    }

    public EventTypeDTO find29ChangeDeviceState() {
        return mapper.toDTO(repository.find29ChangeDeviceState());
    }

    public EventTypeDTO find30MaxAverageWaitingTime() {
        return mapper.toDTO(repository.find30MaxAverageWaitingTime());
    }

    public EventTypeDTO find31StartPause() {
        return mapper.toDTO(repository.find31StartPause());
    }

    public EventTypeDTO find32FinishPause() {
        return mapper.toDTO(repository.find32FinishPause());
    }

    public EventTypeDTO find33MaxClientServiceTime() {
        return mapper.toDTO(repository.find33MaxClientServiceTime());
    }

    public EventTypeDTO find3UserLoginFailed() {
        return mapper.toDTO(repository.find3UserLoginFailed());
    }

    public EventTypeDTO find34RedZone() {
        return mapper.toDTO(repository.find34RedZone());
    }

    public EventTypeDTO find35GreenZone() {
        return mapper.toDTO(repository.find35GreenZone());
    }

    public EventTypeDTO find36StartDinner() {
        return mapper.toDTO(repository.find36StartDinner());
    }

    public EventTypeDTO find37EndDinner() {
        return mapper.toDTO(repository.find37EndDinner());
    }

    public EventTypeDTO find38ClientInQueueForClosedDevice() {
        return mapper.toDTO(repository.find38ClientInQueueForClosedDevice());
    }

    public EventTypeDTO find4InsertUser() {
        return mapper.toDTO(repository.find4InsertUser());
    }

    public EventTypeDTO find39MaxPostProssessingTime() {
        return mapper.toDTO(repository.find39MaxPostProssessingTime());
    }

    public EventTypeDTO find40MaxLunchBreakTime() {
        return mapper.toDTO(repository.find40MaxLunchBreakTime());
    }

    public EventTypeDTO find41MaxBreakTime() {
        return mapper.toDTO(repository.find41MaxBreakTime());
    }

    public EventTypeDTO find42MaxWaitingTimeAtDevice() {
        return mapper.toDTO(repository.find42MaxWaitingTimeAtDevice());
    }

    public EventTypeDTO find43OperatorCannotServiceAtDevice() {
        return mapper.toDTO(repository.find43OperatorCannotServiceAtDevice());
    }

    public EventTypeDTO find44OperatorInterfaceLanguage() {
        return mapper.toDTO(repository.find44OperatorInterfaceLanguage());
    }

    public EventTypeDTO find45VisitorInterfaceLanguage() {
        return mapper.toDTO(repository.find45VisitorInterfaceLanguage());
    }

    public EventTypeDTO find46AddConfigurationPackage() {
        return mapper.toDTO(repository.find46AddConfigurationPackage());
    }

    public EventTypeDTO find47EditConfigurationPackage() {
        return mapper.toDTO(repository.find47EditConfigurationPackage());
    }

    public EventTypeDTO find48DeleteConfigurationPackage() {
        return mapper.toDTO(repository.find48DeleteConfigurationPackage());
    }

    public EventTypeDTO find49ConfigurationPackageUsage() {
        return mapper.toDTO(repository.find49ConfigurationPackageUsage());
    }

    public EventTypeDTO find50AddRegistration() {
        return mapper.toDTO(repository.find50AddRegistration());
    }

    public EventTypeDTO find51EditRegistration() {
        return mapper.toDTO(repository.find51EditRegistration());
    }

    public EventTypeDTO find52DeleteRegistration() {
        return mapper.toDTO(repository.find52DeleteRegistration());
    }

    /**
     * find5, find6 and find7 close the file although their numbers are low. A new type needs both
     * a method here and a same-named finder in EventTypeRepository.
     */
    public EventTypeDTO find5EditUser() {
        return mapper.toDTO(repository.find5EditUser());
    }

    public EventTypeDTO find6DeleteUser() {
        return mapper.toDTO(repository.find6DeleteUser());
    }

    public EventTypeDTO find7ChangeWorkMode() {
        return mapper.toDTO(repository.find7ChangeWorkMode());
    }
}
