/*
 * Builds lists of operation-node DTOs, one per node of an operation tree that has an availability
 * record for a given client segment and dispatching scheme. The public entry points resolve a
 * department into its operation tree, current dispatching scheme and a client segment, then
 * delegate to the tree-level findAllAvailability, which loads nodes in order, drops info
 * operations and maps each node together with its availability. Cross-tree variants loop over the
 * distinct operation trees and use each tree's non-editable segment. Pre-registration variants use
 * a fixed dispatching scheme constant and can prune folders that hold no visible operation.
 */
package q5.service.customdtobased;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.ClientSegment;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.User;
import q5.dto.ClientSegmentDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.exception.NotFoundException;
import q5.mapper.custom.OperationNodeCustomMapper;
import q5.repository.ClientRepository;
import q5.repository.ClientSegmentRepository;
import q5.repository.DepartmentRepository;
import q5.repository.DispatchingSchemeRepository;
import q5.repository.OperationNodeAvailabilityRepository;
import q5.repository.OperationNodeRepository;
import q5.service.ClientSegmentService;
import q5.service.GroupingService;
import q5.service.UserService;

@AllArgsConstructor
@Service
@Transactional
public class OperationNodeCustomService {
    //region Services
    private final ClientSegmentService clientSegmentService;
    private final GroupingService groupingService;
    private final UserService userService;
    //endregion
    //region Mappers
    private final OperationNodeCustomMapper operationNodeCustomMapper;
    //endregion
    //region Repo
    private final ClientRepository clientRepository;
    private final ClientSegmentRepository clientSegmentRepository;
    private final DepartmentRepository departmentRepository;
    private final DispatchingSchemeRepository dispatchingSchemeRepository;
    private final OperationNodeAvailabilityRepository operationNodeAvailabilityRepository;
    private final OperationNodeRepository operationNodeRepository;
    //endregion

    //region Find all custom
    public List<OperationNodeCustomDTO> findAllAvailability(@NonNull Long departmentId, @NonNull Boolean isOnlyVisible, @NonNull Long clientSegmentId) {
        // Optional.get() throws NoSuchElementException when no department has this id; the
        // department is loaded only to read its current dispatching scheme.
        Department department = departmentRepository.findById(departmentId).get();
        return findAllAvailability(departmentId, clientSegmentId, department.getCurrentDispatchingScheme().getId(), isOnlyVisible);
    }

    /**
     * A null departmentId switches to the cross-tree search, which ignores clientSegmentId and
     * picks a segment per tree instead.
     */
    public List<OperationNodeCustomDTO> findAllAvailability(Long departmentId, Long clientSegmentId, @NonNull Long dispatchingSchemeId,
                                                            @NonNull Boolean isOnlyVisible) {
        // ВСЕ пакеты конфигураций. (Перекрестно)
        if (departmentId == null) {
            return findAllAvailability(dispatchingSchemeId, isOnlyVisible);
        }
        // The result is a fresh ArrayList, so callers such as findAllByTransferClient can removeIf
        // on it.
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = new ArrayList<>();
        Department department = departmentRepository.findById(departmentId).get();
        List<OperationNodeCustomDTO> operationNodeCustomByOperationTreeDTOS =
                findAllAvailability(
                        department.getOperationTree(),
                        clientSegmentId,
                        dispatchingSchemeId,
                        isOnlyVisible);
        operationNodeCustomDTOS.addAll(operationNodeCustomByOperationTreeDTOS);
        return operationNodeCustomDTOS;
    }

