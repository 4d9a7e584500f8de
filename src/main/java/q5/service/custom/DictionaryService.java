/*
 * Runs the multi-entity operations on handbooks kits that a single entity service cannot do alone.
 * It copies the current kit into a new kit and deletes kits, client segments, operation trees and
 * operations together with what depends on them. It also validates and saves operation nodes and
 * client segments, and reports what still references a department or kit. The class-level
 * @Transactional means each public call runs in one Spring transaction, and internal calls such as
 * the batch loops share it. The exceptions thrown here are unchecked (none is declared), so a
 * refusal part way through rolls back the deletes and saves already made in that call. The private
 * clone helpers are reached only from saveNewHandbooksKitBasedCurrent, and each plural delete
 * method just loops over its single-id form.
 */
package q5.service.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.auth.exception.CustomException;
import q5.constant.Constants;
import q5.domain.BankCardSegmentation;
import q5.domain.ClientSegment;
import q5.domain.Grouping;
import q5.domain.LoyaltyCardSegmentation;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.Registration;
import q5.dto.BankCardSegmentationDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.ClientDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.GroupDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LoyaltyCardSegmentationDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.ScheduleDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.EmptyValueException;
import q5.exception.NotUniqueValueException;
import q5.exception.WrongValueException;
import q5.mapper.BankCardSegmentationMapper;
import q5.mapper.LoyaltyCardSegmentationMapper;
import q5.repository.BankCardSegmentationRepository;
import q5.repository.CareSchemeRepository;
import q5.repository.ClientSegmentRepository;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.GroupingRepository;
import q5.repository.LoyaltyCardSegmentationRepository;
import q5.repository.OperationNodeAvailabilityRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.OperationRepository;
import q5.repository.OperationTreeRepository;
import q5.repository.RegistrationRepository;
import q5.service.BankCardSegmentationService;
import q5.service.CareSchemeService;
import q5.service.ClientSegmentService;
import q5.service.ClientService;
import q5.service.ConfigurationPackageService;
import q5.service.ConfigurationPackageUsageService;
import q5.service.DepartmentService;
import q5.service.DeviceService;
import q5.service.DispatchingSchemeService;
import q5.service.GroupService;
import q5.service.HandbooksKitService;
import q5.service.LoyaltyCardSegmentationService;
import q5.service.OperationNodeAvailabilityService;
import q5.service.OperationNodeService;
import q5.service.OperationService;
import q5.service.OperationTreeService;
import q5.service.PreRegistrationOperatorResourceService;
import q5.service.RegistrationService;
import q5.service.ScheduleService;
import q5.service.UserService;
import q5.service.WorkplaceService;

@Service
@Transactional
@RequiredArgsConstructor
public class DictionaryService {

    private final BankCardSegmentationService bankCardSegmentationService;

    private final CareSchemeService careSchemeService;

    private final ClientSegmentService clientSegmentService;

    private final ClientService clientService;

    private final ConfigurationPackageService configurationPackageService;

    private final ConfigurationPackageUsageService configurationPackageUsageService;

    private final DepartmentService departmentService;

    private final DeviceService deviceService;

    private final DispatchingSchemeService dispatchingSchemeService;

    private final GroupService groupService;

    private final HandbooksKitService handbooksKitService;

    private final LoyaltyCardSegmentationService loyaltyCardSegmentationService;

    private final OperationNodeAvailabilityService operationNodeAvailabilityService;

    private final OperationNodeService operationNodeService;

    private final OperationService operationService;

    private final OperationTreeService operationTreeService;

    private final PreRegistrationOperatorResourceService preRegistrationOperatorResourceService;

    private final RegistrationService registrationService;

    private final ScheduleService scheduleService;

    private final UserService userService;

    /**
     * ValidationService comes from this same package and is used only to normalize name fields
     * before the duplicate checks.
     */
    private final ValidationService validationService;

    private final WorkplaceService workplaceService;

    private final BankCardSegmentationMapper bankCardSegmentationMapper;

    private final LoyaltyCardSegmentationMapper loyaltyCardSegmentationMapper;

    private final BankCardSegmentationRepository bankCardSegmentationRepository;

    private final CareSchemeRepository careSchemeRepository;

    private final ClientSegmentRepository clientSegmentRepository;

    private final ConfigurationPackageRepository configurationPackageRepository;

    private final GroupingRepository groupingRepository;

    private final LoyaltyCardSegmentationRepository loyaltyCardSegmentationRepository;

    private final OperationNodeAvailabilityRepository operationNodeAvailabilityRepository;

    private final OperationNodeRepository operationNodeRepository;

