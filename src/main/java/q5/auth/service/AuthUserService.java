/*
 * Signs users in, refreshes access tokens, resolves the current user and ends sessions for several
 * client programs named by ProjectName (voc, rsp, adminPanel, ticketKiosk). A stored refresh token
 * per user and program marks an open session, so signIn reads those tokens to refuse a second or
 * conflicting session before it updates and saves the user. It then authenticates through Spring
 * Security and issues a JWT together with a new refresh token. logoutByLoginAndProjectName undoes
 * this: it releases the clients the user is serving, deletes the user's refresh tokens and
 * broadcasts a forced-logout notification over SSE. With class-level @Transactional, each public
 * method called through the Spring proxy runs in a transaction.
 */
package q5.auth.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.auth.exception.CustomException;
import q5.auth.exception.TokenRefreshException;
import q5.auth.exchange.request.ProjectName;
import q5.auth.exchange.request.SignInRequest;
import q5.auth.exchange.request.TokenRefreshRequest;
import q5.auth.exchange.response.ResponseJwt;
import q5.auth.exchange.response.TokenRefreshResponse;
import q5.auth.security.JwtTokenProvider;
import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.Device;
import q5.domain.RefreshToken;
import q5.domain.Role;
import q5.domain.User;
import q5.dto.EventTypeDTO;
import q5.dto.RoleDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.dto.custom.NotificationDTO;
import q5.exception.RequiredRoleIsMissingException;
import q5.integration.ticketkiosk.dto.ResponseDTO;
import q5.repository.ClientRepository;
import q5.repository.DeviceRepository;
import q5.repository.RefreshTokenRepository;
import q5.repository.RoleRepository;
import q5.repository.UserRepository;
import q5.service.AccessGroupService;
import q5.service.AdminStatusService;
import q5.service.ClientService;
import q5.service.DeviceSettingService;
import q5.service.DeviceTypeService;
import q5.service.EventTypeService;
import q5.service.LanguageService;
import q5.service.OperatorStatusService;
import q5.service.RefreshTokenService;
import q5.service.RoleService;
import q5.service.UserService;
import q5.service.WorkplaceService;
import q5.service.custom.DepartmentCustomService;
import q5.service.customdtobased.SSESenderService;

@Service
@Transactional
@RequiredArgsConstructor
public class AuthUserService {

    /**
     * Every collaborator is a final field filled by the constructor that Lombok generates, so
     * Spring injects them all at construction.
     */
    private final AuthenticationManager authenticationManager;
    private final JwtTokenProvider jwtTokenProvider;
    private final PasswordEncoder passwordEncoder;
    private final AccessGroupService accessGroupService;
    private final AdminStatusService adminStatusService;
    private final ClientService clientService;
    private final DepartmentCustomService departmentCustomService;
    private final DeviceSettingService deviceSettingService;
    private final DeviceTypeService deviceTypeService;
    private final EventTypeService eventTypeService;
    private final LanguageService languageService;
    private final OperatorStatusService operatorStatusService;
    private final RefreshTokenService refreshTokenService;
    private final RoleService roleService;
    private final SSESenderService sseSenderService;
    private final UserService userService;
    private final WorkplaceService workplaceService;
    private final ClientRepository clientRepository;
    private final DeviceRepository deviceRepository;
    private final RefreshTokenRepository refreshTokenRepository;
    private final RoleRepository roleRepository;
    private final UserRepository userRepository;

    /**
     * Fails with TokenRefreshException for a token that is not stored and leaves expiry handling
     * to verifyExpiration. It answers with a new access token and the same refresh token, so the
     * refresh token is not rotated here.
     */
    public ResponseEntity<?> refresh(TokenRefreshRequest tokenRefreshRequest) {

        String refreshToken = tokenRefreshRequest.getRefreshToken();

        RefreshToken refreshTokenInDatabase = refreshTokenService.findByToken(refreshToken)
                .orElseThrow(() -> new TokenRefreshException(refreshToken, "Refresh token is not in database!"));

        // проверить срок действия refresh token
        refreshTokenInDatabase = refreshTokenService.verifyExpiration(refreshTokenInDatabase);

        // Refresh tokens created by the kiosk sign-in have no user, because userId is null there.
        // They take the second branch and get an access token created with a null subject.
        if (refreshTokenInDatabase.getUser() != null) {
            String token = jwtTokenProvider.createToken(refreshTokenInDatabase.getUser().getLogin());
            return ResponseEntity.ok(new TokenRefreshResponse(token, refreshToken));
        }

        String token = jwtTokenProvider.createToken(null);
        return ResponseEntity.ok(new TokenRefreshResponse(token, refreshToken));
    }

