/*
 * Carries a priority's Russian and English short names, with Lombok generating accessors, equality
 * and the string form.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality compares only nameRu and nameEn and ignores inherited fields, but toString includes the
 * parent's output.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class PriorityDTO extends AbstractDTO {

  /**
   * Краткое наименование (рус.)
   */
  private String nameRu;

  /**
   * Краткое наименование (англ.)
   */
  private String nameEn;
}
