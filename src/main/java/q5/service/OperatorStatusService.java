/*
 * Looks up fixed operator-status reference records: each method runs one no-argument repository
 * finder and converts the single entity it returns into a DTO with the mapper. The `repository`
 * and `mapper` fields are inherited from GenericService, because this class declares no fields of
 * its own. The methods share no state and can be called in any order.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.OperatorStatus;
import q5.dto.OperatorStatusDTO;
import q5.mapper.OperatorStatusMapper;
import q5.repository.OperatorStatusRepository;

/**
 * The four type arguments bind the entity, DTO, mapper and repository types that the inherited
 * `repository` and `mapper` fields are typed with, so `mapper.toDTO` here accepts what the
 * OperatorStatusRepository finders return.
 */
@Service
public class OperatorStatusService extends GenericService<OperatorStatus, OperatorStatusDTO, OperatorStatusMapper, OperatorStatusRepository> {
    /** Найти Свободен 10ПРП */
    public OperatorStatusDTO find10RSPFree() {
        // The number and text of each finder match the Javadoc label above it, which is how the
        // service method is paired with its repository query.
        return mapper.toDTO(repository.find10RspFree());
    }

    /** Найти 1Неавторизация */
    public OperatorStatusDTO find1Unathorized() {
        return mapper.toDTO(repository.find1Unauthorised());
    };

    /** Найти 2Готов но нет клиентов */
    public OperatorStatusDTO find2ReadyButNoClients() {
        return mapper.toDTO(repository.find2ReadyButNoClients());
    };

    /** Найти 3Болтается */
    public OperatorStatusDTO find3LoafingAround() {
        return mapper.toDTO(repository.find3LoafingAround());
    };

    /** Найти 4Ожидает вызванного клиента */
    public OperatorStatusDTO find4WaitingForTheCalledClient() {
        return mapper.toDTO(repository.find4WaitingForTheCalledClient());
    };

    /** Найти 5Обслуживание */
    public OperatorStatusDTO find5Busy() {
        return mapper.toDTO(repository.find5Busy());
    };

    /** Найти 6Пауза */
    public OperatorStatusDTO find6Pause() {
        return mapper.toDTO(repository.find6Pause());
    };

    /** Найти 7Постобработка */
    public OperatorStatusDTO find7PostProcessing() {
        return mapper.toDTO(repository.find7PostProcessing());
    };

    /** Найти 8Перерыв */
    public OperatorStatusDTO find8Break() {
        return mapper.toDTO(repository.find8Break());
    };

    /** Найти 9РСП обслуживание */
    public OperatorStatusDTO find9RSPBusy() {
        return mapper.toDTO(repository.find9RspBusy());
    };
}