    private final OperationRepository operationRepository;

    private final OperationTreeRepository operationTreeRepository;

    private final RegistrationRepository registrationRepository;

    /**
     * Builds the copy with the three-argument DTO constructor, binding it to the new kit and the
     * new segment, and saves it; the saved result is not used. The segment passed in must be the
     * already saved clone so the copy can reference its id.
     */
    private void cloneAndSaveBankCardSegmentation(@NonNull BankCardSegmentationDTO bankCardSegmentationDTO,
                                                  @NonNull HandbooksKitDTO handbooksKitDTO,
                                                  @NonNull ClientSegmentDTO clientSegmentDTO) {

//        Create a clone of Bank Card Segmentation
        BankCardSegmentationDTO bankCardSegmentationClone = new BankCardSegmentationDTO(
                bankCardSegmentationDTO, handbooksKitDTO, clientSegmentDTO);

//        Create a new Bank Card Segmentation
        bankCardSegmentationService.save(bankCardSegmentationClone);
    }

    /**
     * Copies one segment into the target kit, saves it, then copies the bank card and loyalty card
     * segmentations of the source segment onto the saved copy. The save must come first, because
     * the segmentation copies are bound to the returned clone.
     */
    private void cloneAndSaveClientSegment(
            @NonNull ClientSegmentDTO clientSegmentDTO,
            @NonNull HandbooksKitDTO handbooksKitDTO) {

//        Create a clone of Client Segment
        ClientSegmentDTO clientSegmentClone = new ClientSegmentDTO(clientSegmentDTO, handbooksKitDTO);

//        Create a new Client Segment
        clientSegmentClone = clientSegmentService.save(clientSegmentClone);

//      Clone Bank Card Segmentation
        ClientSegmentDTO finalClientSegmentClone = clientSegmentClone;
        // Both lookups use the source segment's id, because the freshly saved clone owns no
        // segmentations yet; a missing segmentation is simply skipped.
        BankCardSegmentation bankCardSegmentation =
                    bankCardSegmentationRepository.findByClientSegmentId(clientSegmentDTO.getId()).orElse(null);
            if (bankCardSegmentation != null) {
                BankCardSegmentationDTO bankCardSegmentationDTO =
                        bankCardSegmentationMapper.toDTO(bankCardSegmentation);
                cloneAndSaveBankCardSegmentation(bankCardSegmentationDTO, handbooksKitDTO, finalClientSegmentClone);
            }

//       Clone Loyalty Card Segmentation
            LoyaltyCardSegmentation loyaltyCardSegmentation =
                    loyaltyCardSegmentationRepository.findByClientSegmentId(clientSegmentDTO.getId()).orElse(null);
            // Handled independently of the bank card branch, so a segment can end up with either,
            // both or neither copy.
            if (loyaltyCardSegmentation != null) {
                LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO =
                        loyaltyCardSegmentationMapper.toDTO(loyaltyCardSegmentation);
                cloneAndSaveLoyaltyCardSegmentation(loyaltyCardSegmentationDTO, handbooksKitDTO, finalClientSegmentClone);
            }
    }

    /**
     * Copies the group with its two-argument DTO constructor so it belongs to the target kit, and
     * saves it.
     */
    private void cloneAndSaveGroup(@NonNull GroupDTO groupDTO,
                                   @NonNull HandbooksKitDTO handbooksKitDTO) {

//        Create a clone of Group
        GroupDTO groupClone = new GroupDTO(groupDTO, handbooksKitDTO);

//        Create a new Group connected with HandbooksKit
        groupService.save(groupClone);
    }

    /**
     * Same pattern as the bank card copy: the source values are combined with the new kit and the
     * saved clone segment, then saved.
     */
    private void cloneAndSaveLoyaltyCardSegmentation(
            @NonNull LoyaltyCardSegmentationDTO loyaltyCardSegmentationDTO,
            @NonNull HandbooksKitDTO handbooksKitDTO,
            @NonNull ClientSegmentDTO clientSegmentDTO) {

//        Create a clone of Loyalty Card Segmentation linked to the handbooks kit and client segment
        LoyaltyCardSegmentationDTO loyaltyCardSegmentationClone = new LoyaltyCardSegmentationDTO(
                loyaltyCardSegmentationDTO, handbooksKitDTO, clientSegmentDTO);

//        Create a new Loyalty Card Segmentation
        loyaltyCardSegmentationService.save(loyaltyCardSegmentationClone);
    }

