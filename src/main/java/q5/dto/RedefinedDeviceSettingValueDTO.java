package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Переопределенное значение параметра оборудования для конкретного устройства.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class RedefinedDeviceSettingValueDTO extends AbstractDTO {

  /**
   * Ссылка на параметр оборудования, для которого задается новое значение.
   */
  @NonNull
  private DeviceSettingDTO deviceSetting;

  /**
   * Ссылка на устройство, для которого задается новое значение.
   */
  @NonNull
  private DeviceDTO device;

  /**
   * Значение по умолчанию (если значения для языков не предусмотрены).
   */
  private String valueCommon;

  /**
   * Значение на русском языке.
   */
  private String valueRu;

  /**
   * Значение на английском языке.
   */
  private String valueEn;

  /**
   * Значение на дополнительном пользовательском языке 1.
   */
  private String valueCustomLanguage1;

  /**
   * Значение на дополнительном пользовательском языке 2.
   */
  private String valueCustomLanguage2;

  /**
   * Значение на дополнительном пользовательском языке 3.
   */
  private String valueCustomLanguage3;

  /**
   * Конструктор
   *
   * @param deviceSetting       Ссылка на параметр оборудования
   * @param device              Ссылка на устройство
   */
  public RedefinedDeviceSettingValueDTO(
      @NonNull DeviceSettingDTO deviceSetting,
      @NonNull DeviceDTO device
  ) {
    // valueCommon and all language values stay null here.
    this.deviceSetting = deviceSetting;
    this.device = device;
  }

  /**
   * Конструктор
   *
   * @param deviceSetting       Ссылка на параметр оборудования
   * @param device              Ссылка на устройство
   * @param valueCommon         Значение по умолчанию (если значения
   *                            для языков не предусмотрены)
   */
  public RedefinedDeviceSettingValueDTO(
      @NonNull DeviceSettingDTO deviceSetting,
      @NonNull DeviceDTO device,
      String valueCommon
  ) {
    this.deviceSetting = deviceSetting;
    this.device = device;
    this.valueCommon = valueCommon;
  }

  /**
   * Конструктор
   *
   * @param deviceSetting       Ссылка на параметр оборудования
   * @param device              Ссылка на устройство
   * @param valueRu             Значение на русском языке.
   * @param valueEn             Значение на английском языке.
   */
  public RedefinedDeviceSettingValueDTO(
      @NonNull DeviceSettingDTO deviceSetting,
      @NonNull DeviceDTO device,
      String valueRu,
      String valueEn
  ) {
    this.deviceSetting = deviceSetting;
    this.device = device;
    this.valueRu = valueRu;
    this.valueEn = valueEn;
  }

  /**
   * Возвращает значение параметра на выбранном языке
   *
   * @param binUseLanguage Двоичное значение языка (от 00001 до 10000),
   *                       любое другое значение возвращает поле valueCommon
   */
  private String getValue(@NonNull String binUseLanguage) {
    // The argument is read in base 2 and must hold exactly one set bit to pick a language. For
    // example, "00100" gives 4, which selects valueCustomLanguage1. A string that is not binary
    // throws NumberFormatException.
    Integer useLanguage = Integer.parseInt(binUseLanguage, 2);
    switch (useLanguage) {
      case (0b10000):
        return getValueRu();
      case (0b01000):
        return getValueEn();
      case (0b00100):
        return getValueCustomLanguage1();
      case (0b00010):
        return getValueCustomLanguage2();
      case (0b00001):
        return getValueCustomLanguage3();
      // В других случаях выдаем значение "по умолчанию"
      default:
        // Zero lands here, and so does any value with several bits set, such as "11000" (24).
        return getValueCommon();
    }
  }

  /**
   * Возвращает значение параметра на выбранном языке, при этом если значение
   * на данном языке не определено, то возвращается значение по умолчанию,
   * а при его отсутствии - значение на единственном заданном языке.
   *
   * @param binUsedLanguage Двоичное значение языка (от 00001 до 10000),
   *                        любое другое значение возвращает поле valueCommon
   */
  public String getValueInNonNullLanguage(@NonNull String binUsedLanguage) {
    var aValue = getValue(binUsedLanguage);

    // The fallback order is the requested language, then valueCommon, then the only language that
    // has a value.
    if (aValue != null) {
      return aValue;
    } else if (getValueCommon() != null) {
      return getValueCommon();
    } else {
      // Формируем бинарные признаки наличия значения на каждом из доступных языков
      var stringBitValuesNotNull = "";
      // These bits must follow the order of the getValue cases, with Ru as the most significant
      // bit. If only valueEn is set, this builds "01000" and selects valueEn. If no language or
      // several languages are set, no single bit matches, the default case returns the null
      // valueCommon, and the method returns null.
      stringBitValuesNotNull += getValueRu() != null ? "1" : "0";
      stringBitValuesNotNull += getValueEn() != null ? "1" : "0";
      stringBitValuesNotNull += getValueCustomLanguage1() != null ? "1" : "0";
      stringBitValuesNotNull += getValueCustomLanguage2() != null ? "1" : "0";
      stringBitValuesNotNull += getValueCustomLanguage3() != null ? "1" : "0";
      return getValue(stringBitValuesNotNull);
    }

  }
}
