/*
 * Reads timezone records. Four getters fetch fixed rows by constant id through the inherited
 * findById, and the department lookup follows the department's city and region to its timezone and
 * maps it.
 */
package q5.service;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Department;
import q5.domain.Timezone;
import q5.dto.TimezoneDTO;
import q5.mapper.TimezoneMapper;
import q5.repository.DepartmentRepository;
import q5.repository.TimezoneRepository;

/**
 * Сервис для работы с часовым поясом региона
 */
@Service
@AllArgsConstructor
public class TimezoneService extends GenericService<
        Timezone, TimezoneDTO, TimezoneMapper, TimezoneRepository
        > {

    private final DepartmentRepository departmentRepository;

    public TimezoneDTO find13AsiaSakhalin() {
        return findById(Constants.TIMEZONE_13_ASIA_SAKHALIN_ID);
    }

    public TimezoneDTO find1AntarcticaVostok() {
        return findById(Constants.TIMEZONE_1_ANTARCTICA_VOSTOK_ID);
    }

    public TimezoneDTO find23EuropeMoscow() {
        return findById(Constants.TIMEZONE_23_EUROPE_MOSCOW_ID);
    }

    public TimezoneDTO find26EuropeSimferopol() {
        return findById(Constants.TIMEZONE_26_EUROPE_SIMFEROPOL_ID);
    }

    public TimezoneDTO findByDepartmentId(@NonNull Long departmentId) {
        // get() throws NoSuchElementException for an unknown department id, and each link of the
        // chain after it must be non-null.
        Department department = departmentRepository.findById(departmentId).get();
        Timezone timezone = department.getCity().getRegion().getTimezone();

        // The timezone entity is mapped directly, without a second lookup by its id.
        return mapper.toDTO(timezone);
    }
}
