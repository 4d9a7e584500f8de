package q5.service;

import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.auth.exception.CustomException;
import q5.auth.exception.TokenRefreshException;
import q5.auth.exchange.request.ProjectName;
import q5.auth.exchange.request.TokenRefreshRequest;
import q5.constant.Constants;
import q5.domain.RefreshToken;
import q5.domain.User;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.custom.NotificationDTO;
import q5.mapper.UserMapper;
import q5.repository.AdminStatusRepository;
import q5.repository.OperatorStatusRepository;
import q5.repository.RefreshTokenRepository;
import q5.repository.UserRepository;
import q5.service.customdtobased.SSESenderService;

/**
 * Service Implementation for managing {@link RefreshToken}.
 */
@RequiredArgsConstructor
@Service
@Transactional
public class RefreshTokenService {

    private final EventService eventService;

    private final EventTypeService eventTypeService;

    private final SSESenderService sseSenderService;

    private final UserMapper userMapper;

    private final AdminStatusRepository adminStatusRepository;

    private final OperatorStatusRepository operatorStatusRepository;

    private final RefreshTokenRepository refreshTokenRepository;

    private final UserRepository userRepository;

    /**
     * Lifetime of a refresh token in milliseconds; createRefreshToken adds it to the current
     * instant to get the expiry.
     */
    @Value("${security.jwt.refresh-expire-length}")
    private Long refreshTokenDurationMs;

    /**
     * Always saves a new token, even when userId is null or matches no user. In that case the
     * token is stored without a user. The token value is a random UUID string.
     */
    public RefreshToken createRefreshToken(Long userId, @NonNull ProjectName projectName) {
        RefreshToken refreshToken = new RefreshToken();

        User user = (userId != null)
            ? userRepository.findById(userId).orElse(null)
            : null;
        if (user != null) {
            refreshToken.setUser(user);
        }

        // For example, a duration of 86400000 ms makes the token expire one day after creation.
        refreshToken.setExpiryDate(Instant.now().plusMillis(refreshTokenDurationMs));
        refreshToken.setToken(UUID.randomUUID().toString());
        refreshToken.setProjectName(projectName);

        refreshToken = refreshTokenRepository.save(refreshToken);
        return refreshToken;
    }

    public void deleteByIdWithChangeStatus(@NonNull User user, @NonNull RefreshToken refreshToken) {
        /* SET USER STATUS */
        //Ставим пользователю статус "Не авторизован" в том проекте, к которому относится токен
        if (refreshToken.getProjectName().equals(ProjectName.adminPanel)) {
            user.setAdminStatus(adminStatusRepository.find1Unauthorised());
        } else {
            user.setOperatorStatus(operatorStatusRepository.find1Unauthorised());
            //Удаляем рабочие места для пользователя
            user.setWorkplace(null);
        }
        userRepository.save(user);

        //Отправлять его в разлогин на онлайн-мониторинг используя sse
        if (user.getAuthorizationRole().getAccessGroup().getId().equals(Constants.ROLE_4_OPERATOR_ID)) {
            //Отсылаем, если Ролей принадлежить к операторам
            sseSenderService.sendToMonitoring(user.getDepartment().getId(), "operator",
                "operatorLogedOut");
        }

        /* DELETE REFRESH TOKEN */
        refreshTokenRepository.deleteById(refreshToken.getId());

        /* CREATE EVENT OF SYSTEM LOGOUT */
        EventTypeDTO eventType = eventTypeService.find2LogoutFromSystem();
        // The event carries the user as mapped after the status change above.
        EventDTO event = new EventDTO(eventType, null, null, userMapper.toDTO(user));
        event.setDateTime(LocalDateTime.now());
        // The description is the event type's nameRu used as the format string, with no arguments.
        event.setDescription(String.format(eventType.getNameRu()));
        eventService.save(event);
    }

    /**
     * Удаляет tokenRefresh для пользователя по заданному refres токен, который пришёл в request
     *
     * @param tokenRefreshRequest refres токен для идентификации удаляемой записи
     */
    public void deleteByRefreshToken(@NonNull TokenRefreshRequest tokenRefreshRequest) {
        //Надо найти refreshToken по переданому токену
        Optional<RefreshToken> refreshTokenOptional = findByToken(tokenRefreshRequest.getRefreshToken());
        // An unknown token value ends the call with 404, and nothing is changed.
        RefreshToken refreshToken = refreshTokenOptional.orElseThrow(
            () -> new CustomException("Refresh-токен не найден.", HttpStatus.NOT_FOUND));

        //А потом найти по refreshToken - найденного там ранее user и передать его в функцию удаления токена и смены статуса
        User user = refreshToken.getUser();
        // The user is read again from the repository, so the status change starts from the stored
        // record. A missing user gives 404 before the token is deleted.
        user = userRepository.findById(user.getId())
            .orElseThrow(() -> new CustomException("Пользователь не найден в базе данных.", HttpStatus.NOT_FOUND));

        deleteByIdWithChangeStatus(user, refreshToken);
    }

