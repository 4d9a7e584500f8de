/*
 * Manages operation nodes, which are the folders and operations of an operation tree, on top of
 * the generic CRUD service. It deletes nodes together with their dependent records, shifts or
 * swaps sibling orderNumber values when nodes are deleted or moved, and builds node lists for the
 * live queue and for pre-registration. Public listing entry points first resolve the department's
 * handbooks kit, operation tree, client segment and dispatching scheme. They then pass these as
 * ids to findAvailableOperationNodeDTOs, which walks folders recursively, hides empty folders and,
 * for the live queue only, drops nodes in non-working time. Order numbers are counted per sibling
 * group: per parent id, or per tree for root nodes.
 */
package q5.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.ClientStatus;
import q5.domain.Department;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationTree;
import q5.domain.Registration;
import q5.dto.ClientSegmentDTO;
import q5.dto.DepartmentDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NotFoundException;
import q5.exception.RegistrationNotPossibleException;
import q5.mapper.OperationNodeMapper;
import q5.repository.ClientRepository;
import q5.repository.ClientStatusRepository;
import q5.repository.DepartmentRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.OperationRepository;
import q5.repository.RegistrationRepository;
import q5.service.custom.DepartmentCustomService;
import q5.service.customdtobased.OperationNodeCustomService;

@Service
@RequiredArgsConstructor
public class OperationNodeService extends GenericService<OperationNode, OperationNodeDTO, OperationNodeMapper, OperationNodeRepository> {

    private final ClientSegmentService clientSegmentService;
    private final DepartmentCustomService departmentCustomService;
    private final DispatchingSchemeService dispatchingSchemeService;
    private final OperationNodeCustomService operationNodeCustomService;
    private final ScheduleService scheduleService;
    private final ScheduleExclusionService scheduleExclusionService;
    /**
     * This injected OperationNodeMapper is used by findOperationNodesAvailableForPreregistration
     * and toOperationNodeDTOs; most other methods use the inherited mapper.
     */
    private final OperationNodeMapper operationNodeMapper;
    private final ClientRepository clientRepository;
    private final ClientStatusRepository clientStatusRepository;
    private final DepartmentRepository departmentRepository;
    private final OperationRepository operationRepository;
    private final RegistrationRepository registrationRepository;


    /**
     * Deletes the node and also deletes its schedule when no department references that schedule.
     * The schedule is read through findById before the node is removed, while the node can still
     * be looked up. Children, registrations and sibling order numbers are not touched here.
     */
    public void deleteByIdWithDependencies(@NonNull Long id) {
        ScheduleDTO scheduleDTO = findById(id).getSchedule();
        // A schedule that findByScheduleId still returns for some department is shared and is
        // kept. Only an unreferenced schedule is deleted.
        if (scheduleDTO != null && departmentRepository.findByScheduleId(scheduleDTO.getId()).isEmpty()) {
            scheduleService.deleteById(scheduleDTO.getId());
        }
        repository.deleteById(id);
    }


