/*
 * Exposes the client status repository's fixed-status finders as DTOs and builds two derived
 * lists. The first list comes from a central setting, converted by a custom mapper, and the second
 * is a fixed set of six entities read straight from the repository. Every method is a single read
 * with no state kept between calls.
 */
package q5.service;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Service;

import q5.constant.SettingConstants;
import q5.domain.ClientStatus;
import q5.dto.CentralSettingValueDTO;
import q5.dto.ClientStatusDTO;
import q5.mapper.ClientStatusMapper;
import q5.mapper.custom.ClientStatusCustomMapper;
import q5.repository.ClientStatusRepository;

import static lombok.AccessLevel.PRIVATE;

@Service
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
@SuppressWarnings("UnusedReturnValue")
public class ClientStatusService
        extends GenericService<ClientStatus, ClientStatusDTO, ClientStatusMapper, ClientStatusRepository> {

    /**
     * Converts central setting values into status DTOs, which the generic mapper cannot do because
     * its input is status entities.
     */
    ClientStatusCustomMapper clientStatusCustomMapper;
    /**
     * Supplies the setting values that define which statuses count as available final statuses.
     */
    CentralSettingValueService centralSettingValueService;

    /**
     * Each fixed finder maps one repository finder with the generic mapper. Whatever the
     * repository returns, including null, goes to the mapper unchanged.
     */
    public ClientStatusDTO find1InQueue() {
        return mapper.toDTO(repository.find1InQueue());
    }

    public ClientStatusDTO find2Called() {
        return mapper.toDTO(repository.find2Called());
    }

    public ClientStatusDTO find3BeingServed() {
        return mapper.toDTO(repository.find3BeingServed());
    }

    public ClientStatusDTO find4Postponed() {
        return mapper.toDTO(repository.find4Postponed());
    }

    public ClientStatusDTO find5Reset() {
        return mapper.toDTO(repository.find5Reset());
    }

    public ClientStatusDTO find6ServedUnderADifferentOperation() {
        return mapper.toDTO(repository.find6ServedUnderADifferentOperation());
    }

    public ClientStatusDTO find7PreRegistration() {
        return mapper.toDTO(repository.find7Preregistration());
    }

    public ClientStatusDTO find8Rsp() {
        return mapper.toDTO(repository.find8Rsp());
    }

    public ClientStatusDTO find9Served() {
        return mapper.toDTO(repository.find9Served());
    }

    /**
     * Поиск статусов клиента по признаку удалённой точки обслуживания.
     */
    public List<ClientStatusDTO> findByRemoteServicePoint(Boolean remoteServicePoint) {

        // The flag is not null-checked, so null is passed straight to the repository query.
        List<ClientStatus> clientStatuses = repository.findByRemoteServicePoint(remoteServicePoint);

        return mapper.toDTOS(clientStatuses);
    }

    /**
     * Получение списка доступных финальных статусов.
     */
    public List<ClientStatusDTO> getAvailableFinalStatus() {

        // The result is driven by central setting CENTRAL_SETTING_33_AVAILABLE_FINAL_STATUS_ID,
        // not by the status table, so editing that setting changes it.
        List<CentralSettingValueDTO> centralSettingValues =
                centralSettingValueService.findByCentralSettingId(SettingConstants.CENTRAL_SETTING_33_AVAILABLE_FINAL_STATUS_ID);

        return clientStatusCustomMapper.toDTOS(centralSettingValues);
    }

    /**
     * Получение списка статусов остановленных клиентов.
     */
    public List<ClientStatus> getClientStoppedStatuses() {
        // Six statuses in a fixed order, omitting in-queue, called and postponed. They are
        // returned as entities rather than DTOs, and each call runs six repository lookups.
        List<ClientStatus> clientStatuses = new ArrayList<>();
        clientStatuses.add(repository.find3BeingServed());
        clientStatuses.add(repository.find5Reset());
        clientStatuses.add(repository.find6ServedUnderADifferentOperation());
        clientStatuses.add(repository.find7Preregistration());
        clientStatuses.add(repository.find8Rsp());
        clientStatuses.add(repository.find9Served());

        return clientStatuses;
    }
}