    /**
     * @return авторизованный пользователь
     */
    public UserDTO getCurrentUser(HttpServletRequest request) {

        // получить токен
        String token = jwtTokenProvider.resolveToken(request);
        // получить login из токена
        String login = jwtTokenProvider.getUsername(token);
        // возвратить пользователя
        return userService.findByLogin(login);
    }

    /**
     * @return время истечения токена
     */
    private long getTokenExpirationTime() {

        // In the shown code this is used only for the lifetime field of the signIn response.
        return jwtTokenProvider.getTokenExpirationTime();
    }

    /**
     * Performs no lookup itself and only builds the 403 text naming the program that holds the
     * session and the program being entered. Callers run isExistRefreshTokenForUserAndProjectName
     * before calling it.
     */
    private ResponseEntity<?> checkIsExistRefreshTokenForUserAndProjectName(@NonNull ProjectName checkedProjectName, ProjectName targetProjectName) {

        return ResponseEntity.status(HttpStatus.FORBIDDEN)
                .body("Для данного пользователя уже открыта сессия в программе "
                        + checkedProjectName.getNameRu()
                        + ". Хотите закрыть сессию и войти в программу "
                        + targetProjectName.getNameRu()
                        + "?");

    }

    /**
     * Установить роль авторизации с группой прав операциониста, если роль не выбрана
     */
    private void setAuthorizationRoleForVocOrRsp(@NonNull UserDTO userDTO) {
        // если список ролей не пустой
        if (!userDTO.getRoles().isEmpty()) {
            // найти первую роль с группой прав операциониста
            List<RoleDTO> roleDTOS = userDTO.getRoles();
            // The operator access group is fetched again for each role compared, and the first
            // matching role wins. If no role matches, RequiredRoleIsMissingException aborts the
            // sign-in. With an empty role list the authorization role is left unchanged.
            RoleDTO roleDTO = roleDTOS.stream()
                    .filter(r -> r.getAccessGroup().getId().equals(accessGroupService.find4Operator().getId()))
                    .findFirst()
                    .orElseThrow(() -> new RequiredRoleIsMissingException("У пользователя нет ни одной роли с группой прав \"Операционист\"."));
            userDTO.setAuthorizationRole(roleDTO);
        }
    }

    /**
     * Завершить сессию
     */
    public void logoutByLoginAndProjectName(@NonNull String login, @Nullable String logoutUserName, @NonNull ProjectName projectName) {

        // найти пользователя по логину
        User user = userRepository.findByLogin(login)
                .orElseThrow(() -> new CustomException("Пользователь не найден в базе данных.", HttpStatus.NOT_FOUND));

        // получить id пользователя
        Long userId = user.getId();

        // получить id рабочего места пользователя
        Long workplaceId = user.getWorkplace() != null ? user.getWorkplace().getId() : null;

        // найти всех обслуживаемых пользователем заявителей
        List<Client> clients = clientRepository.findBeingServedByUserId(userId);

        // Clients are released only when the user has a workplace and serves at least one client.
        // In that case an operator console device must be bound to the workplace, or
        // IllegalStateException ends the logout before any token is deleted.
        if ((workplaceId) != null && (!clients.isEmpty())) {

            // найти виртуальный пульт рабочего места
            Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId())
                    .orElseThrow(() -> new IllegalStateException(String.format("Виртуальный пульт не закреплен за рабочим местом с id: %s", workplaceId)));

            // Each served client gets a new status through the workplace console and the
            // logged-out user's id.
            for (Client client : clients) {
                // изменить статус клиента в зависимости от настроек
                clientService.changeClientStatusDependingOnSetting(client, device.getId(), userId);
            }
        }

        // найти все refresh token пользователя (по idUser)
        List<RefreshToken> refreshTokens = refreshTokenRepository.findByUserId(userId);

        // список refreshTokens
        List<String> listRefreshToken = new ArrayList<>();

        // Every refresh token of the user is collected and deleted, whichever program it belongs
        // to. The token strings are kept so that the notification lists exactly the sessions that
        // were closed.
        for (RefreshToken r : refreshTokens) {
            listRefreshToken.add(r.getToken());
            // удалить refresh token с изменением статуса
            refreshTokenService.deleteByIdWithChangeStatus(user, r);
        }

        // The notification names whoever forced the logout. For example, signIn passes the login
        // of the operator taking over the workplace, and without such a name the logged-out login
        // itself is used.
        String userName = logoutUserName != null ? logoutUserName : login;