    /**
     * True when at least one client grouped under this node in the department has a status other
     * than the single status returned by find9Served. The count query receives one-element lists
     * for both the node and the excluded status.
     */
    public Boolean isServed(@NonNull OperationNode operationNode ) {
        if ((clientRepository.countByGroupingOperationNodeAndDepartmentAndStatusNotIn(Arrays.asList(operationNode), Arrays.asList(clientStatusRepository.find9Served())) > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Guarded delete in which each check throws on failure, in this order. A missing node gives
     * NotFoundException. A node with children, with an assigned client, or with registrations
     * starting after now gives CannotBeDeletedException. Only when all checks pass are the
     * remaining registrations removed, the lower siblings renumbered and the node deleted.
     */
    public void deleteByIdAndChangeOrderNumber(@NonNull Long id) {
        // orElse(null) with an explicit check turns a missing id into the domain
        // NotFoundException.
        final OperationNode operationNode = repository.findById(id).orElse(null);
        if (operationNode == null) {
            throw new NotFoundException("Папка/Услуга не найдена в базе данных.");
        }
        // Only direct children are checked, and any child at all blocks the delete.
        List<OperationNode> operationNodes = repository.findByParentId(id);
        if (!operationNodes.isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить Папку, так как она является родительской.");
        }

        if (isServed(operationNode)) {
            throw new CannotBeDeletedException("Нельзя удалить Услугу, так как в отделении есть клиент, назначенный на неё.");
        }

        // Only registrations whose service start lies after the current moment block deletion;
        // earlier ones are deleted below.
        List<Registration> registrations =
                registrationRepository.findByOperationNodeIdAndStartServiceDateTimeIsAfter(id, LocalDateTime.now());
        if (registrations.isEmpty()) {
            // Renumbering must come before the node's own delete, because
            // getAndSaveAllLowerInOrderOperationNodes reloads the node by id to learn its parent,
            // tree and order number.
            registrationRepository.deleteByOperationNodeId(id);
            getAndSaveAllLowerInOrderOperationNodes(id);
            repository.deleteById(id);
        } else {
            throw new CannotBeDeletedException("Нельзя удалить Услугу, так как есть Предварительные записи на нее.");
        }
    }


    // Находит все родительские папки по операционному дереву.
    public List<OperationNodeDTO> findAllParents(Long id, @NonNull Long operationTreeId) {
        // Starts from every folder of the tree, meaning nodes whose operation is null, and returns
        // all of them when id is null. With an id, it removes the node itself, its current parent
        // and every folder below it. Example: folders A, B under A, C under B, and D at the root;
        // for id B, the folders B, A and C are removed, leaving D.
        List<OperationNode> operationNodes = repository.findByOperationTreeIdAndOperationNull(operationTreeId);

        if (id != null) {
            OperationNodeDTO operationNodeDTO = findById(id);
            // Matching is by id because the list holds entities while the node was loaded as a
            // DTO.
            operationNodes.removeIf(on -> on.getId().equals(operationNodeDTO.getId()));
            if (operationNodeDTO.getParent() != null) {
                operationNodes.removeIf(on -> on.getId().equals(operationNodeDTO.getParent().getId()));
            }
            recursionToExcludeChildrenFromOperationNodes(operationNodes, operationNodeDTO.getId());
        }

        return mapper.toDTOSLightweight(operationNodes);
    }

    // Рекурсия исключает дочерние элементы родительской папки
    private void recursionToExcludeChildrenFromOperationNodes(List<OperationNode> operationNodes, Long parentId) {
        // Iterates over a copy so that removing from operationNodes inside the loop does not
        // disturb the iteration. Each direct child of parentId is removed, then its own children
        // are removed recursively, so the whole subtree goes. Example: [A, B(parent A), C(parent
        // B)] with parentId A removes B, and the call for B removes C, leaving [A].
        List<OperationNode> resultOperationNodes = new ArrayList<>(operationNodes);
        for(OperationNode on : resultOperationNodes){
            if (on.getParent() != null && on.getParent().getId() != null && on.getParent().getId().equals(parentId)) {
                operationNodes.remove(on);
                recursionToExcludeChildrenFromOperationNodes(operationNodes, on.getId());
            }
        }
    }


    /**
     * При удалении элемента уменьшаем значение order_number у нижестоящих элементов
     * @param id id удаляемого элемента
     * @return возвращает нижестоящие элементы
     */
    public List<OperationNode> getAndSaveAllLowerInOrderOperationNodes(@NonNull Long id) {
        // Siblings share the deleted node's parent, or are root nodes of the same tree when the
        // parent is null. Those whose orderNumber runs from the deleted node's number plus one up
        // to the current maximum are decremented by one. Example: siblings 1 to 5, deleting 3,
        // renumbers 4 and 5 to 3 and 4. A parent DTO without an id matches neither branch, so
        // nothing changes.
        List<OperationNode> operationNodes = new ArrayList<>();
        OperationNodeDTO operationNodeDTO = findById(id);
        if (operationNodeDTO.getParent() == null) {
            operationNodes = repository.findByOperationTreeIdAndParentNullAndOrderNumberBetween(
                                    operationNodeDTO.getOperationTree().getId(),
                                    operationNodeDTO.getOrderNumber() + 1,
                                    getMaxOrderNumber(operationNodeDTO));
        } else if (operationNodeDTO.getParent() != null && operationNodeDTO.getParent().getId() != null) {
            operationNodes = repository.findByOperationTreeIdAndParentIdAndOrderNumberBetween(
                                    operationNodeDTO.getOperationTree().getId(),
                                    operationNodeDTO.getParent().getId(),
                                    operationNodeDTO.getOrderNumber() + 1,
                                    getMaxOrderNumber(operationNodeDTO));
        }
        // The entities are changed in memory and written back in one saveAll call.
        operationNodes.stream().forEach(on -> on.setOrderNumber(on.getOrderNumber() - 1));
        repository.saveAll(operationNodes);
        return operationNodes;
    }

    /**
     * Returns pre-registration folders under parentId that have visible content, without the
     * operations themselves. Passing withOperations false is enough for
     * findAvailableOperationNodeDTOs to build the folder list.
     */
    @NotNull
    public List<OperationNodeDTO> findAvailableFoldersForPreregistrationByParentId(@NonNull Long departmentId, @NonNull Long parentId) {
        final boolean FOLDERS_ONLY = true;
        final boolean INCLUDE_OPERATIONS = false;
        return findOperationNodesVisibleForPreregistrationByParentId(departmentId, parentId, FOLDERS_ONLY, INCLUDE_OPERATIONS);
    }


    /**
     * Maps whatever the repository's findAvailableOperationNodes query returns for the parent id
     * and segment id. Unlike findAvailableOperationNodeDTOs, it applies no working-time filtering
     * and no availability trimming.
     */
    public List<OperationNodeDTO> findAvailableOperationNodes(@NonNull OperationNodeDTO operationNodeParentDTO,
                                                              @NonNull ClientSegmentDTO clientSegmentDTO) {
        List<OperationNode> operationNodes = repository.findAvailableOperationNodes(operationNodeParentDTO.getId(), clientSegmentDTO.getId());
        return mapper.toDTOS(operationNodes);
    }


    /**
     * Builds one level of the tree for display. Operations directly under parentId, or at the root
     * when parentId is zero or negative, come from the pre-registration or live-queue query chosen
     * by isForPreReg. A child folder is listed only if its recursive contents survive filtering,
     * but those contents are not added. Each DTO keeps only the availabilities for the requested
     * segment and scheme, and the level is sorted by orderNumber, so folders and operations
     * interleave.
     */
    @NotNull
    private List<OperationNodeDTO> findAvailableOperationNodeDTOs(@NonNull Long parentId, @NonNull Long handbooksKitId,
                                                                  @NonNull Long operationTreeId,
                                                                  @NonNull Boolean withFolders, @NonNull Boolean withOperations,
                                                                  @NonNull Boolean isForPreReg, @NonNull Long clientSegmentId,
                                                                  @NonNull Long dispatchingSchemeId, @NonNull DepartmentDTO departmentDTO) {

        // Выходной массив Папок и Услуг для отображения на клиентской части
        List<OperationNodeDTO> subFolderOperationNodesDTO;
        List<OperationNodeDTO> listOperationNodesDTO = new ArrayList<>();

        List<OperationNodeDTO> operationNodesDTO =
                isForPreReg ?
                        getPreRegOperationNodeDTOSByParentIdHandbooksKitIdAndOperationTreeId(parentId,
                                                                                        handbooksKitId,
                                                                                        operationTreeId,
                                                                                        clientSegmentId,
                                                                                        dispatchingSchemeId) :
                        getLiveQueueOperationNodeDTOSByParentIdOperationTreeIdClientSegmentId(parentId,
                                                                                        operationTreeId,
                                                                                        clientSegmentId,
                                                                                        dispatchingSchemeId);

        // Live-queue operations outside working time are dropped before being added.
        if ((operationNodesDTO.size() > 0) && withOperations) {
            removeNonWorkingTimeOperationNodeDTOs(isForPreReg, departmentDTO, operationNodesDTO);
            listOperationNodesDTO.addAll(operationNodesDTO);
        }

        // Folders are collected when requested, or whenever operations are not wanted. So
        // withFolders false together with withOperations false still returns folders.
        if (withFolders || withOperations.equals(false)) {
            List<OperationNodeDTO> subtreeFolders = null;

            if (isForPreReg) {
                subtreeFolders =
                        (parentId.longValue() > 0) ?
                                getPreRegChildFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId, clientSegmentId, dispatchingSchemeId) :
                                getPreRegRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId(operationTreeId, clientSegmentId, dispatchingSchemeId);
            } else {
                subtreeFolders =
                        (parentId.longValue() > 0) ?
                                getLiveQueueOperationNodeFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId, clientSegmentId, dispatchingSchemeId) :
                                getLiveQueueOperationNodeRootFoldersByOperationTreeId(operationTreeId, clientSegmentId, dispatchingSchemeId);
            }

            // A folder is kept when its subtree still yields at least one entry after the
            // working-time filter. The recursive result is only used for this test and is then
            // discarded.
            for (OperationNodeDTO subFolder : subtreeFolders) {
                subFolderOperationNodesDTO =
                        recursivelyFindSubFolderOperationNodesDTO(subFolder.getId(), handbooksKitId, operationTreeId,
                                                                  isForPreReg, clientSegmentId, dispatchingSchemeId,
                                                                  departmentDTO);
                removeNonWorkingTimeOperationNodeDTOs(isForPreReg, departmentDTO, subFolderOperationNodesDTO);
                if (subFolderOperationNodesDTO.size() > 0) {
                    listOperationNodesDTO.add(subFolder);
                }
            }
        }

        // Удаление иных сегментов и схем
        Predicate<OperationNodeAvailabilityDTO> notCurrentOperationNodeAvailability =
                opna -> !Objects.equals(opna.getClientSegment().getId(), clientSegmentId) ||
                         !Objects.equals(opna.getDispatchingScheme().getId(), dispatchingSchemeId);

        // removeIf changes each DTO's availability list in place. An availability stays only if
        // both its segment id and its scheme id equal the requested ones; Objects.equals counts
        // two null ids as equal.
        listOperationNodesDTO.forEach(op -> op.getOperationNodeAvailabilities().
                                            removeIf(notCurrentOperationNodeAvailability));

        // Comparator.comparing on the Integer order number needs every listed DTO to have a
        // non-null orderNumber.
        Collections.sort(listOperationNodesDTO, Comparator.comparing(OperationNodeDTO::getOrderNumber));
        return listOperationNodesDTO;
    }


    /**
     * These findById(...).get() lookups throw NoSuchElementException for an unknown id rather than
     * NotFoundException. The variants differ only in which mapper projection builds the DTO.
     */
    public OperationNodeDTO findByIdForModify(@NonNull Long id) {
        return mapper.toDTOWithOperationNodeAvailabilityLightweight(repository.findById(id).get());
    }


    public OperationNodeDTO findByIdForAvailabilityIntervals(@NonNull Long id) {
        return mapper.toDTOForAvailabilityIntervals(repository.findById(id).get());
    }


    public OperationNodeDTO findByIdForRegistrarWithoutOperationNodesAvailabilities(@NonNull Long id) {
        return mapper.toDTOForRegistrarWithoutOperationNodesAvailabilities(repository.findById(id).get());
    }


    /**
     * Uses the toDTOForPreReg projection.
     */
    public OperationNodeDTO findByIdWithOperationNodesAvailabilities(@NonNull Long id) {
        return mapper.toDTOForPreReg(repository.findById(id).get());
    }
    

    public OperationNodeDTO findByIdLightweight(@NonNull Long id) {
        return mapper.toDTOLightweight(repository.findById(id).get());
    }

    /**
     * Fetches the node that places the given operation in the given tree. The repository returns
     * the entity directly, and it is mapped with the lightweight projection.
     */
    public OperationNodeDTO findByOperationIdAndOperationTreeId(@NotNull Long operationId, @NotNull Long operationTreeId) {
        return mapper.toDTOLightweight(repository.findByOperationIdAndOperationTreeId(operationId, operationTreeId));
    }

    public List<OperationNodeDTO> findByOperationTreeHandbooksKitId(@NonNull Long handbooksKitId) {
        return mapper.toDTOS(repository.findByOperationTreeHandbooksKitId(handbooksKitId));
    }


    /**
     * Ordered ascending by orderNumber across the whole tree, so nodes of different parents
     * interleave. getUp and getDown return this list after a move.
     */
    public List<OperationNodeDTO> findByOperationTreeId(@NonNull Long operationTreeId) {
        return mapper.toDTOSForOperationNodeList(repository.findByOperationTreeIdOrderByOrderNumberAsc(operationTreeId));
    }

    public List<OperationNodeDTO> findByOperationTreeIdWithAllFields(@NonNull Long operationTreeId) {
        return mapper.toDTOS(repository.findByOperationTreeIdOrderByOrderNumberAsc(operationTreeId));
    }

    /**
     * Finds the sibling holding a given order number: under parentDTO when one is given, otherwise
     * among the tree's root nodes. getUp and getDown use it to find the neighbour to swap with.
     */
    public OperationNodeDTO findByOperationTreeIdAndOrderNumber(@NonNull Long operationTreeId, @NonNull Integer orderNumber, OperationNodeDTO parentDTO) {
        OperationNode operationNode;
        if (parentDTO != null) {
            operationNode = repository.findByOperationTreeIdAndOrderNumberAndParentId(operationTreeId, orderNumber, parentDTO.getId());
        } else {
            operationNode = repository.findByOperationTreeIdAndOrderNumberAndParentNull(operationTreeId, orderNumber);
        }
        return mapper.toDTO(operationNode);
    }


    /**
     * Collects pre-registration availability entries, always with the scheme from find1Green and
     * true as the final flag. A department id takes precedence over a city id, and a department
     * not visible in pre-registration yields an empty list. With neither id, findAllAvailability
     * gets a null department and the segment from find1PreRegistration.
     */
    public List<OperationNodeCustomDTO> findNamesByFilter(@NonNull FilterControllersDTO filterControllersDTO) {
        Long clientSegmentId;
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = new ArrayList<>();
        if (filterControllersDTO.getDepartmentId() != null) {
            Department department = departmentRepository.findById(filterControllersDTO.getDepartmentId()).get();
            // The segment is the non-editable one of the department's handbooks kit.
            clientSegmentId = clientSegmentService.findByHandbooksKitIdAndEditableFalse(department.getHandbooksKit().getId()).getId();
            if (department.getVisibleInPreRegistration()) {
                operationNodeCustomDTOS = operationNodeCustomService.findAllAvailability(filterControllersDTO.getDepartmentId(), clientSegmentId,
                        dispatchingSchemeService.find1Green().getId(), true);
            }
        } else {
            // With only a city given, results are collected from that city's departments that are
            // visible in pre-registration.
            if (filterControllersDTO.getCityId() != null) {
                // All departments are loaded and filtered in memory.
                List<Department> departments = departmentRepository.findAll();
                for (Department department : departments) {
                    if (Objects.equals(department.getCity().getId(), filterControllersDTO.getCityId()) && department.getVisibleInPreRegistration()) {
                        clientSegmentId = clientSegmentService.findByHandbooksKitIdAndEditableFalse(department.getHandbooksKit().getId()).getId();
                        List<OperationNodeCustomDTO> operationNodeCustomByCities = operationNodeCustomService.findAllAvailability(department.getId(), clientSegmentId,
                                dispatchingSchemeService.find1Green().getId(), true);

                        // Merges results across departments, keeping the first entry per operation
                        // node id. Example: one department gives nodes 10 and 11, another gives 11
                        // and 12; the result holds 10, 11 and 12, with 11 taken from the first
                        // department.
                        for (OperationNodeCustomDTO operationNodeCustomByCity : operationNodeCustomByCities) {
                            Boolean isContains = false;
                            for (OperationNodeCustomDTO operationNodeCustomDTO : operationNodeCustomDTOS) {
                                if (operationNodeCustomDTO.getOperationNodeId().equals(operationNodeCustomByCity.getOperationNodeId())) {
                                    isContains = true;
                                    break;
                                }
                            }
                            if (!isContains) {
                                operationNodeCustomDTOS.add(operationNodeCustomByCity);
                            }
                        }
                    }
                }
            } else {
                operationNodeCustomDTOS = operationNodeCustomService.findAllAvailability((Long) null, clientSegmentService.find1PreRegistration().getId(),
                        dispatchingSchemeService.find1Green().getId(), true);
            }
        }
        return operationNodeCustomDTOS;
    }


    /**
     * Pre-registration listing that always includes operations and includes folders as the caller
     * asks. Segment and scheme are picked as in
     * findOperationNodesVisibleForPreregistrationByParentId.
     */
    @NotNull
    public List<OperationNodeDTO> findAvailableOperationNodesForPreregistrationByParentId(@NonNull Long departmentId,
                                                                                          @NonNull Long parentId,
                                                                                          @NonNull Boolean withFolders) {
        final boolean INCLUDE_OPERATIONS = true;
        return findOperationNodesVisibleForPreregistrationByParentId(departmentId, parentId, withFolders, INCLUDE_OPERATIONS);
    }


    /**
     * Live-queue listing for one level of the department's tree. It uses the department's current
     * dispatching scheme and the caller's segment. When clientSegmentId is null, zero or negative,
     * it falls back to the kit's default segment. Example: clientSegmentId 0 selects the segment
     * from findByDefaultTrueAndHandbooksKitId for the department's handbooks kit.
     */
    @NotNull
    public List<OperationNodeDTO> findOperationNodesByDepartmentIdAndParentIdAndSegment(@NonNull Long departmentId,
                                                                                        @NonNull Long parentId,
                                                                                        Long clientSegmentId) {


        // При работе в нерабочее время передавать пустой массив
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);

        // An empty list comes back when today's schedule exclusion marks non-working time, or when
        // the lookup throws RegistrationNotPossibleException. Without an exclusion, the per-node
        // working-time filter in findAvailableOperationNodeDTOs still applies.
        try {
            ScheduleExclusionDTO scheduleExclusionDTO = scheduleExclusionService.getScheduleExclusion(departmentDTO, LocalDate.now());
            if (scheduleExclusionDTO != null &&
                scheduleExclusionService.isNonWorkingTime(departmentDTO, scheduleExclusionDTO)
            ) {
                return Collections.emptyList();
            }
        } catch (RegistrationNotPossibleException e) {
            return Collections.emptyList();
        }

        final Boolean IS_FOR_PRE_REGISTRATION = false;
        final Boolean WITH_FOLDERS = true;
        final Boolean WITH_OPERATIONS = true;

        // Получено с клиентской стороны
        Long clientSegmentIdLocal;

        Long dispatchingSchemeId = departmentDTO.getCurrentDispatchingScheme().getId();

        // Определяются из отделения
        Long handbooksKitId = departmentDTO.getHandbooksKit().getId();
        Long operationTreeId = departmentDTO.getOperationTree().getId();

        if (clientSegmentId != null && clientSegmentId > 0 ) {
            clientSegmentIdLocal = clientSegmentId;
        } else {
            clientSegmentIdLocal = clientSegmentService.findByDefaultTrueAndHandbooksKitId(handbooksKitId).getId();
        }


        return findAvailableOperationNodeDTOs(parentId, handbooksKitId, operationTreeId,
                                              WITH_FOLDERS, WITH_OPERATIONS,
                                              IS_FOR_PRE_REGISTRATION, clientSegmentIdLocal,
                                              dispatchingSchemeId, departmentDTO);
    }


