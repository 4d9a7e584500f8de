package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * The unique key spans the setting, the kit and all six value columns, so one setting may hold
 * several rows in a kit while their values differ. Equality likewise compares every field except
 * id, including both lazy associations.
 */
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(exclude = "id", callSuper = false)
@ToString(callSuper = true, exclude = {"deviceSetting", "settingsKit"})
@Table(uniqueConstraints =
@UniqueConstraint(columnNames = {
        "DEVICE_SETTING_ID",
        "SETTINGS_KIT_ID",
        "valueCommon",
        "valueRu",
        "valueEn",
        "valueCustomLanguage1",
        "valueCustomLanguage2",
        "valueCustomLanguage3"
}))
public class DefaultDeviceSettingValue extends AbstractEntity {

    //настройка прибора
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private DeviceSetting deviceSetting;
    //комплект настроек
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private SettingsKit settingsKit;
    //значение, общее для всех языков
    private String valueCommon;
    //значение для русского языка
    private String valueRu;
    //значение для английского языка
    private String valueEn;
    //значение для первого кастомного языка
    private String valueCustomLanguage1;
    //значение для второго кастомного языка
    private String valueCustomLanguage2;
    //значение для третьего кастомного языка
    private String valueCustomLanguage3;
}
