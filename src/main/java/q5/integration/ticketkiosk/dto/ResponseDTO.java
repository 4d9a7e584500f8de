/*
 * Carries an error code and text, or a text and login; equality ignores login.
 */
package q5.integration.ticketkiosk.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Ответ
 */
@Getter
@Setter
@ToString(callSuper = true)
@EqualsAndHashCode
public class ResponseDTO {

  //Код ошибки
  private Integer code;

  //Текст ошибки
  private String textMsg;

  //Логин
  @EqualsAndHashCode.Exclude
  private String login;

  public ResponseDTO(@NonNull final Integer code, @NonNull final String textMsg) {
    this.code = code;
    this.textMsg = textMsg;
  }

  /**
   * Leaves code null; neither argument is checked for null.
   */
  public ResponseDTO(final String textMsg, final String login) {
    this.textMsg = textMsg;
    this.login = login;
  }

}
