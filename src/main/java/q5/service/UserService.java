/*
 * Manages user accounts on top of the repository and mapper inherited from GenericService. It
 * validates users and saves them together with a compressed photo file, deletes them, and records
 * each change as an event through saveEvent. It also picks a ready operator for a new client by
 * auto-call setting, group priority and time spent in the current status, and reports interface
 * language field ids for a user. Operator status changes add break and loafing seconds to the user
 * entity, and two reset methods zero those counters. Language changes and breaks are announced
 * through the SSE sender.
 */
package q5.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.Deflater;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import q5.domain.CareScheme;
import q5.domain.Device;
import q5.domain.GroupQualification;
import q5.domain.OperatorStatus;
import q5.domain.Role;
import q5.domain.RoleGroupAssignment;
import q5.domain.User;
import q5.dto.ClientDTO;
import q5.dto.DeviceDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.LanguageDTO;
import q5.dto.RoleDTO;
import q5.dto.RoleGroupAssignmentDTO;
import q5.dto.UserDTO;
import q5.dto.custom.NotificationCommonDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.EmptyValueException;
import q5.exception.NotUniqueValueException;
import q5.mapper.DeviceMapper;
import q5.mapper.UserMapper;
import q5.repository.DeviceRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.OperatorStatusRepository;
import q5.repository.RoleGroupAssignmentRepository;
import q5.repository.RoleRepository;
import q5.repository.UserRepository;
import q5.service.customdtobased.SSESenderService;

import static java.util.Collections.emptyList;
import static java.util.Objects.requireNonNull;
import static q5.constant.Constants.ACCESS_GROUP_4_OPERATOR_ID;
import static q5.constant.Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID;
import static q5.constant.Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID;
import static q5.constant.Constants.OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID;
import static q5.constant.Constants.OPERATOR_STATUS_3_LOAFING_AROUND_ID;
import static q5.constant.Constants.OPERATOR_STATUS_8_BREAK_ID;
import static q5.constant.Constants.PRIORITY_PRIMARY_ID;

@Service
@SuppressWarnings({"UnusedReturnValue"})
@RequiredArgsConstructor
@Slf4j
public class UserService extends GenericService<User, UserDTO, UserMapper, UserRepository> {
    // Several of these services return fixed reference rows, such as the unauthorised status or a
    // given event type, which this class compares by id.
    private final AdminStatusService adminStatusService;
    private final CentralSettingService centralSettingService;
    private final DeviceTypeService deviceTypeService;
    private final DeviceSettingService deviceSettingService;
    private final EventService eventService;
    private final EventTypeService eventTypeService;
    private final GroupingService groupingService;
    private final LanguageService languageService;
    private final SSESenderService sseSenderService;
    private final PriorityService priorityService;
    private final RefreshTokenService refreshTokenService;
    private final RoleGroupAssignmentService roleGroupAssignmentService;
    private final RoleService roleService;
    private final OperatorStatusService operatorStatusService;

    // Repositories used directly where this class works with entities rather than DTOs, for device
    // lookups, group qualifications and role-group assignments.
    private final DeviceMapper deviceMapper;
    private final DeviceRepository deviceRepository;
    private final GroupQualificationRepository groupQualificationRepository;
    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;
    private final RoleRepository roleRepository;
    private final OperatorStatusRepository operatorStatusRepository;

    // Joined with imgDir using the platform separator in saveWithImage to form the photo upload
    // directory.
    @Value("${img.path}")
    private String imgPath;
    @Value("${img.dir}")
    private String imgDir;


    // Produces a zlib-format deflate stream at the default compression level, so the file that
    // fromByteToFile writes holds compressed bytes, not the raw image.
    private byte[] compressBytes(@NonNull byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // The initial capacity equals the input length; the stream grows on its own if the
        // compressed output turns out larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        // Because finish() was called, deflate keeps yielding output in chunks of at most 1024
        // bytes until the stream is drained; for example, 3000 output bytes arrive as 1024, 1024
        // and 952.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        // end() frees the native zlib memory at once instead of waiting for garbage collection;
        // the deflater must not be used afterwards.
        deflater.end();
        // Closing a ByteArrayOutputStream has no effect, and toByteArray still works after it, so
        // the empty catch loses no data.
        try {
            outputStream.close();
        } catch (IOException e) {
        }
        return outputStream.toByteArray();
    }

