/*
 * Deletes and saves groups, and refuses either one when a configuration package uses the group's
 * handbooks kit. Deletion reads the group's dependents, which are role-group assignments,
 * groupings and group qualifications. It removes them in that order and then deletes the group.
 * Saving first replaces the kit with its stored version. It then checks a new group against
 * configuration packages, checks that every client linked through the group's qualifications has
 * the served status, sets empty name fields to null, and rejects a duplicate within the same kit
 * before calling the inherited save. The repository, mapper, findById and save members come from
 * GenericService.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import q5.auth.exception.CustomException;
import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.ConfigurationPackage;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.Grouping;
import q5.domain.RoleGroupAssignment;
import q5.dto.GroupDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.GroupMapper;
import q5.repository.ClientRepository;
import q5.repository.ConfigurationPackageRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.GroupRepository;
import q5.repository.GroupingRepository;
import q5.repository.RoleGroupAssignmentRepository;
import q5.service.custom.ValidationService;

/**
 * Удаление Группы.
 * <p>
 * При удалении записи справочника проверяется, не используется ли Справочный набор группы в Пакетах конфигураций.
 * Если используется, удаление прерывается с сообщением:
 * «Нельзя удалить группу «Название группы», так как она используется в Пакетах конфигураций.»
 * <p>
 * Иначе удаляются все записи, которые используют эту Группу:
 * - Назначение ролей операторам для обслуживания в группах,
 * - Группировка услуг,
 * - Квалификация по группам.
 */
@Service
@RequiredArgsConstructor
public class GroupService extends GenericService<Group, GroupDTO, GroupMapper, GroupRepository> {

    private final HandbooksKitService handbooksKitService;

    private final ValidationService validationService;
    private final ClientRepository clientRepository;
    private final ConfigurationPackageRepository configurationPackageRepository;
    private final GroupQualificationRepository groupQualificationRepository;
    private final GroupingRepository groupingRepository;
    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    /**
     * Deletes each id in list order through deleteByIdWithDependents. The first id that is not
     * found or is blocked throws and stops the loop, and ids before it have already been
     * processed.
     */
    public void deleteAll(List<Long> groupIds) {
        groupIds.forEach(this::deleteByIdWithDependents);
    }

    public void deleteByIdWithDependents(@NonNull Long id) {
        // A missing id throws CustomException with HTTP 404 status instead of an empty Optional
        // error.
        Group group = repository.findById(id).orElseThrow(() ->
            new CustomException("\u0413\u0440\u0443\u043f\u043f\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0432 \u0431\u0430\u0437\u0435 \u0434\u0430\u043d\u043d\u044b\u0445.", HttpStatus.NOT_FOUND));

        // The check goes by the group's handbooks kit, not by the group. Any configuration package
        // built on that kit therefore blocks deletion of every group in the kit.
        List<ConfigurationPackage> configurationPackages =
            configurationPackageRepository.findByHandbooksKitId(group.getHandbooksKit().getId());
        if (!configurationPackages.isEmpty()) {
            throw new CannotBeDeletedException("\u041d\u0435\u043b\u044c\u0437\u044f \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0433\u0440\u0443\u043f\u043f\u0443 \"" + group.getNameRu() +
                "\", \u0442\u0430\u043a \u043a\u0430\u043a \u043e\u043d\u0430 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u0432 \u041f\u0430\u043a\u0435\u0442\u0430\u0445 \u043a\u043e\u043d\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u0439.");
        }

        // All three dependent lists are read before anything is deleted. Assignments and groupings
        // reach the group through its group qualification.
        List<RoleGroupAssignment> roleGroupAssignments =
            roleGroupAssignmentRepository.findByGroupQualificationGroupId(id);
        List<Grouping> groupings =
            groupingRepository.findByGroupQualificationGroupId(id);
        List<GroupQualification> groupQualifications =
            groupQualificationRepository.findByGroupId(id);

        // Rows that point at a group qualification are deleted first, then the qualifications,
        // then the group, so no deleted row is still referenced by a remaining one.
        roleGroupAssignmentRepository.deleteAll(roleGroupAssignments);
        groupingRepository.deleteAll(groupings);
        groupQualificationRepository.deleteAll(groupQualifications);
        repository.deleteById(id);
    }

