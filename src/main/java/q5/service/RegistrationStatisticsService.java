package q5.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import q5.domain.Department;
import q5.domain.RegistrationStatistics;
import q5.dto.DepartmentDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.RegistrationStatisticsDTO;
import q5.dto.WayOfQueuingDTO;
import q5.mapper.DepartmentMapper;
import q5.mapper.RegistrationStatisticsMapper;
import q5.repository.DepartmentRepository;
import q5.repository.RegistrationStatisticsRepository;

/**
 * Сервис для работы с ограничениями на регистрацию в пределах дня
 */
@Slf4j
@Service
public class RegistrationStatisticsService extends
        GenericService<RegistrationStatistics, RegistrationStatisticsDTO, RegistrationStatisticsMapper, RegistrationStatisticsRepository> {

    private final OperationNodeService operationNodeService;
    private final WayOfQueuingService wayOfQueuingService;
    private final DepartmentMapper departmentMapper;
    private final DepartmentRepository departmentRepository;

    /**
     * Проверяет, достигнут ли лимит для регистрации.
     *
     * @param operationNodeIds List of operation IDs
     * @param wayOfQueuingId   Way of joining the queue ID
     * @param forPreRegistration Идёт ли проверка для предварительной регистрации
     * @return true if the limit is reached
     */
    public boolean isRegistrationLimitReached(@NonNull List<Long> operationNodeIds,
                                              @NonNull Long wayOfQueuingId,
                                              @NonNull Boolean forPreRegistration) {
        // An empty list is rejected rather than treated as "no limit reached".
        if (operationNodeIds.isEmpty()) throw new IllegalArgumentException("Ошибка. Пустой список id операций");
        /* GET DTO */
        WayOfQueuingDTO wayOfQueuingDTO = wayOfQueuingService.findById(wayOfQueuingId);

        // findFirst stops at the first node whose limit is reached. Later nodes are not loaded.
        Optional<OperationNodeDTO> operationNodeDTOLimitReached = operationNodeIds.stream()
                .map(operationNodeId ->
                        operationNodeService.findById(operationNodeId))
                .filter(operationNodeDTO ->
                        isRegistrationLimitReached(operationNodeDTO, wayOfQueuingDTO, forPreRegistration))
                //в результате получим первый операционный узел, который имеет превышенный лимит
                .findFirst();
        //если не нашли ни одного элемента, который превышает лимит, то возвращаем false
        return !(operationNodeDTOLimitReached.isEmpty());
    }

    /**
     * The limit value -1 means no limit, and then the limit is never reached. With no statistics
     * row, the limit counts as reached only when it is 0. This method also resets the daily
     * counter, but only when a limit is set.
     */
    private boolean isRegistrationLimitReached(@NonNull OperationNodeDTO operationNodeDTO,
                                               @NonNull WayOfQueuingDTO wayOfQueuingDTO,
                                               @NonNull Boolean forPreRegistration) {
        RegistrationStatistics registrationStatistics =
                repository.findByOperationNodeIdAndWayOfQueuingIdAndForPreRegistration(operationNodeDTO.getId(), wayOfQueuingDTO.getId(),forPreRegistration);
        Integer limit = operationNodeService.getLiveLimitValueByType(operationNodeDTO.getId(), wayOfQueuingDTO.getId(), forPreRegistration);

        /* RETURNING TRUE OR FALSE */
        //-1 - если лимит не задан
        if (limit == -1) return false;

        // Example: limit 0 with no row blocks registration. Limit 3 with no row allows it.
        if(registrationStatistics == null)  return (limit == 0);

        //Время последней регистрации и время конца дня
        LocalDateTime lastClientDateTime = registrationStatistics.getLastRegistrationDateTime().toLocalDate()
                .atStartOfDay().plusDays(1);

        //если текущее время после конца дня последней регистрации - обнулить
        if(!LocalDateTime.now().isBefore(lastClientDateTime)){
            // After a reset, the row is dated to the start of today with a count of 0, and the
            // limit is reported as not reached.
            registrationStatistics.setLastRegistrationDateTime(LocalDateTime.now().toLocalDate().atStartOfDay());
            registrationStatistics.setRegistrationsPerDayCount(0L);
            repository.save(registrationStatistics);
            return false;
        }else{
            // Example: with limit 5, a count of 5 means the limit is reached, and a count of 4
            // does not.
            return (registrationStatistics.getRegistrationsPerDayCount() >= limit);
        }

    }


    /**
     * Увеличивает на 1 счетчик количества может зарегиться Клиент на определенную услугу в определенном способе встать по очередь
     * в пределах дня (возобнуляется в полуночь).
     *
     * Если увеличить не удалось (признак, что уже достигнута максимальная граница), то вернется false
     *
     * @param departmentId id отделения, в котором пытаемся увеличить счетчик
     * @param operationNodeIds List of operation IDs to register
     * @param wayOfQueuingId   Way of joining the queue ID
     * @param forPreRegistration Идёт ли проверка для предварительной регистрации
     * @return true если успешно увеличили, false если там где-то достигнут лимит либо не существует такого отделение
     */
    public synchronized boolean tryIncreaseRegistrationsPerDayCount(@NonNull Long departmentId,
                                                       @NonNull List<Long> operationNodeIds,
                                                       @NonNull Long wayOfQueuingId,
                                                       @NonNull Boolean forPreRegistration) {
        // An unknown department returns false without throwing. The limit check runs before any
        // increment. It also performs the midnight reset, so yesterday's count is not increased.
        if (operationNodeIds.isEmpty()) throw new IllegalArgumentException("Ошибка. Пустой список id операций");
        //если не нашли отделение
        Optional<Department> department = departmentRepository.findById(departmentId);
        if (department.isEmpty()) {
            //возвращаем false
            return false;
        }

        //Проверяем, что по каждой услуге из списка услуг есть место на регистрацию
        if (isRegistrationLimitReached(operationNodeIds, wayOfQueuingId, forPreRegistration))
            return false;

        /* GET DTO */
        WayOfQueuingDTO wayOfQueuingDTO = wayOfQueuingService.findById(wayOfQueuingId);
        DepartmentDTO departmentDTO = departmentMapper.toDTO(department.get());

        //Ищем первый узел, для которого не удалось увеличить счетчик - это и будет ошибка.
        //Если такого нет, то все счетчики успешно увеличены.
        return operationNodeIds.stream()
                .map((operationNodeId) ->
                        //получаем операционный узел для регистратора
                        operationNodeService.findByIdForRegistrarWithoutOperationNodesAvailabilities(operationNodeId)

                )
                .filter(operationNodeDTO ->
                        //if not increased then stop iteration
                        !tryIncreaseRegistrationsPerDayCount(wayOfQueuingDTO,
                                forPreRegistration, operationNodeDTO, departmentDTO)
                )
                .findFirst().isEmpty();
    }

    /**
     * Increases one node's counter for this way of queuing and registration kind. When no
     * statistics row exists, a new one is built with a count of 0, so the first registration
     * stores 1.
     */
    private boolean tryIncreaseRegistrationsPerDayCount(@NonNull WayOfQueuingDTO wayOfQueuingDTO,
                                                        @NonNull Boolean forPreRegistration,
                                                        @NonNull OperationNodeDTO operationNodeDTO,
                                                        @NonNull DepartmentDTO departmentDTO) {
        RegistrationStatistics registrationStatistics =
                repository.findByOperationNodeIdAndWayOfQueuingIdAndForPreRegistration(
                        operationNodeDTO.getId(), wayOfQueuingDTO.getId(), forPreRegistration);


        RegistrationStatisticsDTO registrationStatisticsDTO = (registrationStatistics != null) ?
                mapper.toDTOForRegistrar(registrationStatistics) :
                new RegistrationStatisticsDTO(departmentDTO, operationNodeDTO, wayOfQueuingDTO, forPreRegistration, 0);

        //увеличиваем счетчик на 1 и сохраняем
        Integer oldCountValue = registrationStatisticsDTO.getRegistrationsPerDayCount();
        registrationStatisticsDTO.setRegistrationsPerDayCount(oldCountValue + 1);
        registrationStatisticsDTO = save(registrationStatisticsDTO);
        // Both conditions are always evaluated (& rather than &&). Example: an old count of 3,
        // saved as 4 with an id, gives true.
        return
                //проверяем, что сохранено
                (registrationStatisticsDTO.getId() != null) &
                        //проверяем, что сохранено с чиселкой, ббольше чем стартовое
                        oldCountValue < registrationStatisticsDTO.getRegistrationsPerDayCount();
    }

    public RegistrationStatisticsService(final OperationNodeService operationNodeService,
                                         final WayOfQueuingService wayOfQueuingService,
                                         final DepartmentMapper departmentMapper,
                                         final DepartmentRepository departmentRepository) {
        this.operationNodeService = operationNodeService;
        this.wayOfQueuingService = wayOfQueuingService;
        this.departmentMapper = departmentMapper;
        this.departmentRepository = departmentRepository;
    }
}