    /**
     * Flat pre-registration list of every node in the department's tree whose operation belongs to
     * its handbooks kit and is visible in pre-registration, in orderNumber order. Each ancestor
     * folder is added once, right after the first operation that needs it, nearest parent first.
     * Example: operation X in folder F in root folder G, then operation Y in F, gives X, F, G, Y.
     * The climb for Y stops at F, which is already present.
     */
    @NotNull
    public List<OperationNodeDTO> findOperationNodesAvailableForPreregistration(@NonNull Long departmentId,
                                                                                @NonNull Boolean withFolders,
                                                                                @NonNull Boolean withOperations) {
        List<OperationNodeDTO> listOperationNodesDTO = new ArrayList<>();
        // Holds the ids of folders already added and is shared by every climb, so a folder reached
        // from several operations appears once. Its ancestors were added together with it.
        List<Long> addedFolders = new ArrayList<>();
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
        // Достаём все услуги, где стоит флаг «Видимость в предварительной регистрации»
        List<Operation> operations = operationRepository.findByHandbooksKitIdAndVisibleInPreRegistrationTrue(
                                        departmentDTO.getHandbooksKit().getId());

        List<OperationNode> operationNodes =
                repository.findByOperationInAndOperationTreeIdAndOperationNotNullOrderByOrderNumber(
                        operations,
                        departmentDTO.getOperationTree().getId());
        List<OperationNodeDTO> operationNodeListDTO =
                operationNodeMapper.toDTOSForOperationNodeList(operationNodes);

        for (OperationNodeDTO operationNodeDTO : operationNodeListDTO) {
            // Добавление операций

            if (withOperations) {
                listOperationNodesDTO.add(operationNodeDTO);
            }

            // Добавление папок, в которых лежат эти услуги
            if (withFolders || withOperations.equals(false)) {
                OperationNodeDTO parentNodeDTO = operationNodeDTO.getParent();
                if (parentNodeDTO != null) {
                    // Optional.of around the repository's Optional, followed by get, returns that
                    // same Optional, so orElse(null) yields the parent folder or null.
                    OperationNode parentFolder = Optional.of(repository.findById(parentNodeDTO.getId())).get().orElse(null);
                    // Добавляем все папки, которые лежат над текущей, вверх по дереву
                    new Object() {
                        OperationNodeDTO currentOperationNodeDTO;
                        boolean addUpTreeFolders(OperationNode initParentFolder) {
                            // Папка может не найтись, тогда подъём по дереву прекращается
                            if (initParentFolder != null) {
                                if (!addedFolders.contains(initParentFolder.getId())) {
                                    // Folders use the toDTOForRegistrar projection, while the
                                    // operations use toDTOSForOperationNodeList.
                                    currentOperationNodeDTO =
                                            mapper.toDTOForRegistrar(initParentFolder);
                                    listOperationNodesDTO.add(currentOperationNodeDTO);
                                    addedFolders.add(currentOperationNodeDTO.getId());

                                    OperationNode parentFolder = null;
                                    if (currentOperationNodeDTO.getParent() != null) {
                                        parentFolder = repository.findById(currentOperationNodeDTO.getParent().getId()).
                                                orElse(null);
                                    }

                                    return addUpTreeFolders(parentFolder);
                                }
                                return true;
                            }
                            return true;
                        }
                    }.addUpTreeFolders(parentFolder);
                }
            }
        }
        return listOperationNodesDTO;
    }


