package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use only department, role and dayOfWeek. The resource and the inherited
 * id are left out, so entries that differ only in resource compare equal. Setters reject null, but
 * the no-arg constructor leaves these fields null.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class PreRegistrationOperatorResourceDTO extends AbstractDTO {

  /**
   * Предварительный ресурс для указанного отделения
   */
  @NonNull
  private DepartmentDTO department;

  /**
   * Предварительный ресурс для указанной роли
   */
  @NonNull
  private RoleDTO role;

  /**
   * Предварительный ресурс для указанного дня недели
   */
  @NonNull
  private Integer dayOfWeek;

  /**
   * Предварительный ресурс
   */
  @NonNull
  @EqualsAndHashCode.Exclude
  private Integer resource;

  /**
   * Конструктор см. все поля класса
   *
   * @param department Отделение
   * @param role       Роль оператора
   * @param dayOfWeek  День недели
   * @param resource   Предварительный ресурс
   */
  public PreRegistrationOperatorResourceDTO(
      @NonNull DepartmentDTO department,
      @NonNull RoleDTO role,
      @NonNull Integer dayOfWeek,
      @NonNull Integer resource
  ) {
    // The id stays unset, as for a record not yet stored.
    this.department = department;
    this.role = role;
    this.dayOfWeek = dayOfWeek;
    this.resource = resource;
  }

  /**
   * Конструктор см. все поля класс (с id записи)
   *
   * @param id         Идентификатор записи настроек расчета ресурса
   * @param department Отделение
   * @param role       Роль оператора
   * @param dayOfWeek  День недели
   * @param resource   Предварительный ресурс
   */
  public PreRegistrationOperatorResourceDTO(
      @NonNull Long id,
      @NonNull DepartmentDTO department,
      @NonNull RoleDTO role,
      @NonNull Integer dayOfWeek,
      @NonNull Integer resource
  ) {
    // For an existing record. The id still takes no part in equality.
    this.id = id;
    this.department = department;
    this.role = role;
    this.dayOfWeek = dayOfWeek;
    this.resource = resource;
  }
}
