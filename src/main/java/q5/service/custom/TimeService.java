/*
 * Converts between server time and the wall-clock time of a department, whose zone comes from the
 * timezone code reached through department, city and region. The static helpers convert a given
 * server local time. The instance methods read the current instant and express it in a
 * department's zone; when only an id is given, they first load the department through
 * DepartmentCustomService.
 */
package q5.service.custom;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.domain.Client;
import q5.domain.Department;
import q5.dto.ClientDTO;
import q5.dto.DepartmentDTO;
import q5.dto.custom.TimeResponseDTO;

@Service
@Transactional
@RequiredArgsConstructor
public class TimeService {

    /**
     * Day-month-year with 24-hour time and milliseconds, used for the time text returned by
     * getCurrentDateTimeOfDepartment.
     */
    private static final DateTimeFormatter DATETIME_DEFAULT_FORMAT = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss.SSS");

    private final DepartmentCustomService departmentCustomService;

    /**
     * Reads the server wall time in the system default zone and returns the same instant as
     * wall time in zoneId. A server local time inside a daylight-saving gap is moved later by
     * atZone by the length of the gap.
     */
    public static LocalDateTime serverDateTimeToDateTimeAtZoneId(@NonNull LocalDateTime serverLocalDateTime, @NonNull ZoneId zoneId) {

        return serverLocalDateTime.atZone(ZoneId.systemDefault()).withZoneSameInstant(zoneId).toLocalDateTime();
    }

    public static LocalDateTime serverDateTimeToDateTimeAtZoneCode(@NonNull LocalDateTime serverLocalDateTime, @NonNull String zoneCode) {

        // ZoneId.of accepts region IDs and offset IDs, and throws DateTimeException for a code it
        // cannot parse.
        return serverDateTimeToDateTimeAtZoneId(serverLocalDateTime, ZoneId.of(zoneCode));
    }

    public TimeResponseDTO getCurrentDateTimeOfDepartment(@NonNull Long departmentId) {

        // ZonedDateTime.now reads the current instant in the server zone. Only the instant
        // matters, because the conversion keeps it and changes only the zone.
        LocalDateTime localDateTime = getLocalDateTimeAtDepartmentsTimeZone(ZonedDateTime.now(), departmentId);

        return new TimeResponseDTO(departmentId, localDateTime.format(DATETIME_DEFAULT_FORMAT));
    }

    public LocalDateTime getLocalDateTime(@NonNull Client client) {
        // Each link of the department, city, region and timezone chain must be present, or the
        // call ends with a NullPointerException.
        return ZonedDateTime.now(ZoneId.of(client.getDepartment().getCity().getRegion().getTimezone().getCode())).toLocalDateTime();
    }

    public LocalDateTime getLocalDateTime(@NonNull ClientDTO clientDTO) {
        return ZonedDateTime.now(ZoneId.of(clientDTO.getDepartment().getCity().getRegion().getTimezone().getCode())).toLocalDateTime();
    }

    public LocalDateTime getLocalDateTimeAtDepartmentsTimeZone(@NonNull ZonedDateTime zonedDateTime, @NonNull Long departmentId) {
        // Going through the offset form keeps the instant unchanged, so the result is the
        // department's wall time at the same moment as the input.
        return zonedDateTime.toOffsetDateTime().atZoneSameInstant(getZoneIdByDepartmentId(departmentId)).toLocalDateTime();
    }

    public @NotNull LocalDateTime getLocalDateTime(@NonNull Department department) {
        return ZonedDateTime.now(getZoneIdByDepartment(department)).toLocalDateTime();
    }

    public @NotNull LocalDateTime getLocalDateTime(@NonNull DepartmentDTO departmentDTO) {
        return ZonedDateTime.now(getZoneIdByDepartmentDTO(departmentDTO)).toLocalDateTime();
    }

    public ZoneId getZoneIdByDepartment(@NonNull Department department) {

        return ZoneId.of(department.getCity().getRegion().getTimezone().getCode());
    }

    public ZoneId getZoneIdByDepartmentDTO(@NonNull DepartmentDTO departmentDTO) {

        return ZoneId.of(departmentDTO.getCity().getRegion().getTimezone().getCode());
    }

    public ZoneId getZoneIdByDepartmentId(@NonNull Long departmentId) {
        // Each call loads the department again by id before reading its zone code.
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
        return getZoneIdByDepartmentDTO(departmentDTO);
    }

    /**
     * Treats localDateTime as wall time in zoneCode and shifts it to the same instant in Moscow.
     * For example, 12:00 in Asia/Yekaterinburg (UTC+5) becomes 10:00 in Moscow (UTC+3).
     */
    public ZonedDateTime getMoscowDateTime(@NonNull LocalDateTime localDateTime, @NonNull String zoneCode) {
        ZonedDateTime dateTimeByDepartmentZoned = ZonedDateTime.of(localDateTime, ZoneId.of(zoneCode));
        return dateTimeByDepartmentZoned.withZoneSameInstant(ZoneId.of("Europe/Moscow"));
    }

}