    /**
     * Shared pre-registration path. The segment is the kit's non-editable one and the scheme comes
     * from find1Green, not from the department's current scheme as in the live-queue path.
     */
    @NotNull
    private List<OperationNodeDTO> findOperationNodesVisibleForPreregistrationByParentId(@NonNull Long departmentId,
                                                                                         @NonNull Long parentId,
                                                                                         @NonNull Boolean withFolders,
                                                                                         @NonNull Boolean withOperations) {
        final Boolean FOR_PRE_REGISTRATION = true;

        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);

        // Определяются из отделения
        Long handbooksKitId = departmentDTO.getHandbooksKit().getId();
        Long operationTreeId = departmentDTO.getOperationTree().getId();

        Long clientSegmentIdLocal = clientSegmentService.findByHandbooksKitIdAndEditableFalse(handbooksKitId).getId();

        Long greenSchemeId = dispatchingSchemeService.find1Green().getId();


        return findAvailableOperationNodeDTOs(parentId, handbooksKitId, operationTreeId,
                                              withFolders, withOperations,
                                              FOR_PRE_REGISTRATION, clientSegmentIdLocal,
                                              greenSchemeId, departmentDTO);
    }


    /**
     * Uses the child query when parentId is positive and the root query otherwise. Both filter by
     * segment and scheme and are mapped with the registrar projection.
     */
    private List<OperationNodeDTO> getLiveQueueOperationNodeDTOSByParentIdOperationTreeIdClientSegmentId(
                                            @NonNull Long parentId, @NonNull Long operationTreeId,
                                            @NonNull Long clientSegmentId, @NonNull Long dispatchingSchemeId) {
        List<OperationNode> operationNodes =
                (parentId.longValue() > 0) ?
                        repository.findAllVisibleChildOperationNodesWoFolders(operationTreeId,
                                parentId, clientSegmentId,
                                dispatchingSchemeId) :
                        repository.findAllVisibleRootOperationNodesWoFolders(operationTreeId,
                                clientSegmentId, dispatchingSchemeId);

        return mapper.toDTOSForRegistrar(operationNodes);
    }


    /**
     * Returns all nodes of the department's tree with no ordering requested, mapped with
     * toDTOSForVoc. An unknown department id makes Optional.get throw.
     */
    public List<OperationNodeDTO> findOperationNodesByDepartmentId(@NonNull Long departmentId) {
        Department department = departmentRepository.findById(departmentId).get();
        List<OperationNode> operationNodes = repository.findByOperationTree(department.getOperationTree());
        return mapper.toDTOSForVoc(operationNodes);
    }


    /**
     * Child folders filtered by segment and scheme. The pre-registration variant runs the same
     * query but maps with toDTOSForPreReg.
     */
    private List<OperationNodeDTO> getLiveQueueOperationNodeFoldersByParentIdClientSegmentIdDispatchingSchemeId(
                                        @NonNull Long parentId, @NonNull Long clientSegmentId,
                                        @NonNull Long dispatchingSchemeId) {

        return mapper.toDTOSForRegistrar(repository.
                findFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId, clientSegmentId, dispatchingSchemeId));
    }


    /**
     * Same query and projection as
     * getPreRegRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId, so both return the
     * same content.
     */
    public List<OperationNodeDTO> getLiveQueueOperationNodeRootFoldersByOperationTreeId(
                                            @NonNull Long operationTreeId, @NonNull Long clientSegmentId,
                                            @NonNull Long dispatchingSchemeId) {
        return mapper.toDTOSForOperationNodeList(repository.
                findRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId(operationTreeId, clientSegmentId, dispatchingSchemeId));
    }


    /**
     * Moves a node down one place by swapping order numbers with the next sibling, then returns
     * the tree ordered. Example: a node at 2 with siblings up to 4 takes 3, and the sibling at 3
     * takes 2. A node already at the maximum stays put and null is returned. The swap expects some
     * sibling to hold the number plus one.
     */
    public List<OperationNodeDTO> getDown(@NonNull Long id) {
        OperationNodeDTO movableOperationNodeDTO = findById(id);
        Integer maxOrderNumber =  getMaxOrderNumber(movableOperationNodeDTO);
        if (!maxOrderNumber.equals(movableOperationNodeDTO.getOrderNumber())) {
            Long operationTreeId = movableOperationNodeDTO.getOperationTree().getId();
            Integer lowerOrderNumber = movableOperationNodeDTO.getOrderNumber() + 1;
            OperationNodeDTO lowerOperationNodeDTO = findByOperationTreeIdAndOrderNumber(operationTreeId, lowerOrderNumber,
                                                                                    movableOperationNodeDTO.getParent());
            lowerOperationNodeDTO.setOrderNumber(movableOperationNodeDTO.getOrderNumber());
            movableOperationNodeDTO.setOrderNumber(lowerOrderNumber);
            // Both DTOs are saved separately through the inherited save, the neighbour first.
            save(lowerOperationNodeDTO);
            save(movableOperationNodeDTO);
            return findByOperationTreeId(operationTreeId);
        } else {
            return null;
        }
    }


    /**
     * Returns the highest orderNumber among the node's siblings, read from the first row of a
     * descending query, or 0 when none is found. A parent DTO without an id counts as root here.
     */
    public Integer getMaxOrderNumber(@NonNull OperationNodeDTO operationNodeDTO) {
        Integer orderNumber = 0;
        OperationNode operationNode;

        if (operationNodeDTO.getParent() != null && operationNodeDTO.getParent().getId() != null) {
            operationNode = repository.findFirstByOperationTreeIdAndParentIdOrderByOrderNumberDesc(
                                              operationNodeDTO.getOperationTree().getId(),
                                              operationNodeDTO.getParent().getId());
        } else {
            operationNode = repository.findFirstByOperationTreeIdAndParentNullOrderByOrderNumberDesc(
                                              operationNodeDTO.getOperationTree().getId());
        }
        orderNumber = operationNode != null ? operationNode.getOrderNumber() : 0;
        return orderNumber;
    }

    /**
     * Picks a ticket limit by way of queuing. Ticket kiosk and administration module use their
     * pre-registration limit, or the live-queue limit otherwise. Internet uses its
     * pre-registration limit, or a fixed 0 for the live queue. Any other way uses ticketLimit
     * whatever forPreRegistration is. Example: internet with forPreRegistration false returns 0,
     * while a null configured limit becomes -1.
     */
    public Integer getLiveLimitValueByType(@NonNull Long operationNodeId,
                                           @NonNull Long wayOfQueuingId,
                                           boolean forPreRegistration) {
        OperationNodeDTO operationNodeDTO = findById(operationNodeId);
        final Integer limit;

        if (wayOfQueuingId == Constants.WAY_OF_QUEUING_TICKET_KIOSK_ID) {
            limit = forPreRegistration ? operationNodeDTO.getPreRegistrationTicketKioskTicketLimit() :
                    operationNodeDTO.getLiveQueueTicketLimit();
        } else if (wayOfQueuingId == Constants.WAY_OF_QUEUING_INTERNET_ID) {
            limit = forPreRegistration ? operationNodeDTO.getPreRegistrationInternetTicketLimit() : 0;
        } else if (wayOfQueuingId == Constants.WAY_OF_QUEUING_ADMIN_MODULE_ID) {
            limit = forPreRegistration ? operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit() :
                    operationNodeDTO.getLiveQueueTicketLimit();
        } else {
            limit = operationNodeDTO.getTicketLimit();
        }

        // -1 - ограничения нет
        return limit == null ? -1 : limit;
    }


    /**
     * Returns the lowest orderNumber among the node's siblings from an ascending query, or 0 when
     * none is found. getUp treats 0 as a reason not to move.
     */
    public Integer getMinOrderNumber(@NonNull OperationNodeDTO operationNodeDTO) {
        Integer orderNumber = 0;
        OperationNode operationNode;

        if (operationNodeDTO.getParent() != null && operationNodeDTO.getParent().getId() != null) {
            operationNode = repository.findFirstByOperationTreeIdAndParentIdOrderByOrderNumberAsc(
                    operationNodeDTO.getOperationTree().getId(),
                    operationNodeDTO.getParent().getId());
        } else {
            operationNode = repository.findFirstByOperationTreeIdAndParentNullOrderByOrderNumberAsc(
                    operationNodeDTO.getOperationTree().getId());
        }
        orderNumber = operationNode != null ? operationNode.getOrderNumber() : 0;
        return orderNumber;
    }


    /**
     * Same folder query as the live-queue variant, mapped with the pre-registration projection.
     */
    private List<OperationNodeDTO> getPreRegChildFoldersByParentIdClientSegmentIdDispatchingSchemeId(
                                        @NonNull Long parentId, @NonNull Long clientSegmentId,
                                        @NonNull Long dispatchingSchemeId) {
        return mapper.toDTOSForPreReg(repository.
                    findFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId, clientSegmentId, dispatchingSchemeId));
    }


    /**
     * Uses the folder query for a positive parentId and the root query otherwise, both limited to
     * nodes visible in pre-registration for the segment and scheme. The list must be mutable for
     * the removeIf below. Folders have a null operation, so that filter never removes them.
     */
    private List<OperationNodeDTO> getPreRegOperationNodeDTOSByParentIdHandbooksKitIdAndOperationTreeId(
                                            @NonNull Long parentId, @NonNull Long handbooksKitId,
                                            @NonNull Long operationTreeId, @NonNull Long clientSegmentId,
                                            @NonNull Long dispatchingSchemeId) {

        List<OperationNode> operationNodes =
                (parentId.longValue() > 0) ?
                    repository.findOperationNodesInFolderVisibleForPreReg(operationTreeId, parentId,
                                                                          clientSegmentId, dispatchingSchemeId) :
                   repository.findOperationNodesInRootVisibleForPreReg(operationTreeId,
                                                                       clientSegmentId, dispatchingSchemeId);

        // Удаление информационных Услуг
        operationNodes.removeIf(on -> (on.getOperation() != null) && on.getOperation().getInfo());

        return mapper.toDTOSForPreReg(operationNodes);
    }


    /**
     * Moves a node up one place by swapping order numbers with the previous sibling. Example: a
     * node at 3 whose lowest sibling is 1 takes 2, and the sibling at 2 takes 3. Null is returned
     * when the node already holds the minimum or when the minimum is 0.
     */
    public List<OperationNodeDTO> getUp(@NonNull Long id) {
        OperationNodeDTO movableOperationNodeDTO = findById(id);
        Integer minOrderNumber =  getMinOrderNumber(movableOperationNodeDTO);
        if ((minOrderNumber != 0) && !minOrderNumber.equals(movableOperationNodeDTO.getOrderNumber())) {
            Long operationTreeId = movableOperationNodeDTO.getOperationTree().getId();
            Integer higherOrderNumber = movableOperationNodeDTO.getOrderNumber() - 1;
            OperationNodeDTO higherOperationNodeDTO = findByOperationTreeIdAndOrderNumber(operationTreeId, higherOrderNumber,
                                                                                movableOperationNodeDTO.getParent());
            higherOperationNodeDTO.setOrderNumber(movableOperationNodeDTO.getOrderNumber());
            movableOperationNodeDTO.setOrderNumber(higherOrderNumber);
            save(higherOperationNodeDTO);
            save(movableOperationNodeDTO);
            return findByOperationTreeId(operationTreeId);
        } else {
            return null;
        }
    }


    /**
     * Root folders for pre-registration, filtered in the query by segment and scheme.
     */
    public List<OperationNodeDTO> getPreRegRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId(
                                                     @NonNull Long operationTreeId, @NonNull Long clientSegmentId,
                                                     @NonNull Long dispatchingSchemeId) {
        return mapper.toDTOSForOperationNodeList(repository.
                findRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId(operationTreeId, clientSegmentId, dispatchingSchemeId));
    }


    /**
     * Depth-first flattening of one folder's subtree. It first lists the folder's operations that
     * remain after the working-time filter. Then, for each child folder with non-empty content, it
     * lists the folder followed by everything under it. Example: P holds operation a, folder Q
     * with operation b, and empty folder R; the result for P is a, Q, b, and R is left out.
     */
    @NotNull
    private List<OperationNodeDTO> recursivelyFindSubFolderOperationNodesDTO(@NonNull Long parentId,
                                                                             @NonNull Long handbooksKitId,
                                                                             @NonNull Long operationTreeId,
                                                                             @NonNull Boolean isForPreReg,
                                                                             @NonNull Long clientSegmentId,
                                                                             @NonNull Long dispatchingSchemeId,
                                                                             @NonNull DepartmentDTO departmentDTO) {
        // Выходной массив Папок и Услуг для отображения на клиентской части
        List<OperationNodeDTO> listSubFolderOperationNodesDTO = new ArrayList<>();

        List<OperationNodeDTO> operationNodesDTO =
                isForPreReg ?
                        getPreRegOperationNodeDTOSByParentIdHandbooksKitIdAndOperationTreeId(parentId,
                                                                                        handbooksKitId,
                                                                                        operationTreeId,
                                                                                        clientSegmentId,
                                                                                        dispatchingSchemeId) :
                        getLiveQueueOperationNodeDTOSByParentIdOperationTreeIdClientSegmentId(parentId,
                                                                                        operationTreeId,
                                                                                        clientSegmentId,
                                                                                        dispatchingSchemeId);
        removeNonWorkingTimeOperationNodeDTOs(isForPreReg, departmentDTO, operationNodesDTO);

        if (operationNodesDTO.size() > 0) {
            listSubFolderOperationNodesDTO.addAll(operationNodesDTO);
        }

        List<OperationNodeDTO> subtreeFolders =
                isForPreReg ?
                              getPreRegChildFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId,
                                                                                           clientSegmentId,
                                                                                           dispatchingSchemeId) :
                              getLiveQueueOperationNodeFoldersByParentIdClientSegmentIdDispatchingSchemeId(parentId,
                                                                                                  clientSegmentId,
                                                                                                  dispatchingSchemeId);


        for (OperationNodeDTO subFolder : subtreeFolders) {
            List<OperationNodeDTO> childFolderOperationNodesDTO =
                    recursivelyFindSubFolderOperationNodesDTO(subFolder.getId(), handbooksKitId, operationTreeId,
                                                              isForPreReg, clientSegmentId, dispatchingSchemeId,
                                                              departmentDTO);

            if (childFolderOperationNodesDTO.size() > 0) {
                listSubFolderOperationNodesDTO.add(subFolder);
                listSubFolderOperationNodesDTO.addAll(childFolderOperationNodesDTO);
            }
        }

        return listSubFolderOperationNodesDTO;
    }


    /**
     * The predicate tests isForPreReg first, so in pre-registration no node is looked up at all.
     * For the live queue, each node is reloaded through findById and passed to
     * scheduleService.isNonWorkingTime, one lookup per node. The given list must support removeIf.
     */
    private void removeNonWorkingTimeOperationNodeDTOs(@NonNull Boolean isForPreReg,
                                                       @NonNull DepartmentDTO departmentDTO,
                                                       List<OperationNodeDTO> operationNodesDTO) {

        // Для предварительной записи нерабочее время не учитывается
        operationNodesDTO.removeIf(on -> !isForPreReg &&
                scheduleService.isNonWorkingTime(departmentDTO, findById(on.getId())));
    }

    /**
     * Gathers nodes visible in pre-registration, either for one pre-registration department or
     * across the distinct trees of all such departments. It throws NotFoundException when there is
     * no such department. folderAndOperation then prunes the combined list to operations and the
     * folders above them before mapping.
     */
    public List<OperationNodeDTO> findByOperationIsVisibleInPreRegistration(Long departmentId) {

        List<OperationTree> operationTrees = new ArrayList<>();
        List<OperationNode> operationNodes = new ArrayList<>();

        if (departmentId == null) {
            operationTrees = departmentRepository.findDistinctOperationTreesAndVisibleInPreRegistration();
            if (operationTrees.isEmpty()) {
                throw new NotFoundException("Убедитесь, что в БД есть хотя бы одно отделение, " +
                        "для которого доступна предварительная запись и назначен пакет конфигураций.");
            }
        } else {
            Department department = departmentRepository.findByIdAndVisibleInPreRegistration(departmentId, true);
            if (department == null) {
                throw new NotFoundException("Отделение не найдено или для него недоступна предварительная запись.");
            }
            operationTrees.add(department.getOperationTree());
        }

        for(OperationTree operationTree : operationTrees) {
            operationNodes.addAll(repository.findByOperationTreeAndVisibleInPreRegistration(operationTree, true));
        }

        folderAndOperation(operationNodes);

        return mapper.toDTOSForPreReg(operationNodes);
    }

    /**
     * Keeps operations and the folders on their parent chains, and removes everything else from
     * operationNodes in place. The map starts with each operation's id marked false, meaning not
     * yet visited. Example: operation X in folder F in root folder G, plus folder H with nothing
     * under it; the map grows to X, F and G, so those stay and H is removed.
     */
    public void folderAndOperation(List<OperationNode> operationNodes){
        HashMap <Long, Boolean> fo = new HashMap<>();
        //Создаем хеш мап из всех операций
        operationNodes
                .stream()
                .filter(o -> (o.getOperation() != null))
                .forEach(o -> fo.put(o.getId(), false));
        //Запуск рекурсии
        folderAndOperationGetter(fo, operationNodes);
        //Возвращаем только операции с папками
        operationNodes.removeIf(o -> (!fo.containsKey(o.getId())));
    }

    /**
     * Each pass scans entries until it reaches an unvisited node that has a parent. It puts that
     * parent's id as unvisited, marks the entry visited and breaks, because the entry-set iterator
     * must not advance after the map gains a key. It then recurses for a fresh pass. Entries
     * without a parent, or whose id is absent from the list, are simply marked visited. Recursion
     * ends when no false value remains.
     */
    private void folderAndOperationGetter (HashMap<Long, Boolean> fo, List<OperationNode> operationNodes) {
        if (!fo.isEmpty() && fo.containsValue(false)) {
            //Обходим ещё не посещённые элементы
            for(Map.Entry<Long,Boolean> entry : fo.entrySet()) {
                if (!entry.getValue() && operationNodes.stream().anyMatch(o -> (Objects.equals(o.getId(), entry.getKey()) && o.getParent() != null))) {
                    //Если операция не посещалась и имеет родителя, мы присоединяем через рекурсию к нашей операции, папку
                    operationNodes
                            .stream()
                            .filter(o -> (Objects.equals(o.getId(), entry.getKey()) && (o.getParent() != null)))
                            .forEach(o -> fo.put(o.getParent().getId(), false));
                    //Операция посетилась
                    entry.setValue(true);
                    break;
                } else entry.setValue(true);
                // Stops the pass once every entry is visited; the recursive call below then finds
                // no false value and returns.
                if (!fo.containsValue(false)) break;
            }
            folderAndOperationGetter(fo, operationNodes);
        }
    }

    /**
     * The department's whole tree ordered by orderNumber, with no segment, scheme or working-time
     * filtering, in the registrar projection.
     */
    @NotNull
    public List<OperationNodeDTO> getOperationNodesFullTreeByDepartmentId(@NonNull Long departmentId) {

        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
        Long operationTreeId = departmentDTO.getOperationTree().getId();

        List<OperationNode> operationNodes = repository.findByOperationTreeIdOrderByOrderNumberAsc(operationTreeId);
        return mapper.toDTOSForRegistrar(operationNodes);
    }

    /**
     * One repository lookup per id. The result keeps the input order and size, with null in place
     * of any id not found.
     */
    @NotNull
    public List<OperationNode> getOperationNodesListByIds(List<Long> operationNodeIds) {
       return
        operationNodeIds
                .stream()
                .map(operationNodeId -> repository.findById(operationNodeId).orElse(null))
                .collect(Collectors.toList());
    }
    
    /**
     * Maps each entity with the registrar projection that omits availabilities, keeping the list
     * order.
     */
    @NotNull
    public List<OperationNodeDTO> toOperationNodeDTOs(List<OperationNode> operationNodes) {
        List<OperationNodeDTO> operationNodeDTOS =
                operationNodes
                        .stream()
                        .map(operationNode -> operationNodeMapper.toDTOForRegistrarWithoutOperationNodesAvailabilities(operationNode))
                        .collect(Collectors.toList());
        return operationNodeDTOS;
    }

}