    // For an existing user, fills missing statuses from the stored copy, then refuses changes to
    // login, password or roles while the operator status is anything but the unauthorised row, or
    // while the admin status is the authorised-in-administration-module row. New users pass
    // without checks.
    public void validation(@NonNull UserDTO userDTO, Boolean isPasswordChanged) {
        //Если пользователь существует
        if (!userDTO.isNew()) {
            // The stored copy is read by id; an unknown id fails in findById with
            // NoSuchElementException from Optional.get.
            UserDTO userDTO1 = findById(userDTO.getId());
            if (userDTO.getOperatorStatus() == null) {
                userDTO.setOperatorStatus(userDTO1.getOperatorStatus());
            }
            if (userDTO.getAdminStatus() == null) {
                userDTO.setAdminStatus(userDTO1.getAdminStatus());
            }
            //Проверка на изменение ролей пользователя
            boolean isRolesChanged = !(userDTO1.getRoles().containsAll(userDTO.getRoles())
                    && userDTO.getRoles().containsAll(userDTO1.getRoles()));

            // Compared by id with the row fetched from the repository, so a different DTO instance
            // for the same status still matches.
            if (!userDTO.getOperatorStatus().getId().equals(operatorStatusRepository.find1Unauthorised().getId())) {
                if (!userDTO.getLogin().equals(userDTO1.getLogin()) || isPasswordChanged || isRolesChanged)
                    throw new CannotBeEditedException("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043b\u043e\u0433\u0438\u043d, \u043f\u0430\u0440\u043e\u043b\u044c \u0438 \u0440\u043e\u043b\u0438 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f, \u0442\u0430\u043a \u043a\u0430\u043a \u043e\u043d \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u043e\u0432\u0430\u043d \u0432 \u041f\u0443\u043b\u044c\u0442\u0435 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0430");
            }

            // Checked on its own, apart from the operator-status rule, so either state locks the
            // user; each case throws CannotBeEditedException with its own message.
            if ((userDTO.getAdminStatus().getId().equals(adminStatusService.find2AuthorizedInAdministrationModule().getId()))) {
                if (!userDTO.getLogin().equals(userDTO1.getLogin()) || isPasswordChanged || isRolesChanged)
                    throw new CannotBeEditedException("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u043b\u043e\u0433\u0438\u043d, \u043f\u0430\u0440\u043e\u043b\u044c \u0438 \u0440\u043e\u043b\u0438 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f, \u0442\u0430\u043a \u043a\u0430\u043a \u043e\u043d \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u043e\u0432\u0430\u043d \u0432 \u041c\u043e\u0434\u0443\u043b\u0435 \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u044f");
            }
        }
    }

    @Nullable
    public UserDTO create(@NonNull UserDTO userDTO, UserDTO loggedUser) {
        // Delegates with deleteImage false, so the current photo is kept unless a new one is
        // uploaded.
        return create(userDTO, loggedUser, false);
    }

    @Nullable
    public UserDTO create(@NonNull UserDTO userDTO, UserDTO loggedUser, Boolean deleteImage) {
        // A null password means keep the current one: it is copied from the user found by login
        // or, failing that, by id; if neither exists, EmptyValueException is thrown.
        if (userDTO.getPassword() == null) {
            UserDTO oldUserDTO = getOldUserDTO(userDTO);
            if (oldUserDTO == null) {
                throw new EmptyValueException("\u041d\u0435 \u0437\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u043e \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0435 \u043f\u043e\u043b\u0435 \u043f\u0430\u0440\u043e\u043b\u044f.");
            }
            userDTO.setPassword(oldUserDTO.getPassword());
        }
        // A user without an authorization role is always stored as unauthorised in both modules,
        // overriding any statuses the caller sent.
        if (userDTO.getAuthorizationRole() == null) {
            userDTO.setAdminStatus(adminStatusService.find1Unathorized());
            userDTO.setOperatorStatus(operatorStatusService.find1Unathorized());
        }
        // Remaining null statuses default to unauthorised because saveWithImage requires a
        // non-null operator status with an id.
        if (userDTO.getAdminStatus() == null) {
            userDTO.setAdminStatus(adminStatusService.find1Unathorized());
        }
        if (userDTO.getOperatorStatus() == null) {
            userDTO.setOperatorStatus(operatorStatusService.find1Unathorized());
        }
        // saveWithImage returns the same DTO it was given, so isNew below reflects the incoming
        // DTO, not the persisted entity.
        userDTO = saveWithImage(userDTO, deleteImage);

        EventTypeDTO eventType;
        if (userDTO.isNew()) {
            eventType = eventTypeService.find4InsertUser();
        } else {
            eventType = eventTypeService.find5EditUser();
        }
        // The event type's Russian name serves as a format template filled with the login; the
        // event is logged with no client.
        saveEvent(eventType, null, loggedUser, String.format(eventType.getNameRu(), userDTO.getLogin()));

        return userDTO;
    }

    public void deleteById(@NonNull Long id, @NonNull UserDTO loggedUser) {
        // The entity is loaded before deletion so that its login and photo path are still
        // available afterwards; an unknown id throws NoSuchElementException.
        User user = repository.findById(id).get();
        // A user who holds a refresh token is refused with CannotBeDeletedException before
        // anything is removed.
        if (refreshTokenService.isExistRefreshTockenForUser(id))
            throw new CannotBeDeletedException("\u041f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044c \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u043e\u0432\u0430\u043d \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0435 \u0438 \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u0443\u0434\u0430\u043b\u0435\u043d");
        // The photo file is removed first; deleteQuietly ignores failures, so a file that cannot
        // be deleted does not block deletion of the row.
        if (user.getPhotoFileName() != null) {
            java.io.File photoFileToDelete = new java.io.File(user.getPhotoFileName());
            if (photoFileToDelete.exists()) {
                FileUtils.deleteQuietly(photoFileToDelete);
            }
        }
        repository.deleteById(id);

        // Maps the already loaded entity rather than looking it up again, since the row is gone by
        // now.
        UserDTO deletedUser = mapper.toDTO(user);
        EventTypeDTO eventDeleteUser = eventTypeService.find6DeleteUser();
        saveEvent(eventDeleteUser, null, loggedUser, String.format(eventDeleteUser.getNameRu(), deletedUser.getLogin()));
    }

