package q5.dto;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Result of activating a pre-registration code. An errorCode of 0 marks success. CLIENT_CAME_EARLY
 * and CLIENT_CAME_LATE mark a refusal by time window, and -1 marks any other refusal from the
 * window constructor.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class PreRegistrationAuthorizationResponseDTO extends AbstractDTO {

  /**
   * Код ошибки
   */
  private Integer errorCode;

  /**
   * Способ авторизации (по умолчанию "code")
   */
  private String authType = "code";

  /**
   * Текст ошибки
   */
  private String msg = "";

  /**
   * Объект регистрации (при ошибке равен null)
   */
  private RegistrationDTO registration = null;

  /**
   * Пришел слишком рано (пока записаться нельзя)
   */
  final static int CLIENT_CAME_EARLY = 2;

  /**
   * Пришел слишком поздно
   */
  final static int CLIENT_CAME_LATE = 3;

  /**
   * Конструктор для генерации ошибок
   *
   * @param errorCode Код ошибки
   * @param msg       Текст ошибки
   */
  public PreRegistrationAuthorizationResponseDTO(
      @NonNull Integer errorCode,
      @NonNull String msg
  ) {
    // Lombok's @NonNull makes every constructor here throw NullPointerException on a null
    // argument. The registration stays null for this error.
    this.errorCode = errorCode;
    this.msg = msg;
    registration = null;
  }

  /**
   * Конструктор для генерации ошибок
   *
   * @param errorCode Код ошибки
   * @param registrationDTO  Объект регистрации
   * @param msg Текст ошибки
   */
  public PreRegistrationAuthorizationResponseDTO(
      @NonNull Integer errorCode,
      @NonNull RegistrationDTO registrationDTO,
      @NonNull String msg
  ) {
    this.registration = registrationDTO;
    this.errorCode = errorCode;
    this.msg = msg;
  }

  /**
   * Конструктор для генерации успешной записи
   *
   * @param registrationDTO Объект регистрации
   */
  public PreRegistrationAuthorizationResponseDTO(
      @NonNull RegistrationDTO registrationDTO
  ) {
    // An errorCode of 0 signals success. msg keeps its empty default.
    registration = registrationDTO;
    this.errorCode = 0;
  }

  /**
   * Конструктор для генерации ошибки с тексом сообщения
   *
   * @param currentDt              Текущее время
   * @param beginAvailableRegDateTime Время начала записи на сегодня
   * @param endAvailableRegDateTime Время окончания записи на сегодня
   * @param startServiceDateTime   Время, когда отделение начнет оказывать услуги
   * @param registrationDTO        Объект регистрации
   */
  public PreRegistrationAuthorizationResponseDTO(
      @NonNull RegistrationDTO registrationDTO,
      @NonNull LocalDateTime currentDt,
      @NonNull LocalDateTime beginAvailableRegDateTime,
      @NonNull LocalDateTime endAvailableRegDateTime,
      @NonNull LocalDateTime startServiceDateTime
  ) {
    authType = "code";
    this.registration = registrationDTO;

    // Формируем сообщение
    var dateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm dd.MM.yyyy");
    // The same text is set for every outcome below, so only errorCode tells them apart. The date
    // prints as hours:minutes day.month.year.
    this.msg = String.format(
        "Вы зарегистрированы на %s." +
            "<br/>На данный момент активация кода запрещена!" +
            "<br/>Вы можете встать в общую очередь или обратиться к администратору" +
            " отделения, чтобы попасть в очередь в ином порядке.",
        startServiceDateTime.format(dateTimeFormatter)
    );

    // Пришел слишком поздно
    // если текущее время позже и начала, и окончания регистрации
    if (currentDt.isAfter(beginAvailableRegDateTime) &&
        currentDt.isAfter(endAvailableRegDateTime)) {
      // Both tests are strict, so being exactly at a bound counts as neither late nor early.
      errorCode = CLIENT_CAME_LATE;
    } else if (
        // пришел слишком рано
        // если текущее время раньше и начала, и окончания регистрации
        currentDt.isBefore(beginAvailableRegDateTime) &&
            currentDt.isBefore(endAvailableRegDateTime)
    ) {
      errorCode = CLIENT_CAME_EARLY;
    } else {
      // Reached when currentDt lies inside the window or exactly on a bound. Also reached when the
      // bounds are reversed, so that neither pair of tests holds.
      errorCode = -1;
    }

  }

}