    /**
     * Если для пользователя есть refresh токен по заданному projectName, то удаляет его со сменой статуса
     * и высылает по SSE принудительный разлогин
     *
     * @param userId      id пользователя для которого производится удаление записи в таблице tokenRefresh
     * @param user        пользователь для которого производится удаление записи в таблице tokenRefresh
     * @param projectName тип системы проекта, для того чтоб понимать какой именно refresh токен удалять (если в двух проектах один етот же пользователь)
     */
    private void deleteByUserAndProjectName(@NonNull Long userId, @NonNull User user, @NonNull ProjectName projectName) {
        // Does nothing when the user has no token for this project. Otherwise it logs the user out
        // there and then broadcasts a forced logout.
        RefreshToken refreshTokenOfAnotherProject = findByUserIdAndProjectName(userId, projectName);
        if (refreshTokenOfAnotherProject != null) {
            deleteByIdWithChangeStatus(user, refreshTokenOfAnotherProject);

            //Высылаем по SSE принудительный разлогин по удалённому refreshToken
            NotificationDTO notificationDTO = new NotificationDTO(Constants.NOTIFICATION_NO_USER_ID, "forcedLogout",
                new ArrayList<>(Arrays.asList(refreshTokenOfAnotherProject.getToken()))
            );
            // The notification lists the deleted token's value, so the client holding that token
            // can tell the logout is meant for it. The value is still readable here from the
            // in-memory object after the row is deleted.
            sseSenderService.send(notificationDTO);
        }
    }

    /**
     * Returns an empty Optional when no row has this token value.
     */
    public Optional<RefreshToken> findByToken(String token) {
        return refreshTokenRepository.findByToken(token);
    }

    public List<RefreshToken> findAll() {
        return refreshTokenRepository.findAll();
    }

    /**
     * Expired tokens are deleted before the exception is thrown, so a second call with the same
     * token finds nothing. A token whose expiry equals the current instant still passes, because
     * the comparison is strictly less than.
     */
    public RefreshToken verifyExpiration(RefreshToken token) {
        if (token.getExpiryDate().compareTo(Instant.now()) < 0) {
            refreshTokenRepository.delete(token);
            throw new TokenRefreshException(token.getToken(),
                "Refresh token was expired. Please make a new signin request");
        }

        return token;
    }

    /**
     * Возвращает refreshToken по переданым значениям
     *
     * @param userId      id пользователя
     * @param projectName тип системы проекта, для того чтоб понимать какой именно refresh токен нужен (если в двух проектах один етот же пользователь)
     * @return Возвращает refreshToken по переданым значениям, либо Null не найдено
     */
    @Nullable
    public RefreshToken findByUserIdAndProjectName(@NonNull Long userId, @NonNull ProjectName projectName) {
        // Returns null instead of an empty Optional when the user has no token for this project.
        return refreshTokenRepository.findByUserIdAndProjectName(userId, projectName).orElse(null);
    }

    /**
     * Проверяет валиден ли refreshToken до текущего времени
     * Проверяет есть ли refreshToken по переданым значениям userId, projectName
     * Если есть то находит его в БД
     * Если records не нашелся или нашелся но не валиден до текущего времени(подчищает остатки устаревших записей) то возвращает False, иначе True
     *
     * @param userId      id пользователя
     * @param projectName тип системы проекта, для того чтоб понимать какой именно refresh токен нужен (если в двух проектах один етот же пользователь)
     * @return true если найдена валидная запись, иначе false (не валидная запись удаляется из БД)
     */
    public boolean isExistRefreshTokenForUserAndProjectName(@NonNull Long userId,
                                                            @NonNull ProjectName projectName) {
        // An expired token found here is deleted as a side effect and reported as absent.
        RefreshToken refreshToken = findByUserIdAndProjectName(userId, projectName);

        // находим запись у пользователя с тем projectName и проверяем валиден токен до текущего времени или нет
        if (refreshToken != null && refreshToken.getExpiryDate().compareTo(Instant.now()) < 0) {
            //если токен не валидный удаляем его
            refreshTokenRepository.delete(refreshToken);
            refreshToken = null;
        }
        return (refreshToken != null);
    }

    /**
     * Проверяет валиден ли refreshToken (до текущего времени) для заданого userId
     * Если records не нашелся или нашелся но не валиден до текущего времени(подчищает остатки устаревших записей) то возвращает False, иначе True
     *
     * @param userId id пользователя
     * @return true если найдена валидная запись, иначе false (не валидные записи удаляются из БД)
     */
    public boolean isExistRefreshTockenForUser(@NonNull Long userId) {
        // Deletes expired tokens only until it reaches the first valid one, then returns. Tokens
        // after that one are not checked. An empty list gives false.
        List<RefreshToken> refreshTokens = refreshTokenRepository.findByUserId(userId);
        for (RefreshToken refreshToken : refreshTokens) {
            // проверяем валиден токен до текущего времени или нет
            if (refreshToken.getExpiryDate().compareTo(Instant.now()) < 0) {
                //если токен не валидный удаляем его
                refreshTokenRepository.delete(refreshToken);
            } else {
                //если токен валидный то возвращаем true
                return true;
            }
        }
        return false;
    }
}