        // уведомление о принудительном отключении
        NotificationDTO notificationDTO = new NotificationDTO("Пользователь " +
                userName +
                " принудительно отключил Вас.", "forcedLogout", listRefreshToken);

        // отправить сообщение
        sseSenderService.send(notificationDTO);

    }

    /**
     * Вход в систему
     */
    public ResponseEntity<?> signIn(SignInRequest signInRequest) {

        // userDTO stays null on the kiosk path, which the null check before the monitoring event
        // depends on.
        UserDTO userDTO = null;
        Long userId;

        // For a kiosk the login field carries the device id. A non-numeric login such as "abc"
        // makes Long.parseLong throw NumberFormatException. The device must exist and have the
        // kiosk device type. No user is created or updated, and the refresh token is created with
        // a null userId.
        if (signInRequest.getProjectName().equals(ProjectName.ticketKiosk)) {

            Long deviceId = Long.parseLong(signInRequest.getLogin());
            Device device = deviceRepository.findById(deviceId).orElse(null);
            if (device == null || (device != null && !device.getDeviceType().getId().equals(Constants.DEVICE_TYPE_1_TICKET_KIOSK_ID)))
                return ResponseEntity.badRequest().body("Устройство не найдено или не соответствует тип устройства.");

            userId = null;

        } else {

            String creds = "admin";

            // если логин admin и нет пользователя с ролью "Центральный администратор", то создать под этим логином пользователя с ролью "Центральный администратор"
            if (creds.equals(signInRequest.getLogin()) &&
                    userRepository.findAllByRoles_Id(roleService.find1CentralAdministrator().getId()).isEmpty()) {

                // Bootstrap account: this runs when the built-in login is used and no user yet has
                // the central administrator role. A new user is assembled with Russian language,
                // an encoded password, the central administrator role and, if that role row
                // exists, the operator role. The password and session checks below are skipped.
                // Authentication after saving compares the submitted password with the stored one.
                userDTO = new UserDTO(creds, "", "", null, creds, languageService.getLanguageRussian(), LocalDateTime.now());
                // закодировать пароль
                userDTO.setPassword(passwordEncoder.encode(creds));
                List<RoleDTO> roleDTOS = new ArrayList<>();
                roleDTOS.add(roleService.find1CentralAdministrator());
                // The repository lookup only confirms that the operator role row exists, and the
                // DTO added comes from roleService.
                Role role = roleRepository.findById(Constants.ROLE_4_OPERATOR_ID).orElse(null);
                RoleDTO roleDTO = role != null ? roleService.find4Operator() : null;
                if (roleDTO != null)
                    roleDTOS.add(roleDTO);
                userDTO.setRoles(roleDTOS);

            } else {

                // если не существует пользователя с заданным логином
                if (!userService.existsByLogin(signInRequest.getLogin())) {
                    // An unknown login and a wrong password return the same text, so the response
                    // does not show which of the two failed.
                    return ResponseEntity.badRequest().body("Неверный логин или пароль.");
                }

                // Найти указанного пользователя по логину
                userDTO = userService.findByLogin(signInRequest.getLogin());

                // проверить введенный пароль
                if (!passwordEncoder.matches(signInRequest.getPassword(), userDTO.getPassword())) {
                    return ResponseEntity.badRequest().body("Неверный логин или пароль.");
                }

                // если для пользователя уже открыт сеанс в этой программе
                if (refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), signInRequest.getProjectName())) {
                    // A second session in the same program is refused with 403 and a question
                    // about closing the existing one.
                    return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Для данного пользователя уже открыта сессия в программе " + signInRequest.getProjectName().getNameRu() + ". Хотите закрыть сессию и открыть новую?");
                }

                // если пытаемся войти в "Администрирование модулей"
                if (signInRequest.getProjectName().equals(ProjectName.adminPanel)) {
                /*
                    в администрирование нельзя войти, если открыта сессия в "Окне оператора" (voc)
                    или в "Окне сотрудника" (rsp)
                */
                    // если изначально находился в "Окне оператора" (voc)
                    if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.voc)) {
                        // Cross-program rules checked here: adminPanel may not be entered while
                        // voc or rsp is open, and voc or rsp may not be entered while adminPanel
                        // is open. The voc/rsp pair is checked further down.
                        return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.voc, ProjectName.adminPanel);
                    } else
                        // если изначально находился в "Окне сотрудника"
                        if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.rsp)) {
                            return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.rsp, ProjectName.adminPanel);
                        }

                } else
                    // если пытаемся войти в "Окно оператора"
                    if (signInRequest.getProjectName().equals(ProjectName.voc)) {

                        // если изначально находился в "Администрирование модулей" (adminPanel)
                        if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.adminPanel)) {
                            return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.adminPanel, ProjectName.voc);
                        }
                    } else
                        // если пытаемся войти в "Окно сотрудника"
                        if (signInRequest.getProjectName().equals(ProjectName.rsp)) {

                            // если изначально находился в "Администрирование модулей" (adminPanel)
                            if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.adminPanel)) {
                                return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.adminPanel, ProjectName.rsp);
                            }
                        }
            }

            // The department chosen at sign-in replaces the stored one. The rsp branch and the
            // monitoring event below read the request's department id.
            if (signInRequest.getDepartment() != null) {
                // проставить выбранный отдел
                userDTO.setDepartment(departmentCustomService.findDepartmentById(signInRequest.getDepartment().getId()));
            }

            // Membership is tested with List.contains, so it depends on RoleDTO equality. The role
            // is then reloaded by id instead of taking the request object. Without a chosen role,
            // the operator-group role is picked and may throw.
            if (signInRequest.getAuthorizationRole() != null) {
                // проверить, входит ли выбранная роль в список ролей пользователя
                    if (!userDTO.getRoles().contains(signInRequest.getAuthorizationRole())) {
                        return ResponseEntity.badRequest().body("Выбрана недоступимая роль.");
                    }
                // проставить выбранную роль авторизации
                userDTO.setAuthorizationRole(roleService.findById(signInRequest.getAuthorizationRole().getId()));
            } else {
                // установить роль операциониста
                setAuthorizationRoleForVocOrRsp(userDTO);
            }

            if (signInRequest.getWorkplace() != null) {

                // найти выбранное рабочее место
                WorkplaceDTO workplaceDTO = workplaceService.findById(signInRequest.getWorkplace().getId());
                // The chosen workplace is set on the signing user before the other occupants of
                // that workplace are examined.
                userDTO.setWorkplace(workplaceDTO);

                // узнать, установлен ли признак возможности автоматически вызывать клиентов
                Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(userDTO.getWorkplace().getId(),
                        deviceTypeService.find4OperatorConsole().getId()).orElse(null);
                // isAutoCall is false when the workplace has no operator console device.
                boolean isAutoCall = device != null && deviceSettingService.isAutoCall(device.getId());

                // найти пользователей на выбранном рабочем месте
                List<UserDTO> userDTOS = userService.findByWorkplaceId(signInRequest.getWorkplace().getId());

                if (!userDTOS.isEmpty()) {

                    // Occupants are handled in list order. A user without an open voc session has
                    // the workplace cleared and saved. The first other login with an open voc
                    // session is logged out in the name of the signing user, and the sign-in
                    // returns 403, so a repeated attempt can then succeed. For example, if C picks
                    // a workplace held by A (no voc session) and then B (open voc session), A is
                    // cleared, B is logged out and C must retry.
                    for (UserDTO u : userDTOS) {

                        if (!refreshTokenService.isExistRefreshTokenForUserAndProjectName(u.getId(), ProjectName.voc)) {
                            // снять рабочее место с пользователя
                            u.setWorkplace(null);
                            userService.save(u);
                            continue;
                        }

                        // если на рабочем месте найден другой пользователь
                        if (!u.getLogin().equals(userDTO.getLogin())) {

                            String name = "Для пользователя " +
                                    u.getLogin() +
                                    " на выбранном рабочем месте уже открыта сессия в программе Пульт оператора. Хотите закрыть сессию и открыть новую?";

                            // завершить сессию другого пользователя
                            logoutByLoginAndProjectName(u.getLogin(), userDTO.getLogin(), ProjectName.voc);

                            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                                    name);
                        }

                        // найти всех обслуживаемых пользователем заявителей
                        List<Client> clients = clientRepository.findBeingServedByUserId(u.getId());

                        // Reached only when the occupant is the signing user with an open voc
                        // session. Each of that user's clients gets a status change through the
                        // console, if one exists, and is then reset.
                        if (!clients.isEmpty()) {

                            // для каждого заявителя
                            for (Client c : clients) {

                                // изменить статус клиента в зависимости от настроек
                                if (device != null)
                                    clientService.changeClientStatusDependingOnSetting(c, device.getId(), userDTO.getId());
                                // сбросить заявителя
                                clientService.resetClient(c.getId(), 0L, false, true);
                            }
                        }
                    }
                }

                // The voc status depends on the console's auto-call setting. The change time is
                // stamped now. This voc-versus-rsp conflict is checked only when a workplace was
                // chosen.
                if (signInRequest.getProjectName().equals(ProjectName.voc)) {

                    if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.rsp)) {
                        return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.rsp, ProjectName.voc);
                    }

                    // проверить, установлен ли признак возможности автоматически вызывать клиентов
                    if (isAutoCall) {
                        // если установлен признак
                        userDTO.setOperatorStatus(operatorStatusService.find2ReadyButNoClients());
                    } else {
                        userDTO.setOperatorStatus(operatorStatusService.find3LoafingAround());
                    }

                    userDTO.setStatusLastChangeDateTime(LocalDateTime.now());

                }

            }

            // rsp needs no voc session for this user and allows one open rsp session per
            // department. Another user's session is reported with a ResponseDTO that carries that
            // login next to the message.
            if (signInRequest.getProjectName().equals(ProjectName.rsp)) {

                if (userDTO.getId() != null && refreshTokenService.isExistRefreshTokenForUserAndProjectName(userDTO.getId(), ProjectName.voc)) {
                    return checkIsExistRefreshTokenForUserAndProjectName(ProjectName.voc, ProjectName.rsp);
                }

                // найти всех пользователей в данном отделении
                List<UserDTO> userDTOS = userService.findByDepartmentId(signInRequest.getDepartment().getId());
                if (!userDTOS.isEmpty()) {

                    for (UserDTO u : userDTOS) {

                        // если найден авторизовавшийся пользователь на этом же отделении
                        if (refreshTokenService.isExistRefreshTokenForUserAndProjectName(u.getId(), ProjectName.rsp)
                                && !u.getLogin().equals(userDTO.getLogin())) {

                            String name = "В отделении УТО уже открыта сессия для пользователя "
                                    + u.getLogin()
                                    + ". Хотите закрыть сессию и открыть новую?";

                            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(
                                    new ResponseDTO(name, u.getLogin()));
                        }

                    }

                }

                // The RSP free status is set only after all rsp conflict checks have passed.
                userDTO.setOperatorStatus(operatorStatusService.find10RSPFree());
            }

            if (signInRequest.getProjectName().equals(ProjectName.adminPanel)) {
                // Marks the user as authorized in the administration module.
                userDTO.setAdminStatus(adminStatusService.find2AuthorizedInAdministrationModule());
            }

            // The user is saved with every change made above, including a new bootstrap user. The
            // id is read back by login because a bootstrap DTO has no id before saving.
            userService.create(userDTO, userDTO);
            userId = userService.findByLogin(signInRequest.getLogin()).getId();

        }

        // Authentication runs after the save, so a bootstrap user already exists for the
        // authentication manager to check. Any AuthenticationException becomes a CustomException
        // with status 422.
        try {
            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = new UsernamePasswordAuthenticationToken(signInRequest.getLogin(), signInRequest.getPassword());
            authenticationManager.authenticate(usernamePasswordAuthenticationToken);

            // The monitoring event is skipped on the kiosk path. Otherwise it is sent for the
            // request's department when the authorization role's access group id equals
            // ROLE_4_OPERATOR_ID.
            if (userDTO != null && userDTO.getAuthorizationRole().getAccessGroup().getId().equals(Constants.ROLE_4_OPERATOR_ID)) {
                // отправить в монитор событие для отделения, в котором залогинился оператор
                sseSenderService.sendToMonitoring(signInRequest.getDepartment().getId(), "operator", "operatorLogedIn");
            }

        } catch (AuthenticationException e) {
            throw new CustomException("Неверный логин/пароль.", HttpStatus.UNPROCESSABLE_ENTITY);
        }

        // The access token's subject is the submitted login, which for a kiosk is the device id
        // text.
        String createdToken = jwtTokenProvider.createToken(signInRequest.getLogin());

        // This stored token is what isExistRefreshTokenForUserAndProjectName finds on later
        // sign-ins as an open session in this program.
        RefreshToken refreshToken = refreshTokenService.createRefreshToken(userId, signInRequest.getProjectName());

        // занести в базу событие "Вход в систему"
        EventTypeDTO eventType = eventTypeService.find1LoginToSystem();
        // The login event is written for every successful sign-in, with a null user for kiosks.
        // The event type's Russian name is used as the format string.
        userService.saveEvent(eventType, null, userDTO, String.format(eventType.getNameRu()));

        // The response carries the access token, the refresh token string, the configured
        // lifetime, the expiration date read back from the new token, and the login.
        return ResponseEntity.ok(new ResponseJwt(
                createdToken,
                refreshToken.getToken(),
                getTokenExpirationTime(),
                jwtTokenProvider.getExpirationDateFromToken(createdToken),
                signInRequest.getLogin()));
    }

}
