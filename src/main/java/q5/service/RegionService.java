/*
 * Manages regions on top of the generic service: deleting a list of ids, checking before a delete
 * that no city refers to the region, and saving after empty name fields are set to null and the
 * value is checked against every other stored region. The save path uses findAll, findById and
 * save from the generic base.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.Region;
import q5.dto.RegionDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.RegionMapper;
import q5.repository.RegionRepository;
import q5.service.custom.ValidationService;

/**
 * Service Implementation for managing {@link Region}.
 */
@Service
public class RegionService extends GenericService<Region, RegionDTO, RegionMapper, RegionRepository> {

    private final CityService cityService;

    private final ValidationService validationService;

    /**
     * Delete all entities by IDs
     *
     * @param regionIds list of IDs
     */
    public void deleteAll(List<Long> regionIds) {
        regionIds.forEach((Long id) -> repository.deleteById(id));
    }

    // Validation

    public void validationBeforeDeleteById(@NonNull Long regionId) {
        // A region is blocked from deletion while at least one city lookup by this region id
        // returns a result.
        if (!cityService.findByRegionId(regionId).isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить регион, так как он используется в Городах.");
        }
    }

    /**
     * Validation before save
     *
     * @param regionDTO DTO
     * @return saved RegionDTO
     */
    public RegionDTO validationAndSave(@NonNull RegionDTO regionDTO) {
        regionDTO = validationService.setNullForEmptyNameFields(regionDTO);
        List<RegionDTO> regionDTOS = findAll();
        // An existing region is removed from the list first so it is not counted as a duplicate of
        // itself; any other stored region equal under RegionDTO.equals rejects the save.
        if (!regionDTO.isNew()) {
            regionDTOS.remove(findById(regionDTO.getId()));
        }
        if (regionDTOS.contains(regionDTO)) {
            throw new NotUniqueValueException();
        }
        return save(regionDTO);
    }

    public RegionService(final CityService cityService, final ValidationService validationService) {
        this.cityService = cityService;
        this.validationService = validationService;
    }
}