    /**
     * Reloads the source by id through findByIdWithoutHandbooksKit, so the copy is built from
     * stored state rather than from the list entry passed in. The saved clone returned by save
     * carries the new id that the icon step needs.
     */
    private void cloneAndSaveOperation(
            @NonNull OperationDTO operationDTO,
            @NonNull HandbooksKitDTO handbooksKitDTO) {

//        Get source object operationDTO
        operationDTO = operationService.findByIdWithoutHandbooksKit(operationDTO.getId());

//        Create a clone of Operation
        OperationDTO cloneOperationDTO = new OperationDTO(operationDTO, handbooksKitDTO);
        // Each normative time is wrapped in a new NormativeTimeDTO built from it before it is
        // attached, so the clone gets its own entries rather than the source's objects.
        for (NormativeTimeDTO n : operationDTO.getNormativeTimes()) {
            cloneOperationDTO.addNormativeTime(new NormativeTimeDTO(n));
        }

//      Create a new Operation connected with HandbooksKit
        cloneOperationDTO = operationService.save(cloneOperationDTO);

        // Runs only when the source has an icon. It copies the icon file name from the source
        // entity onto the clone entity. Both get() calls throw NoSuchElementException if either id
        // is not found.
        if (operationDTO.getIcon() != null) {
            Operation operation = operationRepository.findById(operationDTO.getId()).get();
            Operation operation1 = operationRepository.findById(cloneOperationDTO.getId()).get();
            operation1.setIconFileName(operation.getIconFileName());
            operationRepository.save(operation);
        }


    }

