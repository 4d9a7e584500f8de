/*
 * Spring Data repository for City entities, with a lookup by region id.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.City;

public interface CityRepository extends GenericRepository<City> {
    List<City> findByRegionId(@NonNull Long regionId);
}
