/*
 * Provides city lookups and saves, drawing on the department and operation repositories to resolve
 * cities indirectly. Filtered lookups choose the source of cities by which filter id is set, then
 * map the result to lightweight DTOs. Saving normalises the DTO and enforces that no two cities in
 * one region are equal.
 */
package q5.service;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.City;
import q5.domain.Department;
import q5.domain.Operation;
import q5.dto.CityDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.exception.NotUniqueValueException;
import q5.mapper.CityMapper;
import q5.repository.CityRepository;
import q5.repository.DepartmentRepository;
import q5.repository.OperationRepository;
import q5.service.custom.ValidationService;

@Service
public class CityService extends GenericService<City, CityDTO, CityMapper, CityRepository> {

  private final ValidationService validationService;
  private final DepartmentRepository departmentRepository;
  private final OperationRepository operationRepository;

  public void deleteAll(List<Long> cityIds) {
    // Deletes one id at a time, in list order, and an empty list deletes nothing.
    cityIds.forEach(id -> repository.deleteById(id));
  }

  public List<CityDTO> findAllLightweight() {
    List<City> cities = repository.findAll();
    return mapper.toDTOSLightweight(cities);
  }

  public CityDTO findByDepartmentIdLightweight(@NonNull Long departmentId) {
    // Optional.get throws NoSuchElementException when no department has this id.
    City city = departmentRepository.findById(departmentId).get().getCity();
    return mapper.toDTOLightweight(city);
  }

  public List<CityDTO> findByRegionId(@NonNull Long regionId) {
    return mapper.toDTOS(repository.findByRegionId(regionId));
  }

  public List<CityDTO> findNamesByFilter(@NonNull FilterControllersDTO filterControllersDTO) {

    List<City> cities = new ArrayList<>();

    Long departmentId = filterControllersDTO.getDepartmentId();
    Long operationId = filterControllersDTO.getOperationId();

    // A department id takes precedence. The operation id is used only when there is no department
    // id, and all cities are returned only when neither is set.
    if (departmentId != null) {
      City city = departmentRepository.findById(departmentId).get().getCity();
      cities.add(city);
    } else if (operationId != null) {
      // The operation's handbooks kit links it to departments, and each of those departments
      // contributes its city. A city is added once per department, so two departments in the same
      // city list it twice.
      Long handbooksKitId = operationRepository.findById(operationId).get().getHandbooksKit().getId();
      List<Department> departments = departmentRepository.findByHandbooksKitId(handbooksKitId);
      for (Department department : departments) {
        cities.add(department.getCity());
      }
    } else {
      cities = repository.findAll();
    }

    return mapper.toDTOSLightweight(cities);
  }

  public CityDTO validationAndSave(@NonNull CityDTO cityDTO) {
    // The normalised DTO is cast back to CityDTO and replaces the argument, so the checks below
    // see the normalised fields.
    cityDTO = (CityDTO) validationService.setNullForEmptyNameFields(cityDTO);

    List<CityDTO> cityDTOS = findByRegionId(cityDTO.getRegion().getId());
    // For an existing city, the stored copy is removed so that the city does not clash with
    // itself. If the region has changed, the stored copy is not in this list and remove does
    // nothing.
    if (!cityDTO.isNew()) {
      cityDTOS.remove(findById(cityDTO.getId()));
    }

    // Uniqueness relies on CityDTO.equals, and it is checked only among cities of the same region.
    if (cityDTOS.contains(cityDTO)) {
      throw new NotUniqueValueException();
    }

    return save(cityDTO);
  }

  public CityService(final ValidationService validationService,
                     final DepartmentRepository departmentRepository,
                     final OperationRepository operationRepository) {
    this.validationService = validationService;
    this.departmentRepository = departmentRepository;
    this.operationRepository = operationRepository;
  }
}