    /**
     * Deletes a kit and everything under it in a fixed order. Configuration packages go first
     * because the operation-tree delete refuses trees still used by packages. The kit row goes
     * last, after all its children.
     */
    public void deleteByHandbooksKitIdWithChildrenAndDependence(@NonNull Long id) {

        // The current kit is the source for every new kit, so it is refused outright.
        if (id.equals(Constants.HANDBOOKS_KIT_1_CURRENT_ID)) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить \"Текущий\" набор справочников.");
        }

        // If any department uses the kit, the method returns without deleting anything and without
        // an exception. validationHandbooksKitBeforeDelete reports the same case as an error
        // instead.
        List<DepartmentDTO> listDepartmentDTO = departmentService.findByHandbooksKitId(id);
        if (!listDepartmentDTO.isEmpty())
            return;



        // All child lists are collected before any delete, so the earlier deletes cannot change
        // what the later loops iterate.
        List<ConfigurationPackageDTO> configurationPackageDTOS = configurationPackageService.findByHandbooksKitId(id);
        List<CareSchemeDTO> careSchemeDTOS = careSchemeService.findByHandbooksKitId(id);
        List<OperationTreeDTO> operationTreeDTOS = operationTreeService.findByHandbooksKitId(id);
        List<ClientSegmentDTO> clientSegmentDTOS = clientSegmentService.findByHandbooksKitIdLightweight(id);
        List<GroupDTO> groupDTOS = groupService.findByHandbooksKitId(id);
        List<OperationDTO> operationDTOS = operationService.findByHandbooksKitId(id);

        // Packages are removed directly through the repository by id, with no usage check of their
        // own.
        configurationPackageDTOS.forEach(configurationPackage -> configurationPackageRepository.deleteById(configurationPackage.getId()));


        careSchemeDTOS.forEach(careScheme -> {
            careSchemeService.deleteById(careScheme.getId());
        });


        // Each tree's usage check now finds no packages, since they were removed just above.
        operationTreeDTOS.forEach(operationTree -> {
                deleteOperationTreeWithDependencies(operationTree.getId());
        });

        // For a default segment, the check on configuration-package usage now finds no packages of
        // this kit, so it does not block.
        clientSegmentDTOS.forEach(clientSegmentDTO -> {
            deleteClientSegmentWithDependencies(clientSegmentDTO.getId());
        });


        groupDTOS.forEach(groupDTO -> {
            groupService.deleteByIdWithDependents(groupDTO.getId());
        });

        // Operations come after the trees. Nodes inside this kit's trees are already gone, so an
        // operation referenced only there skips the registration and client checks.
        operationDTOS.forEach(operationDTO -> {
            deleteOperationWithDependencies(operationDTO.getId());
        });


        handbooksKitService.deleteById(id);
    }

    /**
     * All ids share one transaction, so a refusal on any id rolls back the deletes already done
     * for earlier ids.
     */
    public void deleteByHandbooksKitIdsWithChildrenAndDependence(List<Long> handbooksKitIds) {
        handbooksKitIds.forEach(id -> deleteByHandbooksKitIdWithChildrenAndDependence(id));
    }

    /**
     * Removes a segment after its availabilities, groupings and card segmentations, so the segment
     * row is deleted only once nothing that was found still points to it. An unknown id yields a
     * CustomException carrying NOT_FOUND.
     */
    public void deleteClientSegmentWithDependencies(@NonNull Long id){

        ClientSegment clientSegment = clientSegmentRepository.findById(id).orElseThrow(() -> new CustomException(
                "Сегмент клиента не найден в базе данных.",
                HttpStatus.NOT_FOUND));

        // Only a default segment is guarded. It is refused if any configuration package of its kit
        // has at least one usage; a package with no usages does not block.
        if (clientSegment.getByDefault()) {
            List<ConfigurationPackageDTO> configurationPackageDTOS =
                    configurationPackageService.findByHandbooksKitId(
                            clientSegment.getHandbooksKit().getId());
            for (ConfigurationPackageDTO configurationPackageDTO : configurationPackageDTOS) {
                List<ConfigurationPackageUsageDTO> configurationPackageUsageDTOS =
                        configurationPackageUsageService.findByConfigurationPackage(
                                configurationPackageDTO.getId());
                if (!configurationPackageUsageDTOS.isEmpty()) {
                    throw new CannotBeEditedException(
                            "Нельзя удалить Сегмент клиентов \"" + clientSegment.getNameRu() + "\", " +
                                    "так как он является Сегментом клиентов по умолчанию и используется в Отделении.");
                }
            }
        }
        // Dependents are looked up before any delete. The card segmentations are optional and are
        // deleted only if present.
        BankCardSegmentation bankCardSegmentation =
                bankCardSegmentationRepository.findByClientSegmentId(id).orElse(null);
        LoyaltyCardSegmentation loyaltyCardSegmentation =
                loyaltyCardSegmentationRepository.findByClientSegmentId(id).orElse(null);
        List<Grouping> groupings = groupingRepository.findByClientSegmentId(id);
        List<OperationNodeAvailability> operationNodeAvailabilities =
                operationNodeAvailabilityRepository.findByClientSegmentId(id);

        operationNodeAvailabilityRepository.deleteAll(operationNodeAvailabilities);
        groupingRepository.deleteAll(groupings);
        if (loyaltyCardSegmentation !=null) {
            loyaltyCardSegmentationRepository.deleteById(loyaltyCardSegmentation.getId());
        }
        if (bankCardSegmentation !=null) {
            bankCardSegmentationRepository.deleteById(bankCardSegmentation.getId());
        }
        clientSegmentRepository.deleteById(id);
    }

    /**
     * Shares one transaction, so one refused segment undoes the whole batch.
     */
    public void deleteClientSegmentsWithDependencies(List<Long> clientSegmentIds){
        clientSegmentIds.forEach(id -> deleteClientSegmentWithDependencies(id));
    }

    /**
     * Refuses the whole delete while any configuration package references the tree. Otherwise each
     * node goes through deleteByIdWithDependencies, and then the tree is deleted.
     */
    public void deleteOperationTreeWithDependencies(@NonNull Long id) {
        List<OperationNodeDTO> operationNodeDTOS = operationNodeService.findByOperationTreeId(id);

//        Operation Tree must not be used in Configuration packages
        if (!configurationPackageService.findByOperationTreeId(id).isEmpty()) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить Дерево услуг, так как оно используется в \"Пакетах конфигураций\".");
        }

//        Delete Operation nodes with this Operation Tree
        if (!operationNodeDTOS.isEmpty()) {
            operationNodeDTOS.forEach(operationNodeDTO -> {
                operationNodeService.deleteByIdWithDependencies(operationNodeDTO.getId());
            });
        }