    /**
     * Returns the nodes a client can be moved to: the department's available nodes under its
     * current scheme, minus the current node, info operations and, for a multioperation, nodes
     * already served.
     */
    public List<OperationNodeCustomDTO> findAllByTransferClient(@NonNull Long departmentId, @NonNull Long operationNodeId, Long clientSegmentId, @NonNull Boolean isOnlyVisible, Long multioperationNumber) {
        Department department = departmentRepository.findById(departmentId).get();
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = findAllAvailability(
                departmentId,
                clientSegmentId,
                department.getCurrentDispatchingScheme().getId(),
                isOnlyVisible);
        // Удаляем текущую услугу и информационные услуги.
        operationNodeCustomDTOS.removeIf(on -> on.getOperationNodeId().equals(operationNodeId) || (on.getOperation() != null && on.getOperation().getInfo()));
        // Удаляем уже обслуженные услуги мультиоперации.
        if (multioperationNumber != null) {
            // Every client sharing the multioperation number is checked; only those whose status
            // id equals the served-status constant remove their node, so pending parts of the
            // multioperation stay selectable.
            List<Client> clients = clientRepository.findByMultioperationNumber(multioperationNumber);
            for (Client client : clients) {
                if (client.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID)) {
                    operationNodeCustomDTOS.removeIf(on -> on.getOperationNodeId().equals(client.getOperationNode().getId()));
                }
            }
        }
        return operationNodeCustomDTOS;
    }

    /**
     * Resolves the group qualification for the operation, segment and the department's care
     * scheme, then reports whether userService returns at least one user for that qualification id
     * and the two priority constants.
     */
    public Boolean isServicedByOperator(@NonNull Long departmentId, @NonNull Long operationId, Long clientSegmentId) {
        // Определяем гр квалификацию соответствующую текущей услуге.
        GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(
                operationId,
                clientSegmentId,
                departmentRepository.findById(departmentId).get().getCareScheme().getId());
        List<User> userDTOS = userService.getByGroupQualificationIdAndPriority(groupQualificationDTO.getId(),
                Constants.PRIORITY_PRIMARY_ID, Constants.PRIORITY_SECONDARY_ID);
        // An empty user list gives false; any non-empty list gives true.
        if (userDTOS.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Gathers available nodes from every distinct operation tree, all under the same dispatching
     * scheme.
     */
    public List<OperationNodeCustomDTO> findAllAvailability(@NonNull Long dispatchingSchemeId, @NonNull Boolean isOnlyVisible) {
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = new ArrayList<>();
        List<OperationTree> operationTrees = departmentRepository.findDistinctOperationTrees();
        for (OperationTree operationTree : operationTrees) {
            // Each tree is matched with the non-editable client segment of its handbooks kit;
            // trees whose kit has no such segment contribute nothing.
            Optional<ClientSegment> clientSegment = clientSegmentRepository.findByHandbooksKitIdAndEditableFalse(operationTree.getHandbooksKit().getId());
            if (clientSegment.isPresent()) {
                operationNodeCustomDTOS.addAll(findAllAvailability(operationTree, clientSegment.get().getId(), dispatchingSchemeId, isOnlyVisible));
            }
        }
        return operationNodeCustomDTOS;
    }

    /**
     * Uses the default client segment of the department's handbooks kit and the department's
     * current dispatching scheme.
     */
    public List<OperationNodeCustomDTO> findAllAvailability(@NonNull Boolean isOnlyVisible, @NonNull Long departmentId) {
        Long handbooksKitId = departmentRepository.findById(departmentId).get().getHandbooksKit().getId();
        Long clientSegmentId = clientSegmentService.findByDefaultTrueAndHandbooksKitId(handbooksKitId).getId();
        Department department = departmentRepository.findById(departmentId).get();
        return findAllAvailability(
                departmentId,
                clientSegmentId,
                department.getCurrentDispatchingScheme().getId(),
                isOnlyVisible);
    }

    /**
     * The client segment is derived from the authorization method and string within the
     * department's handbooks kit, and the list is always built with isOnlyVisible set to false.
     */
    public List<OperationNodeCustomDTO> findByDepartmentAndAuthorizationString(@NonNull Long departmentId, @NonNull Long authorizationMethodId, @NonNull String clientAuthorizationString1) {
        Department department = departmentRepository.findById(departmentId).get();
        ClientSegmentDTO clientSegmentDTO = clientSegmentService.getClientSegmentByAuthorization(
                authorizationMethodId,
                clientAuthorizationString1,
                department.getHandbooksKit().getId());
        Long clientSegmentId = clientSegmentDTO.getId();
        return findAllAvailability(
                departmentId,
                clientSegmentId,
                department.getCurrentDispatchingScheme().getId(),
                false);
    }

    /**
     * Core lookup used by the other findAllAvailability overloads; the order of the result follows
     * the nodes' orderNumber.
     */
    public List<OperationNodeCustomDTO> findAllAvailability(@NonNull OperationTree operationTree, Long clientSegmentId, @NonNull Long dispatchingSchemeId, @NonNull Boolean isOnlyVisible) {
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = new ArrayList<>();
        List<OperationNode> operationNodes = operationNodeRepository.findByOperationTreeOrderByOrderNumberAsc(operationTree);
        // Nodes with no operation, which are folders, are kept; only nodes whose operation is
        // flagged as info are dropped.
        operationNodes.removeIf(on -> on.getOperation() != null && on.getOperation().getInfo());
        // The scheme is fetched only to reuse its id, so a missing scheme fails here with
        // NoSuchElementException before any node is queried.
        DispatchingScheme currentDispatchingScheme = dispatchingSchemeRepository.findById(dispatchingSchemeId).get();
        // Cписок всех тумблеров для операционной ноды + OperationNodeAvailability
        for (OperationNode operationNode : operationNodes) {
            Optional<OperationNodeAvailability> ona;
            // When only visible nodes are wanted, the repository query gets two extra true
            // arguments; otherwise it matches on segment, scheme and node alone.
            if (isOnlyVisible) {
                ona = operationNodeAvailabilityRepository.findOperationNodeAvailability(
                        clientSegmentId
                        , currentDispatchingScheme.getId()
                        , operationNode.getId()
                        , true
                        , true);
            } else {
                ona = operationNodeAvailabilityRepository.findOperationNodeAvailability(
                        clientSegmentId
                        , currentDispatchingScheme.getId()
                        , operationNode.getId());
            }
            // A node without a matching availability record is left out, so the output can be
            // shorter than the node list.
            if (ona.isPresent()) {
                operationNodeCustomDTOS.add(operationNodeCustomMapper.toDTO(operationNode, ona.get()));
            }
        }
        return operationNodeCustomDTOS;
    }

    /**
     * A null departmentId selects every distinct operation tree of departments visible in
     * pre-registration; an id selects only that department's tree.
     */
    public List<OperationNodeCustomDTO> findAllAvailabilityPreRegistration(Long departmentId, @NonNull Boolean isOnlyVisible) {
        // ВСЕ пакеты конфигураций. (Перекрестно)
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = new ArrayList<>();
        List<OperationTree> operationTrees = new ArrayList<>();
        if (departmentId == null) {
            operationTrees = departmentRepository.findDistinctOperationTreesAndVisibleInPreRegistration();
            // An empty tree list is treated as a configuration problem and raises
            // NotFoundException instead of returning an empty list.
            if (operationTrees.isEmpty()) {
                throw new NotFoundException("\u0423\u0431\u0435\u0434\u0438\u0442\u0435\u0441\u044c, \u0447\u0442\u043e \u0432 \u0411\u0414 \u0435\u0441\u0442\u044c \u0445\u043e\u0442\u044f \u0431\u044b \u043e\u0434\u043d\u043e \u043e\u0442\u0434\u0435\u043b\u0435\u043d\u0438\u0435, \u0434\u043b\u044f \u043a\u043e\u0442\u043e\u0440\u043e\u0433\u043e \u0434\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043f\u0440\u0435\u0434\u0432\u0430\u0440\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u0438 \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d \u043f\u0430\u043a\u0435\u0442 \u043a\u043e\u043d\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u0439.");
            }
        } else {
            Department department = departmentRepository.findByIdAndVisibleInPreRegistration(departmentId, true);
            // The repository returns null both when the id is unknown and when the department is
            // not visible in pre-registration, and each case ends in NotFoundException.
            if (department == null) {
                throw new NotFoundException("Отделение не найдено или для него недоступна предварительная запись.");
            }
            operationTrees.add(department.getOperationTree());
        }
        for (OperationTree operationTree : operationTrees) {
            List<OperationNodeCustomDTO> operationNodeCustomByOperationTreeDTOS = findAllAvailabilityPreRegistration(
                    operationTree,
                    isOnlyVisible);
            operationNodeCustomDTOS.addAll(operationNodeCustomByOperationTreeDTOS);
        }
        return operationNodeCustomDTOS;
    }

    /**
     * Unlike the department lookups, this always uses the dispatching scheme named by the constant
     * rather than a department's current scheme.
     */
    public List<OperationNodeCustomDTO> findAllAvailabilityPreRegistration(@NonNull OperationTree operationTree, @NonNull Boolean isOnlyVisible) {
        List<OperationNodeCustomDTO> operationNodeCustomDTOS;
        Long dispatchingSchemeId = dispatchingSchemeRepository.findById(Constants.DISPATCHING_SCHEME_1_GREEN_ID).get().getId();
        List<OperationNode> operationNodes = operationNodeRepository.findByOperationTreeOrderByOrderNumberAsc(operationTree);
        // удаление информационных услуг
        operationNodes.removeIf(on -> on.getOperation() != null && on.getOperation().getInfo());
        operationNodeCustomDTOS = new ArrayList<>();
        Long clientSegmentId;
        // Without a non-editable client segment for the tree's handbooks kit, the method returns
        // an immutable empty list, which the caller only appends from.
        Optional<ClientSegment> clientSegment = clientSegmentRepository.findByHandbooksKitIdAndEditableFalse(operationTree.getHandbooksKit().getId());
        if (clientSegment.isPresent()) {
            clientSegmentId = clientSegment.get().getId();
            DispatchingScheme currentDispatchingScheme = dispatchingSchemeRepository.findById(dispatchingSchemeId).get();
            for (OperationNode operationNode : operationNodes) {
                Optional<OperationNodeAvailability> ona;
                // The visible-only query here passes a single true flag, unlike the two flags in
                // the general tree-level lookup.
                if (isOnlyVisible) {
                    ona = operationNodeAvailabilityRepository.findOperationNodeAvailability(
                            clientSegmentId,
                            currentDispatchingScheme.getId(),
                            operationNode.getId(),
                            true);
                } else {
                    ona = operationNodeAvailabilityRepository.findOperationNodeAvailability(
                            clientSegmentId
                            , currentDispatchingScheme.getId()
                            , operationNode.getId());
                }
                if (ona.isPresent()) {
                    operationNodeCustomDTOS.add(operationNodeCustomMapper.toDTO(operationNode, ona.get()));
                }
            }
            // Folder pruning runs only on the visible-only list; the full list keeps folders even
            // when nothing beneath them is available.
            if (isOnlyVisible) {
                removeEmptyFolder(operationNodeCustomDTOS);
            }
        } else {
            return Collections.emptyList();
        }
        return operationNodeCustomDTOS;
    }

    /**
     * Mutates the list in place, keeping visible operation nodes and every ancestor folder
     * reachable through parent links; folders with no visible operation beneath them and
     * non-visible operations are removed. With no visible operation the map stays empty and the
     * whole list is cleared.
     */
    public void removeEmptyFolder(List<OperationNodeCustomDTO> operationNodes) {
        // Keys are node ids to keep; false marks an id whose parent has not yet been added, true
        // an id already handled.
        HashMap<Long, Boolean> fo = new HashMap<>();
        // Заполняем HashMap id всех видимых услуг
        operationNodes.stream()
                .filter(o -> (o.getOperation() != null && o.getVisible()))
                .forEach(o -> fo.put(o.getOperationNodeId(), false));
        removeEmptyFolderGetter(fo, operationNodes);
        // Удаляем узлы, не попавшие в HashMap (пустые папки)
        operationNodes.removeIf(o -> !fo.containsKey(o.getOperationNodeId()));
    }

    /**
     * Each call handles at most one unhandled id that has a parent, adding that parent as
     * unhandled, then recurses. Example: leaf 5 under folder 3 under root 1 starts as {5:false};
     * the first call adds 3, the second adds 1, the third marks 1 handled and returns with
     * {5,3,1}.
     */
    private void removeEmptyFolderGetter(HashMap<Long, Boolean> fo, List<OperationNodeCustomDTO> operationNodes) {
        // Stops when there is nothing to walk or every id is already handled.
        if (fo.isEmpty() || !fo.containsValue(Boolean.FALSE)) {
            return;
        }
        for (Map.Entry<Long, Boolean> entry : fo.entrySet()) {
            // An unhandled id is expanded only if some node in the list has that id and a non-null
            // parent; ids of root nodes fall through and are marked handled.
            if (!entry.getValue() && operationNodes.stream().anyMatch(o -> Objects.equals(o.getOperationNodeId(), entry.getKey()) && o.getParent() != null)) {
                operationNodes.stream()
                        .filter(o -> Objects.equals(o.getOperationNodeId(), entry.getKey()) && o.getParent() != null)
                        .forEach(o -> fo.put(o.getParent().getId(), false));
                // The loop breaks right after the put adds a key, and the recursive call restarts
                // iteration on the grown map instead of continuing the old iterator.
                entry.setValue(true);
                break;
            }
            // Reached for handled ids and for unhandled ids without a parent, marking them handled
            // so they are never expanded.
            entry.setValue(true);
            // Ending here when no unhandled id is left avoids a recursive call that would find
            // nothing to do.
            if (!fo.containsValue(Boolean.FALSE)) {
                return;
            }
        }
        // Рекурсия
        removeEmptyFolderGetter(fo, operationNodes);
    }
    //endregion
}
