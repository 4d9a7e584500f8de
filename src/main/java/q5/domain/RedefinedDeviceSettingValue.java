package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Переопределенное значение параметра настроек для устройства
 */
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true, exclude = {"deviceSetting", "device"})
@Table(uniqueConstraints = @UniqueConstraint(columnNames = {"DEVICE_SETTING_ID", "DEVICE_ID", "valueCommon", "valueRu", "valueEn", "valueCustomLanguage1", "valueCustomLanguage2", "valueCustomLanguage3"}))
public class RedefinedDeviceSettingValue extends AbstractEntity {
    /**
     * Параметр, для которого переопределяется значение
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private DeviceSetting deviceSetting;
    /**
     * Устройство, для которого переопределяется значение
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Device device;
    /**
     * Общее для всех языков значение
     */
    private String valueCommon;
    /**
     * Значение на русском
     */
    private String valueRu;
    /**
     * Значение на английском
     */
    private String valueEn;
    /**
     * Значения на пользовательском языке 1
     */
    private String valueCustomLanguage1;
    /**
     * Значения на пользовательском языке 2
     */
    private String valueCustomLanguage2;
    /**
     * Значения на пользовательском языке 3
     */
    private String valueCustomLanguage3;
}