    public void deleteAll(List<Long> userIds, @NonNull UserDTO loggedUser) {
        // Deletes in list order; an exception for any id stops the loop, so later ids are not
        // processed.
        userIds.forEach(id -> deleteById(id, loggedUser));
    }

    public boolean existsByLogin(@NonNull String login) {
        return repository.existsByLogin(login);
    }

    @Override
    public List<UserDTO> findAll() {
        return mapper.toDTOS(repository.findAll());
    }

    public List<UserDTO> findAllForUserList() {
        final List<User> users = repository.findAll();
        return mapper.toDTOSForUserList(users);
    }

    public UserDTO findByDepartmentIdAndWorkplaceId(@NonNull Long departmentId, @NonNull Long workplaceId) {
        // Returns the first matching user, mapped without the photo.
        User user = repository.findFirstNameByDepartmentIdAndWorkplaceId(departmentId, workplaceId);
        return mapper.toDTONoPhoto(user);
    }

    public List<UserDTO> findByDepartmentId(@NonNull Long id) {
        return mapper.toDTOS(repository.findByDepartmentId(id));
    }

    public List<UserDTO> findByWorkplaceId(@NonNull Long id) {
        return mapper.toDTOS(repository.findByWorkplaceId(id).stream().collect(Collectors.toList()));
    }

    @Override
    public UserDTO findById(@NonNull Long id) {
        // Optional.get makes an unknown id throw NoSuchElementException, unlike findByLogin, which
        // returns null.
        return mapper.toDTO(repository.findById(id).get());
    }

    public UserDTO findByIdForEdit(@NonNull Long id) {
        return mapper.toDTOForEdit(repository.findById(id).get());
    }

    @Nullable
    public UserDTO findByLogin(String login) {
        User user = repository.findByLogin(login).orElse(null);
        if (user != null)
            return mapper.toDTO(user);
        else
            return null;
    }

    @Nullable
    public UserDTO findByLoginWithPhoto(@NonNull String login) {
        final User user = repository.findByLogin(login).orElse(null);
        // Returns null for an unknown login; a found user is mapped with the operator-control
        // variant, which includes the photo.
        return user != null ? mapper.toDTOForOperatorControl(user) : null;
    }

    /**
     * Пользователи, которые смогут обслужить клиента с текущей операцией и сегментом
     */
    public List<UserDTO> findByOperation(@NonNull Long operationId, @NonNull Long clientSegmentId, @NonNull Long dispatchingSchemeId) {
        // Resolves the group qualification for the operation and client segment, then the roles
        // assigned to it in the dispatching scheme, leaving out priority 3.
        GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationId, clientSegmentId);
        List<RoleDTO> roles = roleGroupAssignmentService.findRolesExceptPriority3(dispatchingSchemeId, groupQualificationDTO.getId());
        List<User> allUsers = new ArrayList<>();
        for (RoleDTO role : roles) {
            // The derived query keeps operator status ids strictly greater than 1 and strictly
            // less than 8, so only ids 2 to 7 match; the results for all roles are joined in role
            // order.
            List<User> usersRole = repository.findByAuthorizationRoleIdAndOperatorStatusIdAfterAndOperatorStatusIdLessThan(role.getId(), 1L, 8L);
            allUsers.addAll(usersRole);
        }

