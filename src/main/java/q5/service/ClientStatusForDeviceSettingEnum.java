/*
 * Ties the client statuses used in device settings to fixed numeric ids and to Russian and English
 * display names, and resolves a constant back from either an id or a name. Both lookups throw
 * IllegalStateException for unknown input instead of returning null.
 */
package q5.service;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public enum ClientStatusForDeviceSettingEnum {
    reset(1, "Сброшен", "Reset"),
    postponed(2, "Отложен", "Postponed"),
    served(3, "Обслужен", "Served");

    @Getter
    private final int id;
    @Getter
    @NonNull
    private final String nameRu;
    @Getter
    @NonNull
    private final String nameEn;

    /**
     * Получение значения статуса по ID.
     *
     * @param id ID статуса
     * @return значание статуса
     */
    public static ClientStatusForDeviceSettingEnum getEnumById(@NonNull int id) {
        ClientStatusForDeviceSettingEnum result;
        // The case labels repeat each constant's id field, so changing an id above requires the
        // same change here. Example: 2 gives postponed, while 0 or 4 throws.
        switch (id) {
            case 1:
                result = reset;
                break;
            case 2:
                result = postponed;
                break;
            case 3:
                result = served;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + id);
        }
        return result;
    }

    /**
     * Получение значения статуса по имени статуса.
     *
     * @param clientStatus имя статуса
     * @return значание статуса
     */
    public static ClientStatusForDeviceSettingEnum getEnumByName(@NonNull String clientStatus) {
        ClientStatusForDeviceSettingEnum result;

        // Matching is exact and case-sensitive in either language: "Served" or "Обслужен" gives
        // served, but "served" throws.
        if (clientStatus.equals(reset.nameRu)
                || clientStatus.equals(reset.nameEn)) {
            result = reset;
        } else if (clientStatus.equals(postponed.nameRu)
                || clientStatus.equals(postponed.nameEn)) {
            result = postponed;
        } else if (clientStatus.equals(served.nameRu)
                || clientStatus.equals(served.nameEn)) {
            result = served;
        } else {
            throw new IllegalStateException("Unexpected value: " + clientStatus);
        }
        return result;
    }
}