//        Delete Operation Tree
        operationTreeService.deleteById(id);
    }

    public void deleteOperationTreesWithDependencies(List<Long> operationTreeIds) {
        operationTreeIds.forEach(id -> deleteOperationTreeWithDependencies(id));
    }

    /**
     * When no operation node references the operation, it is deleted at once with no checks.
     * Otherwise the operation's name is loaded for the messages, and two checks are made:
     * pre-registrations on its nodes and clients not yet served both block the delete. The nodes
     * are then removed with deleteByIdAndChangeOrderNumber before the operation itself.
     */
    public void deleteOperationWithDependencies(@NonNull Long id){

        List<OperationNode> operationNodes = operationNodeRepository.findByOperationId(id);

        if (!operationNodes.isEmpty()) {

            OperationDTO operationDTO = operationService.findById(id);

            List<Registration> registrations = registrationRepository.findByOperationNodeOperationId(id);
            if (!registrations.isEmpty()) {
                throw new CannotBeDeletedException(
                        "Нельзя удалить услугу \"" + operationDTO.getNameRu() + "\", " +
                                "так как на неё зарегестрированны клиенты по Предварительной записи."
                );
            }

            if (clientService.isClientWithStatusNotServed(id)) {
                throw new CannotBeDeletedException(
                        "Нельзя удалить услугу \"" + operationDTO.getNameRu() + "\", " +
                                "так как в очереди зарегистрированы клиенты, обслуживание которых еще не завершено."
                );
            }

            for (OperationNode on : operationNodes) {
                operationNodeService.deleteByIdAndChangeOrderNumber(on.getId());
            }
        }

        // Reached in both branches; it is skipped only when a check above throws.
        operationService.deleteByIdWithDependence(id);
    }

    /**
     * One transaction for all ids, so a blocked operation rolls back the ones deleted before it.
     */
    public void deleteOperationsWithDependencies(List<Long> operationIds) {
        operationIds.forEach(id -> {
            deleteOperationWithDependencies(id);
        });
    }

    /**
     * Validates an incoming node, replaces each referenced object with one loaded by id, assigns
     * or recomputes its order number, and saves it. Steps that need resolved objects, such as the
     * duplicate check and the parent comparison, come after the references are loaded.
     */
    public OperationNodeDTO findDependenciesAndSaveOperationNode(
            @NonNull OperationNodeDTO operationNodeDTO) {

        // Departments are found through the node's tree id, so a tree with an id must be present
        // here. Any department that has clients blocks the edit.
        List<DepartmentDTO> departments = departmentService.findByOperationTreeId(operationNodeDTO.getOperationTree().getId());
        if (!departments.isEmpty()) {
            if (departmentService.isHaveClients(departments)) {
                throw new CannotBeEditedException(
                        "Редактирование запрещено, пока в отделении с данным деревом есть клиенты");
            }
        }

        // Names are required only for nodes with no linked operation. isBlank also rejects names
        // that contain nothing but whitespace.
        if (operationNodeDTO.getOperation() == null) {
            if (operationNodeDTO.getNameRu().isBlank()) {
                throw new EmptyValueException("Не заполнено наименование");
            }

            if (operationNodeDTO.getDisplayNameRu().isBlank()) {
                throw new EmptyValueException("Не заполнено выводимое наименование");
            }
        }

        // Only the id of each incoming reference is relied on; the object loaded by that id
        // replaces it.
        if (operationNodeDTO.getOperationTree() != null) {
            operationNodeDTO.setOperationTree(operationTreeService.findById(operationNodeDTO.getOperationTree().getId()));
        }
        if (operationNodeDTO.getOperation() != null) {
            operationNodeDTO.setOperation(operationService.findById((operationNodeDTO.getOperation().getId())));
        }
        // The DTO returned by setNullForEmptyNameFields replaces the original, so the duplicate
        // check below compares the normalized value.
        operationNodeDTO = validationService.setNullForEmptyNameFields(operationNodeDTO);

        // Compares against every node of the same tree using the DTO's equals. For an existing
        // node its own stored version is removed first so it cannot match itself. For example,
        // editing node 7 in a tree holding nodes 5 and 7 compares only against 5.
        List<OperationNodeDTO> operationNodeDTOS = operationNodeService.findByOperationTreeIdWithAllFields(
                operationNodeDTO.getOperationTree().getId());
        if (!operationNodeDTO.isNew()) {
            operationNodeDTOS.remove(operationNodeService.findById(operationNodeDTO.getId()));
        }

        if (operationNodeDTOS.contains(operationNodeDTO)) {
            throw new NotUniqueValueException();
        }

        // A parent is replaced only when it has an id; a parent object without an id is kept as
        // received.
        if (operationNodeDTO.getParent()!=null) {
            if (operationNodeDTO.getParent().getId()!=null) {
                operationNodeDTO.setParent(operationNodeService.findById(operationNodeDTO.getParent().getId()));
            }
        }

        // A new node goes after the highest order number reported by getMaxOrderNumber, so a
        // maximum of 4 gives the new node 5.
        if (operationNodeDTO.isNew()) {
            operationNodeDTO.setOrderNumber(operationNodeService.getMaxOrderNumber(operationNodeDTO)+1);
        }

        // A schedule with an id is replaced by the stored one. A schedule object with no id
        // becomes null, which clears the node's schedule.
        if (operationNodeDTO.getSchedule() != null) {
            ScheduleDTO scheduleDTO = operationNodeDTO.getSchedule().getId() != null ?
                    scheduleService.findById(operationNodeDTO.getSchedule().getId()) : null;
            operationNodeDTO.setSchedule(scheduleDTO);
        }

        // Rebuilds the availability list. Each entry's segment and dispatching scheme are
        // reloaded, and an entry with neither is replaced wholesale by the stored availability
        // with its own id. Every entry then points back at this node before the new list replaces
        // the old one.
        if (!operationNodeDTO.getOperationNodeAvailabilities().isEmpty()) {
            List<OperationNodeAvailabilityDTO> operationNodeAvailabilityDTOS = new ArrayList<>();

            for (OperationNodeAvailabilityDTO a : operationNodeDTO.getOperationNodeAvailabilities()) {

                if (a.getClientSegment() != null ) {
                    a.setClientSegment(clientSegmentService.findById(a.getClientSegment().getId()));
                }

                if (a.getDispatchingScheme() != null ){
                    a.setDispatchingScheme(dispatchingSchemeService.findById(a.getDispatchingScheme().getId()));
                }

                if (a.getClientSegment() == null && a.getDispatchingScheme() == null){
                    a = operationNodeAvailabilityService.findById(a.getId());
                }

                a.setOperationNode(operationNodeDTO);
                operationNodeAvailabilityDTOS.add(a);

            }

            operationNodeDTO.setOperationNodeAvailabilities(operationNodeAvailabilityDTOS);
        }

        // For an existing node, the stored copy supplies a missing order number and is the
        // baseline for the parent comparison.
        if (!operationNodeDTO.isNew()){
            OperationNodeDTO operationNodeDTO1 = operationNodeService.findById(operationNodeDTO.getId());

            if (operationNodeDTO.getOrderNumber()==null) {
                operationNodeDTO.setOrderNumber( operationNodeDTO1.getOrderNumber());
            }
//            Change order number for all nodes from this branch
//            and set new order number for operation node
            if (((operationNodeDTO.getParent() == null) && (operationNodeDTO1.getParent() != null)) ||
                    (operationNodeDTO.getParent() != null) && (operationNodeDTO1.getParent() == null) ||
                    (operationNodeDTO.getParent() != null) && (operationNodeDTO1.getParent() != null)
                    && (!operationNodeDTO.getParent().equals(operationNodeDTO1.getParent()))) {
                // Because && binds tighter than ||, the condition is true exactly when the parent
                // is added, removed, or changed to a different one by equals. The node is then
                // placed after the current maximum, so if that maximum is 3 the node gets 4.
                operationNodeService.getAndSaveAllLowerInOrderOperationNodes(operationNodeDTO.getId());
                operationNodeDTO.setOrderNumber(operationNodeService.getMaxOrderNumber(operationNodeDTO)+1);
            }

        }

        // The value returned is the saved DTO, not the argument.
        return operationNodeService.save(operationNodeDTO);
    }

    /**
     * Validates and saves a segment within its kit. The checks are: duplicates, a single default
     * segment, and no configuration packages in the kit. A newly created segment also gets default
     * operation node availabilities.
     */
    public ClientSegmentDTO saveClientSegmentWithDependencies(@NonNull ClientSegmentDTO clientSegmentDTO){
        // Captured before the save, because the variable is later replaced by the saved result and
        // the message text and the availability step both depend on the original state.
        boolean checkNew = clientSegmentDTO.isNew();

        // The kit is reloaded by id, and it must be present because every later step reads its id.
        if (clientSegmentDTO.getHandbooksKit() != null) {
            clientSegmentDTO.setHandbooksKit(handbooksKitService.findById(clientSegmentDTO.getHandbooksKit().getId()));
        }

        clientSegmentDTO = validationService.setNullForEmptyNameFields(clientSegmentDTO);

        // Duplicate check within the kit, skipping the segment's own stored version when editing,
        // as in the node save.
        List<ClientSegmentDTO> clientSegmentDTOS = clientSegmentService.findByHandbooksKitId(
                clientSegmentDTO.getHandbooksKit().getId());

        if (!clientSegmentDTO.isNew()) {
            clientSegmentDTOS.remove(clientSegmentService.findById(clientSegmentDTO.getId()));
        }

        if (clientSegmentDTOS.contains(clientSegmentDTO)) {
            throw new NotUniqueValueException();
        }

//        If the clientSegmentDTO is Default then we check if there is no other Default segment
        if (clientSegmentDTO.getByDefault() &&
            clientSegmentService.isHaveDefaultClientSegment(clientSegmentDTO.getHandbooksKit().getId())) {
            // Saving the existing default itself passes; anything else that is marked default is
            // refused. For example, with default id 3 saving id 3 passes, while a new segment or
            // id 5 with byDefault set throws WrongValueException.
            ClientSegmentDTO clientSegmentDTO1 =
                    clientSegmentService.findByDefaultTrueAndHandbooksKitId(
                            clientSegmentDTO.getHandbooksKit().getId());

            if (clientSegmentDTO1 != null){
                if (clientSegmentDTO.isNew() ||
                    !clientSegmentDTO.getId().equals(clientSegmentDTO1.getId())) {
                    throw new WrongValueException(
                            "Нельзя добавить несколько сегментов клиента по умолчанию.");
                }
            }
        }

        // Any configuration package in the kit blocks both adding and editing. checkNew only picks
        // which verb appears in the message.
        List<ConfigurationPackageDTO> configurationPackageDTOS =
                configurationPackageService.findByHandbooksKitId(clientSegmentDTO.getHandbooksKit().getId());

        if (!configurationPackageDTOS.isEmpty()) {
            String textForException = "добавить";
            if (!checkNew) {
                textForException = "редактировать";
            }
            throw new CannotBeEditedException(
                    "Нельзя " + textForException + " Сегмент клиента \"" + clientSegmentDTO.getNameRu() + "\", " +
                            "так как это нарушит комплектность Схемы обслуживания, используемой в Пакетах конфигураций.");
        }

        for (ConfigurationPackageDTO configurationPackageDTO : configurationPackageDTOS) {
            List<ConfigurationPackageUsageDTO> configurationPackageUsageDTOS =
                    configurationPackageUsageService.findByConfigurationPackage(configurationPackageDTO.getId());

            for (ConfigurationPackageUsageDTO configurationPackageUsageDTO : configurationPackageUsageDTOS) {
                List<ClientDTO> clientsInDepartment =
                        clientService.findByDepartmentId(configurationPackageUsageDTO.getDepartment().getId());

                for (ClientDTO clientDTO : clientsInDepartment) {
                    if (clientDTO.getClientSegment().getId().equals(clientSegmentDTO.getId()) &&
                       (!clientDTO.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID))) {
                        throw new CannotBeEditedException(
                                "Нельзя редактировать сегмент, \"" + clientDTO.getClientSegment().getNameRu() + "\" " +
                                        "так как он назначен клиентам, которые ещё не обслужены.");
                    }
                }
            }
        }

        // The default availabilities are created after the save so they are built from the saved
        // segment with its id.
        clientSegmentDTO = clientSegmentService.save(clientSegmentDTO);

        if (checkNew) {
            operationNodeAvailabilityService.createDefaultOperationNodeAvailabilities(clientSegmentDTO);
        }

        return clientSegmentDTO;
    }

    /**
     * Validates a new kit, saves it, then copies the current kit's operations, groups and client
     * segments into it, in that order. Segment copies bring along their card segmentations. No
     * other kind of entity is copied here.
     */
    public HandbooksKitDTO saveNewHandbooksKitBasedCurrent (@NonNull HandbooksKitDTO handbooksKitDTO){

        handbooksKitDTO = validationService.setNullForEmptyNameFields(handbooksKitDTO);

        // Duplicate check against all kits, with the kit's own stored version excluded when it
        // already exists.
        List<HandbooksKitDTO> handbooksKitDTOS = handbooksKitService.findAll();
        if (!handbooksKitDTO.isNew()) {
            handbooksKitDTOS.remove(handbooksKitService.findById(handbooksKitDTO.getId()));
        }

        if (handbooksKitDTOS.contains(handbooksKitDTO)) {
            throw new NotUniqueValueException();
        }

        // The current kit must already contain a default segment, because the new kit receives its
        // segments by copying.
        if (!clientSegmentService.isHaveDefaultClientSegment(Constants.HANDBOOKS_KIT_1_CURRENT_ID)) {
            throw new CannotBeEditedException(
                    "Набор справочников должен содержать сегмент \"По умолчанию\". "+
                    "Установите такой сегмент в справочнике \"Текущий\""
            );
        }

        // The saved kit is held in a separate variable because the parameter was reassigned and
        // cannot be captured by the lambdas below; it also carries the id that the copies
        // reference.
        HandbooksKitDTO handbooksKitDTO1 = handbooksKitService.save(handbooksKitDTO);


        List<OperationDTO> operationDTOS = operationService.findByHandbooksKitId(Constants.HANDBOOKS_KIT_1_CURRENT_ID);
        List<GroupDTO> groupDTOS = groupService.findByHandbooksKitId(Constants.HANDBOOKS_KIT_1_CURRENT_ID);
        List<ClientSegmentDTO> clientSegmentDTOS = clientSegmentService.findByHandbooksKitIdLightweight(Constants.HANDBOOKS_KIT_1_CURRENT_ID);

        operationDTOS.forEach(o ->
                cloneAndSaveOperation(o, handbooksKitDTO1)
        );

        groupDTOS.forEach(g ->
                cloneAndSaveGroup(g, handbooksKitDTO1)
        );

        clientSegmentDTOS.forEach(c ->
                cloneAndSaveClientSegment(c, handbooksKitDTO1)
        );

        return handbooksKitDTO1;
    }

    /**
     * Collects what still ties a department to other data. Each key maps to a count string, except
     * isHaveClients, which maps to 1. If nothing is found the map is empty; otherwise
     * Page=Department comes first in the LinkedHashMap, followed by the found entries in HashMap
     * order. For example, two users and one device give Page=Department, User=2, Device=1, with
     * the last two in either order.
     */
    public Map<String, String> validationDepartmentBeforeDelete(@NonNull Long id){
        Map<String, String> map = new HashMap<>();

        if (departmentService.isHaveClients(id)) {
            map.put("isHaveClients", "1");
        }

        // Each lookup runs twice, once to test emptiness and once to count.
        if (!userService.findByDepartmentId(id).isEmpty()) {
            map.put("User", String.valueOf(userService.findByDepartmentId(id).size()));
        }

        if (!workplaceService.findByDepartmentId(id).isEmpty()) {
            map.put("Workplace", String.valueOf(workplaceService.findByDepartmentId(id).size()));
        }

        if (!deviceService.findByDepartmentId(id).isEmpty()) {
            map.put("Device", String.valueOf(deviceService.findByDepartmentId(id).size()));
        }

        if (!preRegistrationOperatorResourceService.findAllWithAccessGroupOperator(id).isEmpty()) {
            map.put("PreRegistrationOperatorResource",
                    String.valueOf(preRegistrationOperatorResourceService.findAllWithAccessGroupOperator(id).size())
            );
        }

        if (!registrationService.findByDepartmentId(id).isEmpty()) {
            map.put("Registration", String.valueOf(registrationService.findByDepartmentId(id).size()));
        }

        if (!configurationPackageUsageService.findByDepartmentId(id).isEmpty()) {
            map.put("ConfigurationPackageUsage",
                    String.valueOf(configurationPackageUsageService.findByDepartmentId(id).size()));
        }

        LinkedHashMap<String, String> newMap = new LinkedHashMap<>();
        if (!map.isEmpty()) {
            newMap.put("Page","Department");
            newMap.putAll(map);
        }
        return newMap;
    }

    /**
     * Maps each department id to false when anything still references it and to true when nothing
     * does, behind a leading Page=Department entry. For example, ids 4 and 9 where only 4 has
     * users give Page=Department, 4=false, 9=true. An empty id list returns an empty map.
     */
    public Map<String, String> validationDepartmentsBeforeDelete(@NonNull List<Long> departmentIds){

        Map<String, String> map = new HashMap<>();

        for (Long departmentId : departmentIds) {
            if (!validationDepartmentBeforeDelete(departmentId).isEmpty()) {
                map.put(departmentId.toString(), Boolean.FALSE.toString());
            }else {
                map.put(departmentId.toString(), Boolean.TRUE.toString());
            }
        }

        LinkedHashMap<String, String> newMap = new LinkedHashMap<>();
        if (!map.isEmpty()) {
            newMap.put("Page","Department");
            newMap.putAll(map);
        }
        return newMap;
    }

    /**
     * Returns normally when nothing references the kit, and otherwise throws on the first match in
     * a fixed order. That order is configuration packages, then care schemes, then operation
     * trees, then departments, and it decides which message the caller sees.
     */
    public void validationHandbooksKitBeforeDelete(@NonNull Long id){

        if (configurationPackageRepository.existsByHandbooksKitId(id)) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить набор справочников, так как он используется в Пакетах конфигураций.");
        }
        if (careSchemeRepository.existsByHandbooksKitId(id)) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить набор справочников, так как он используется в Схемах обслуживания.");
        }
        if (operationTreeRepository.existsByHandbooksKitId(id)) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить набор справочников, так как он используется в Деревьях услуг.");
        }
        if (!departmentService.findByHandbooksKitId(id).isEmpty()) {
            throw new CannotBeDeletedException(
                    "Нельзя удалить набор справочников, так как он используется в Отделениях.");
        }
    }

}