        List<UserDTO> userDTOS = new ArrayList<>();
        // With no users the mapper is skipped and an empty mutable list is returned.
        if (allUsers.size() != 0) {
            userDTOS = mapper.toDTOSOnlyWorkplace(allUsers);
        }
        return userDTOS;
    }

    /**
     * Первичный поиск оператора для обслуживания нового клиента
     */
    @Nullable
    public UserDTO findOperatorToServeNewClient(@NonNull ClientDTO clientDTO, @NonNull DispatchingSchemeDTO dispatchingSchemeDTO) {
        return findOperatorToServeNewClient(clientDTO, dispatchingSchemeDTO, null);
    }

    @Nullable
    public UserDTO findOperatorToServeNewClient(@NonNull ClientDTO clientDTO, @NonNull DispatchingSchemeDTO dispatchingSchemeDTO, Long excludeUserId) {
        User result = null;
        List<User> users = new ArrayList<>();
        final Long departmentId = clientDTO.getDepartment().getId();

        // Candidates are users of the client's department whose operator status is the
        // ready-but-no-clients row; excludeUserId, when given, leaves that one user out.
        if (excludeUserId != null) {
            users = repository.findByDepartmentIdAndOperatorStatusAndIdNot(
                    departmentId, operatorStatusRepository.find2ReadyButNoClients(), excludeUserId);
        } else {
            users = repository.findByDepartmentIdAndOperatorStatus(
                    departmentId, operatorStatusRepository.find2ReadyButNoClients());
        }

        //Операторы, у пульта которых включен автозвонок
        List<User> usersWithAutoCall = users.stream().filter(user -> {
            // Each candidate's workplace must have an operator console device; Optional.get throws
            // NoSuchElementException if one lacks it, which aborts the whole search.
            Long workplaceId = user.getWorkplace().getId();
            Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, DEVICE_TYPE_4_OPERATOR_CONSOLE_ID).get();
            return deviceSettingService.isAutoCall(device.getId());
        }).collect(Collectors.toList());

        // If no ready operator has auto-call enabled, nobody can be called, so null is returned
        // before any priority checks.
        if (usersWithAutoCall.isEmpty()) {
            return null;
        }
        //Если в клиенте указан оператор, возвращать его если оператор есть в списке
        if (clientDTO.getUser() != null) {
            // A client already bound to an operator skips the priority rules: the operator given
            // in the client DTO is returned if found among the candidates (by User.equals), and
            // otherwise null, never another operator.
            User user = repository.findById(clientDTO.getUser().getId()).get();
            if (usersWithAutoCall.contains(user)) {
                return clientDTO.getUser();
            } else {
                return null;
            }
        }

        //Группа клиента
        final GroupDTO clientGroupDTO = clientDTO.getGroupQualification().getGroup();

        //Список операторов с основным приоритетом для группы клиента.
        final List<User> usersPrimaryPriority = usersWithAutoCall.stream()
                .filter(user -> isGroupPrimary(
                        user.getId(), clientGroupDTO.getId(), dispatchingSchemeDTO.getId()))
                .collect(Collectors.toList());

        // Ties are broken by the earliest statusLastChangeDateTime: of operators who changed
        // status at 09:10 and 09:40, the one from 09:10 is chosen.
        if (usersPrimaryPriority.size() == 1) {
            //Если есть 1 единственный, то ему - клиента.
            result = usersPrimaryPriority.get(0);
        } else if (usersPrimaryPriority.size() > 1) {
            //Если > 1, то выбрать того, кто дольше всех находится в текущем статусе
            result = usersPrimaryPriority.stream()
                    .min(Comparator.comparing(User::getStatusLastChangeDateTime))
                    .get();
        } else if (usersPrimaryPriority.size() == 0) {
            //В зависимости от того, сколько операторов имеют ВСПОМОГАТЕЛЬНЫЙ приоритет - искать КОГО позвать следующим образом:
            final List<User> usersSecondaryPriority = usersWithAutoCall.stream()
                    .filter(user -> isGroupSecondary(
                            user.getId(), clientGroupDTO.getId(), dispatchingSchemeDTO.getId()))
                    .collect(Collectors.toList());
            // Secondary priority is checked only when no operator has primary priority; with none
            // of either kind, null is returned.
            if (usersSecondaryPriority.size() == 1) {
                //Если 1, взять найденного единственного оператора
                result = usersSecondaryPriority.get(0);
            } else if (usersSecondaryPriority.size() > 1) {
                //Если > 1, из тех, у кого ВСПОМОГАТЕЛЬНЫЙ, выбрать того, кто дольше всех находится в текущем статусе
                result = usersSecondaryPriority.stream()
                        .min(Comparator.comparing(User::getStatusLastChangeDateTime))
                        .get();
            } else {
                return null;
            }
        }

        return mapper.toDTO(result);
    }

    public UserDTO findWithRolesById(@NonNull Long id) {
        final User user = repository.findWithRolesById(id);
        return mapper.toDTOForMainMenu(user);
    }

    private boolean fromByteToFile(@NonNull byte[] photoBytes, @NonNull String photoFileNm)
            throws IOException {
        // Returns false for null bytes, leaving the caller's photo name unchanged; otherwise
        // writes the compressed bytes, replacing any file of that name, and commons-io creates
        // missing parent directories.
        if (photoBytes == null) {
            return false;
        }
        byte[] compressedPhoto = compressBytes(photoBytes);
        FileUtils.writeByteArrayToFile(new File(photoFileNm), compressedPhoto);
        return true;
    }

    public UserDTO getByIdAndGroupQualificationId(@NonNull Long userId, @NonNull Long groupQualificationId) {
        // Checks the user's authorization role against the current dispatching scheme of the
        // user's department; returns null when the group qualification is not assigned to that
        // role there.
        User user = repository.findById(userId).get();
        if (roleGroupAssignmentService.isGroupAssignedToRole(
                user.getAuthorizationRole().getId(),
                user.getDepartment().getCurrentDispatchingScheme().getId(),
                groupQualificationId)) {
            return mapper.toDTO(user);
        } else {
            return null;
        }
    }

    public List<User> getByGroupQualificationIdAndPriority(@NonNull Long groupQualificationId, @NonNull Long... priorityIds) {
        // Only users whose operator status id lies strictly between the unauthorised and break
        // constants are considered.
        List<User> authorizationUsers = repository.findByOperatorStatusIdAfterAndOperatorStatusIdLessThan(
                OPERATOR_STATUS_1_UNAUTHORISED_ID,
                OPERATOR_STATUS_8_BREAK_ID
        );
        List<User> usersByGroupQualification = new ArrayList<>();
        for (User user : authorizationUsers) {
            // Each user's assignment is looked up in the current dispatching scheme of that user's
            // own department, so users of different departments are judged under different
            // schemes.
            RoleGroupAssignment roleGroupAssignment = roleGroupAssignmentService.getGroupAssignedToRole(
                    user.getAuthorizationRole().getId(),
                    user.getDepartment().getCurrentDispatchingScheme().getId(),
                    groupQualificationId);
            // A user is appended once for each matching entry of priorityIds, so a repeated id in
            // the varargs adds the same user twice.
            for (Long priorityId : priorityIds) {
                if (roleGroupAssignment.getPriority().getId() == priorityId) {
                    usersByGroupQualification.add(user);
                }
            }
        }
        return usersByGroupQualification;
    }

    // Maps the operator interface language to a field id: 1 for Russian, 2 for English, 3 for the
    // central custom language, and 1 for anything else. A language passed in takes precedence over
    // the central default. The checks run in this order, so a custom language equal to Russian
    // yields 1.
    private Integer getCurrentDefaultOperatorInterfaceLanguageFieldId(LanguageDTO languageDTO) {
        LanguageDTO defaultOperatorInterfaceLanguageDTO;
        if (languageDTO != null) {
            defaultOperatorInterfaceLanguageDTO = languageDTO;
        } else {
            defaultOperatorInterfaceLanguageDTO = centralSettingService.getDefaultOperatorInterfaceLanguage();
        }

        LanguageDTO customOperatorInterfaceLanguageDTO = centralSettingService.getCustomOperatorInterfaceLanguage();
        if (defaultOperatorInterfaceLanguageDTO.equals(languageService.getLanguageRussian())) {
            return 1;
        } else if (defaultOperatorInterfaceLanguageDTO.equals(languageService.getLanguageEnglish())) {
            return 2;
        } else if (defaultOperatorInterfaceLanguageDTO.equals(customOperatorInterfaceLanguageDTO)) {
            return 3;
        } else {
            return 1;
        }
    }

    // Same scheme for visitors with three custom slots numbered 3, 4 and 5; the first matching
    // slot wins, so if slots 1 and 2 hold the same language the result is 3, and an unmatched
    // language gives 1.
    public Integer getCurrentDefaultVisitorInterfaceLanguageFieldId(LanguageDTO languageDTO) {
        LanguageDTO defaultVisitorInterfaceLanguageDTO;
        if (languageDTO != null) {
            defaultVisitorInterfaceLanguageDTO = languageDTO;
        } else {
            defaultVisitorInterfaceLanguageDTO = centralSettingService.getDefaultVisitorInterfaceLanguage();
        }

        LanguageDTO customInterfaceLanguageForVisitor1DTO = centralSettingService.getCustomInterfaceLanguageForVisitor1();
        LanguageDTO customInterfaceLanguageForVisitor2DTO = centralSettingService.getCustomInterfaceLanguageForVisitor2();
        LanguageDTO customInterfaceLanguageForVisitor3DTO = centralSettingService.getCustomInterfaceLanguageForVisitor3();

        if (defaultVisitorInterfaceLanguageDTO.equals(languageService.getLanguageRussian())) {
            return 1;
        } else if (defaultVisitorInterfaceLanguageDTO.equals(languageService.getLanguageEnglish())) {
            return 2;
        } else if (defaultVisitorInterfaceLanguageDTO.equals(customInterfaceLanguageForVisitor1DTO)) {
            return 3;
        } else if (defaultVisitorInterfaceLanguageDTO.equals(customInterfaceLanguageForVisitor2DTO)) {
            return 4;
        } else if (defaultVisitorInterfaceLanguageDTO.equals(customInterfaceLanguageForVisitor3DTO)) {
            return 5;
        } else {
            return 1;
        }
    }

    // Returns a map with the keys "operator" and "visitor"; an unknown user id throws from
    // findById.
    public Map<String, Integer> getCurrentLanguagesByUserId(@NonNull Long userId) {
        UserDTO userDTO = findById(userId);
        Map<String, Integer> map = new HashMap<>();

        map.put("operator", getCurrentDefaultOperatorInterfaceLanguageFieldId(userDTO.getLanguage()));
        // Only users whose role is set and is not central administrator get their department's
        // language for the visitor entry; central administrators, users without a role and users
        // without a department fall back to the central default visitor language.
        if ((userDTO.getAuthorizationRole() != null) && !userDTO.getAuthorizationRole().equals(roleService.find1CentralAdministrator())) {
            map.put("visitor", getCurrentDefaultVisitorInterfaceLanguageFieldId(userDTO.getDepartment() != null ? userDTO.getDepartment().getLanguage() : null));
        } else {
            map.put("visitor", getCurrentDefaultVisitorInterfaceLanguageFieldId(null));
        }
        return map;
    }

    // Takes the primary-priority assignments of the user's role in the department's current
    // scheme. For each, it collects every user whose role is primary for the same group
    // qualification and whose operator status lies strictly between unauthorised and break.
    public List<GroupDTO> getListPrimaryGroupOnlyCurrentUser(@NonNull Long userId) {
        User user = repository.findById(userId).get();
        List<RoleGroupAssignmentDTO> roleGroupAssignmentDTOS = roleGroupAssignmentService
                .findByDispatchingSchemeAndRoleAndPriority(
                        user.getDepartment().getCurrentDispatchingScheme().getId(),
                        user.getAuthorizationRole().getId(),
                        PRIORITY_PRIMARY_ID);
        List<GroupDTO> groupDTOS = new ArrayList<>();

        List<User> allUsers = new ArrayList<>();
        for (RoleGroupAssignmentDTO roleGroupAssignmentDTO : roleGroupAssignmentDTOS) {
            // Assignments that are not primary are skipped here, whatever the query returned.
            if (roleGroupAssignmentDTO.getPriority().getId() == PRIORITY_PRIMARY_ID) {
                List<RoleDTO> roles = roleGroupAssignmentService
                        .findRolesByPriority(
                                PRIORITY_PRIMARY_ID,
                                roleGroupAssignmentDTO.getDispatchingScheme().getId(),
                                roleGroupAssignmentDTO.getGroupQualification().getId());
                for (RoleDTO role : roles) {
                    List<User> authorizationRoleUsers = repository.findByAuthorizationRoleIdAndOperatorStatusIdAfterAndOperatorStatusIdLessThan(
                            role.getId(),
                            OPERATOR_STATUS_1_UNAUTHORISED_ID,
                            OPERATOR_STATUS_8_BREAK_ID);
                    for (User authorizationRoleUser : authorizationRoleUsers) {
                        // A group is added only when a user is seen for the first time, so a user
                        // already collected through an earlier assignment adds no further groups.
                        if (!allUsers.contains(authorizationRoleUser)) {
                            allUsers.add(authorizationRoleUser);

                            GroupDTO groupDTO =
                                    roleGroupAssignmentDTO.getGroupQualification().getGroup();
                            if (!groupDTOS.contains(groupDTO)) {
                                groupDTOS.add(groupDTO);
                            }
                        }
                    }
                }
            }
        }

        // If more than one distinct user qualifies, the result is empty; otherwise at most one
        // user was collected, so the returned list holds at most one group. Example: operators 4
        // and 9 both primary give an empty list.
        return allUsers.size() > 1 ? emptyList() : groupDTOS;
    }

    public List<String> getSelectableBreakReason(Long userId) {
        // Break reasons come from the settings of the operator console device at the user's
        // workplace; a workplace without one raises IllegalStateException with a message
        // containing the workplace id.
        User user = repository.findById(userId).get();
        Long workplaceId = user.getWorkplace().getId();
        Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId())
                .orElseThrow(() -> new IllegalStateException(
                        String.format("\u0412\u0438\u0440\u0442\u0443\u0430\u043b\u044c\u043d\u044b\u0439 \u043f\u0443\u043b\u044c\u0442 \u043d\u0435 \u0437\u0430\u043a\u0440\u0435\u043f\u043b\u0435\u043d \u0437\u0430 \u0440\u0430\u0431\u043e\u0447\u0438\u043c \u043c\u0435\u0441\u0442\u043e\u043c \u0441 id: %s", workplaceId)
                ));

        return deviceSettingService.getSelectableBreakReason(device.getId());
    }

    public Boolean isGroupPrimary(@NonNull Long userId, @NonNull Long groupId, @NonNull Long dispatchingSchemeId) {
        // Compares against the id of the primary priority row; the lookup itself is done in
        // isServicePriorityEquals.
        return isServicePriorityEquals(userId, groupId, dispatchingSchemeId, priorityService.find1Primary().getId());
    }

    private Boolean isGroupSecondary(@NonNull Long userId, @NonNull Long groupId, @NonNull Long dispatchingSchemeId) {
        return isServicePriorityEquals(userId, groupId, dispatchingSchemeId, priorityService.find2Secondary().getId());
    }

    private Boolean isServicePriorityEquals(
            @NonNull Long userId, @NonNull Long groupId, @NonNull Long dispatchingSchemeId, @NonNull Long priorityId) {
        // The group qualification is found through the care scheme of the user's department, while
        // the dispatching scheme comes from the caller.
        User user = repository.findById(userId).get();
        Role role = user.getAuthorizationRole();
        CareScheme careScheme = user.getDepartment().getCareScheme();
        GroupQualification groupQualification = groupQualificationRepository.findByCareSchemeIdAndGroupId(careScheme.getId(), groupId);
        RoleGroupAssignment roleGroupAssignment = roleGroupAssignmentRepository
                .findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(
                        role.getId(), dispatchingSchemeId, groupQualification.getId());

        // A missing role-group assignment raises IllegalStateException naming the care scheme and
        // the role, instead of returning false.
        if (roleGroupAssignment == null) {
            throw new IllegalStateException(
                    String.format("\u0412 \u0441\u0445\u0435\u043c\u0435 \u043e\u0431\u0441\u043b\u0443\u0436\u0438\u0432\u0430\u043d\u0438\u044f %s \u0440\u043e\u043b\u0438 %s \u043d\u0435 \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0430 \u0433\u0440\u0443\u043f\u043f\u0430 .",careScheme.getNameRu(), role.getNameRu()));
        }

        return (roleGroupAssignment.getPriority().getId() == priorityId);
    }

    public UserDTO saveWithImage(@NonNull UserDTO userDTO, Boolean deleteImage) {
        // The operator status and its id must be present; department, workplace, language and each
        // role may be absent, but if present they must carry an id. requireNonNull throws
        // NullPointerException before anything is written.
        requireNonNull(userDTO.getOperatorStatus());
        requireNonNull(userDTO.getOperatorStatus().getId());
        if (userDTO.getDepartment() != null)
            requireNonNull(userDTO.getDepartment().getId());
        if (userDTO.getWorkplace() != null)
            requireNonNull(userDTO.getWorkplace().getId());
        if (userDTO.getAuthorizationRole() != null) {
            requireNonNull(userDTO.getAuthorizationRole().getId());
            // Role and language are replaced by the stored records looked up by id, so only the id
            // sent by the caller counts.
            userDTO.setAuthorizationRole(roleService.findById(userDTO.getAuthorizationRole().getId()));
        }
        if (userDTO.getLanguage() != null) {
            requireNonNull(userDTO.getLanguage().getId());
            userDTO.setLanguage(languageService.findById(userDTO.getLanguage().getId()));
        }
        if (userDTO.getRoles() != null) {
            for (RoleDTO roleDTO : userDTO.getRoles()) {
                requireNonNull(roleDTO);
                requireNonNull(roleDTO.getId());
            }
        }

        // The existing user is looked up by login first, so a match with a different id means
        // another account already uses this login.
        UserDTO oldUserDTO = getOldUserDTO(userDTO);
        final User user = mapper.toEntity(userDTO);

        if (oldUserDTO != null) {
            final User oldUser = !userDTO.isNew() ? repository.findById(userDTO.getId()).orElse(null) : null;

            // The stored photo path is copied onto the entity built from the DTO, so saving keeps
            // the reference to the current photo file.
            if (oldUser != null) user.setPhotoFileName(oldUser.getPhotoFileName());

            // Example: creating login "anna" while user 5 already has it compares old id 5 with
            // new id null and throws NotUniqueValueException; editing user 5 itself compares 5
            // with 5 and passes.
            if (!Objects.equals(oldUserDTO.getId(), user.getId())) {
                throw new NotUniqueValueException("\u041b\u043e\u0433\u0438\u043d \u043d\u0435 \u0443\u043d\u0438\u043a\u0430\u043b\u0435\u043d.");
            }
            // With deleteImage set, the current photo file is removed and the path cleared before
            // the save below.
            if (deleteImage && user.getPhotoFileName() != null) {
                File photoFileToDelete = new File(user.getPhotoFileName());
                if (photoFileToDelete.exists()) {
                    FileUtils.deleteQuietly(photoFileToDelete);
                }
                user.setPhotoFileName(null);
            }
        }
        // This first save stores the user fields; a second save further down stores the path of a
        // newly uploaded photo.
        repository.save(user);


        // When the stored language id differs from the saved one, an SSE notification for this
        // user's id carries the event name and the endpoint path for reloading languages.
        if ((oldUserDTO != null) && (oldUserDTO.getLanguage().getId() != user.getLanguage().getId())) {
            NotificationUserDTO notificationUserDTO = new NotificationUserDTO(
                    user.getId(), "languageUserChanged", "/currentLanguagesByUserId/{userId}");
            sseSenderService.send(notificationUserDTO);
        }

        if (userDTO.getPhoto() != null) {
            final byte[] photo = userDTO.getPhoto();
            // mkdir creates only the last directory level, so imgPath itself must already exist
            // for the upload directory to be created.
            String photoPath = String.join(FileSystems.getDefault().getSeparator(), imgPath, imgDir);
            String photoFileFullName = photoPath;
            File uploadDir = new File(photoFileFullName);
            if (!uploadDir.exists()) {
                uploadDir.mkdir();
            }

            //Удаление прежних фото пользователя с любым расширением
            photoFileFullName = user.getLogin() + "_" + user.getId();
            // Earlier photos are matched by their full file name login_id with an optional
            // extension; Pattern.quote keeps the login literal and TrueFileFilter also searches
            // subdirectories. Example: login anna with id 12 removes anna_12.png and anna_12 but
            // not anna_120.png.
            Collection<File> oldFiles = FileUtils.listFiles(
                    new File(photoPath),
                    new RegexFileFilter(Pattern.quote(photoFileFullName) + "(\\..*)?"), TrueFileFilter.TRUE);
            for (File oldFile : oldFiles) {
                FileUtils.deleteQuietly(oldFile);
            }

            // The new name is login_id followed by the extension taken from the DTO's photo file
            // type.
            photoFileFullName = String.join(FileSystems.getDefault().getSeparator(),
                    photoPath,
                    user.getLogin() + "_" + user.getId() + "." + userDTO.getPhotoFileType());
            try {
                // The resolved path must lie under the upload directory; a name that leads outside
                // it, for example through "..", raises IOException, which is only logged, so no
                // new photo name is set.
                if (!isInsideDirectory(uploadDir, new File(photoFileFullName))) {
                    throw new IOException(photoFileFullName);
                }
                if (fromByteToFile(photo, photoFileFullName)) {
                    user.setPhotoFileName(photoFileFullName);
                }
            } catch (IOException e) {
                // Write failures are logged and not rethrown, so the user row saved above stays in
                // place.
                log.error(String.format("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0444\u0430\u0439\u043b %s \u043d\u0430 \u0434\u0438\u0441\u043a.", photoFileFullName));
            }
            // The photo bytes are cleared on the returned DTO, so the image data is not handed
            // back to the caller.
            userDTO.setPhoto(null);
            repository.save(user);
        }
        return userDTO;
    }

    private boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
        // elements, so /img/dir2/a is not inside /img/dir.
        return file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
    }

    private UserDTO getOldUserDTO(UserDTO user) {
        // The login lookup takes precedence; the id lookup is a fallback used only for existing
        // users, for example when the login was changed.
        UserDTO oldUser = findByLogin(user.getLogin());
        if (oldUser == null) {
            oldUser = !user.isNew() ? findById(user.getId()) : null;
        }
        return oldUser;
    }

    public void setBreak(Long userId, String breakReason) {
        // setStatus changes the entity and its timestamps but does not call save here.
        User user = setStatus(userId, OPERATOR_STATUS_8_BREAK_ID);
        // The department first gets a common notification with Russian and English text naming the
        // operator, then monitoring gets a separate signal; the event log entry uses the break
        // reason as the second template argument.
        sseSenderService.send(
                new NotificationCommonDTO(
                        user.getDepartment().getId(),
                        "startOfBreak",
                        "\u041d\u0430\u0447\u0430\u043b\u043e \u043f\u0435\u0440\u0435\u0440\u044b\u0432\u0430 \u0443 \u043e\u043f\u0435\u0440\u0430\u0442\u043e\u0440\u0430 " + user.getFirstName() + " " + user.getLastName(),
                        "Break start at operator " + user.getFirstName() + " " + user.getLastName())
        );
        sseSenderService.sendToMonitoring(user.getDepartment().getId(), "operator", "startOfBreak");

        EventTypeDTO eventType = eventTypeService.find36StartDinner();
        saveEvent(eventType, null, mapper.toDTO(user),
                String.format(eventType.getNameRu(), user.getLogin(), breakReason));
    }

    // Attaches the operator console of the user's workplace to the event when there is one;
    // otherwise the event has no device, just as when no user or workplace is given.
    public void saveEvent(@NonNull EventTypeDTO eventType, ClientDTO clientDTO, UserDTO userDTO, @NonNull String description) {
        DeviceDTO deviceDTO = null;

        if ((userDTO != null) && (userDTO.getWorkplace() != null)) {
            try {
                // findAny().get() throws NoSuchElementException when no device of that type
                // exists; the empty catch turns that into a null device.
                deviceDTO = userDTO.getWorkplace().getDevices().stream()
                        .filter(i -> i.getDeviceType().getId() == DEVICE_TYPE_4_OPERATOR_CONSOLE_ID)
                        .findAny().get();
            } catch (NoSuchElementException e) {
            }
        }

        EventDTO event = new EventDTO(eventType, clientDTO, deviceDTO, userDTO);
        // The timestamp is the server's local time at the moment of logging.
        event.setDateTime(LocalDateTime.now());
        event.setDescription(description);
        eventService.save(event);
    }

    // Adds the seconds spent in the outgoing status and sets the new status with fresh timestamps;
    // the entity is returned without being saved, so persisting it is up to the caller.
    public User setStatus(@NonNull Long userId, @NonNull Long statusId) {
        User user = repository.findById(userId).get();
        OperatorStatus operatorStatus = operatorStatusRepository.findById(statusId).get();
        // Missing totals count as zero.
        Long sumBreakTime = (user.getSumBreakTime() != null) ? user.getSumBreakTime() : 0L;
        Long sumLoafingTime = (user.getSumLoafingTime() != null) ? user.getSumLoafingTime() : 0L;

        // Break time is counted only for a move from break straight to ready; leaving break for
        // any other status adds nothing.
        if (user.getOperatorStatus().getId().equals(OPERATOR_STATUS_8_BREAK_ID) && statusId.equals(OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID)) {
            // Elapsed time is the difference in seconds between the two timestamps. Example: the status changed at
            // 10:15:00 (36900 s) and it is now 10:20:30 (37230 s), so 330 is added.
            user.setSumBreakTime(sumBreakTime +
                    Duration.between(user.getStatusLastChangeDateTime(), LocalDateTime.now()).getSeconds());
        }
        // Loafing time is added whenever the old status is loafing, whatever the new status is,
        // including loafing again.
        if (user.getOperatorStatus().getId().equals(OPERATOR_STATUS_3_LOAFING_AROUND_ID)) {
            user.setSumLoafingTime(sumLoafingTime +
                    Duration.between(user.getStatusLastChangeDateTime(), LocalDateTime.now()).getSeconds());
        }
        // Status and timestamps change only after both sums, because the sums read the old status
        // and the old change time.
        user.setOperatorStatus(operatorStatus);
        user.setStatusLastChangeDateTime(LocalDateTime.now());
        user.setLastStatisticsUpdate(LocalDateTime.now());
        return user;
    }

    // Zeros the five daily counters of users in the operator access group whose department's
    // region has the given timezone base, then saves them in one batch; lastStatisticsUpdate is
    // left unchanged.
    public void clearFieldsForMonitoringStatistics(@NonNull Integer timezoneBase) {
        List<User> users = repository.findByAuthorizationRole_AccessGroup_IdAndDepartment_City_Region_Timezone_Base(
                ACCESS_GROUP_4_OPERATOR_ID,
                timezoneBase);
        for (User u : users) {
            u.setSumServiceTime(0L);
            u.setSumServedClients(0L);
            u.setSumServedClientsWithExcess(0L);
            u.setSumBreakTime(0L);
            u.setSumLoafingTime(0L);
        }
        repository.saveAll(users);
    }

    public void clearFieldsForMonitoringStatistics() {
        // Picks operator-group users whose lastStatisticsUpdate is before the start of the current
        // day, with the cutoff keeping the nanoseconds of now. Example: at 14:30:15 the cutoff is
        // 00:00:00 today, so a user last updated yesterday at 23:59 is reset and one updated today
        // at 00:05 is not; setStatus sets that field to now.
        List<User> users = repository.findByAuthorizationRole_AccessGroup_IdAndLastStatisticsUpdateLessThan(
                ACCESS_GROUP_4_OPERATOR_ID,
                LocalDateTime.now().withHour(0).withMinute(0).withSecond(0));
        for (User u : users) {
            u.setSumServiceTime(0L);
            u.setSumServedClients(0L);
            u.setSumServedClientsWithExcess(0L);
            u.setSumBreakTime(0L);
            u.setSumLoafingTime(0L);
        }
        repository.saveAll(users);
    }
}