    /**
     * Проверяет, можно ли сохранить Группу, и сохраняет её.
     * Пустым полям наименований присваивается null (вместо пустой строки).
     */
    public GroupDTO findDependenciesAndSaveGroup(@NonNull GroupDTO groupDTO) {
        {
            // Swaps the client-sent kit for the stored kit looked up by its id, so the checks
            // below use persisted data.
            if (groupDTO.getHandbooksKit() != null) {
                groupDTO.setHandbooksKit(handbooksKitService.findById(groupDTO.getHandbooksKit().getId()));
            }
            // Only a new group is checked against configuration packages. Editing an existing
            // group in a kit used by a package skips this check.
            if (groupDTO.isNew()) {
                List<ConfigurationPackage> configurationPackages =
                    configurationPackageRepository.findByHandbooksKitId(groupDTO.getHandbooksKit().getId());
                if (!configurationPackages.isEmpty()) {
                    throw new CannotBeEditedException("\u041d\u0435\u043b\u044c\u0437\u044f \u0434\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0413\u0440\u0443\u043f\u043f\u0443 \"" + groupDTO.getNameRu() +
                        "\", \u0442\u0430\u043a \u043a\u0430\u043a \u0434\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043e\u0431\u044a\u0435\u043a\u0442\u0430 \u043d\u0430\u0440\u0443\u0448\u0438\u0442 \u043a\u043e\u043c\u043f\u043b\u0435\u043a\u0442\u043d\u043e\u0441\u0442\u044c \u0421\u0445\u0435\u043c\u044b \u043e\u0431\u0441\u043b\u0443\u0436\u0438\u0432\u0430\u043d\u0438\u044f, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u043c\u043e\u0439 \u0432 \u041f\u0430\u043a\u0435\u0442\u0430\u0445 \u043a\u043e\u043d\u0444\u0438\u0433\u0443\u0440\u0430\u0446\u0438\u0439.");
                }
            }

            // Looks up clients whose group qualification belongs to this group id. Any client
            // whose status id is not Constants.CLIENT_STATUS_9_SERVED_ID aborts the save, and the
            // message takes the group name from that client's qualification.
            List<Client> clientsInQueue =
                clientRepository.findByGroupQualificationGroupId(groupDTO.getId());

            for (Client client : clientsInQueue) {
                if (!client.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID)) {
                    throw new CannotBeEditedException("\u041d\u0435\u043b\u044c\u0437\u044f \u0440\u0435\u0434\u0430\u043a\u0442\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0433\u0440\u0443\u043f\u043f\u0443 \"" +
                        client.getGroupQualification().getGroup().getNameRu()
                        + "\", \u0442\u0430\u043a \u043a\u0430\u043a \u043e\u043d\u0430 \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0430 \u043a\u043b\u0438\u0435\u043d\u0442\u0430\u043c, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0435\u0449\u0451 \u043d\u0435 \u043e\u0431\u0441\u043b\u0443\u0436\u0435\u043d\u044b.");
                }
            }

            // The cast is needed because setNullForEmptyNameFields returns a wider type than
            // GroupDTO.
            groupDTO = (GroupDTO) validationService.setNullForEmptyNameFields(groupDTO);

            // The duplicate check is limited to groups of the same handbooks kit, each mapped
            // lightweight.
            List<GroupDTO> groupDTOS = findByHandbooksKitId(groupDTO.getHandbooksKit().getId());
            if (!groupDTO.isNew()) {
                // При сохранении существующей сущности из списка удаляется сохраняемая сущность,
                // чтобы не выдавалась ошибка о создании дубликата, если изменяется только имя сущности.
                groupDTOS.remove(findById(groupDTO.getId()));
            }
            // contains relies on GroupDTO.equals. A match with any remaining group of the kit
            // throws NotUniqueValueException without a message.
            if (groupDTOS.contains(groupDTO))
                throw new NotUniqueValueException();

            // The inherited save persists the DTO and returns its result.
            return save(groupDTO);
        }
    }

    public List<GroupDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {
        // Maps with toDTOSLightweight, which the duplicate check above depends on for its list.
        return mapper.toDTOSLightweight(repository.findByHandbooksKitId(handbooksKitId));
    }

    public GroupDTO findByIdLightweight(@NonNull Long id) {
        // Optional.get throws NoSuchElementException for an unknown id, unlike the 404
        // CustomException in deleteByIdWithDependents.
        return mapper.toDTOLightweight(repository.findById(id).get());
    }
}
