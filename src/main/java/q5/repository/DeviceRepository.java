/*
 * Spring Data repository for Device entities, found by department, workplace and device type,
 * optionally limited to active devices.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import q5.domain.Device;

public interface DeviceRepository extends GenericRepository<Device> {
    /**
     * Returns every device ordered by ascending id.
     */
    List<Device> findAllByOrderByIdAsc();

    List<Device> findByDepartmentId(Long departmentId);

    List<Device> findByDepartmentIdAndDeviceTypeId(@NonNull Long departmentId, Long deviceTypeId);

    List<Device> findByDeviceTypeIdAndActiveTrue(@NonNull Long deviceTypeId);

    List<Device> findByWorkplaceId(Long workplaceId);

    /**
     * Optional result: an error when the workplace has several devices of that type; the
     * ActiveTrue variant considers only active devices.
     */
    Optional<Device> findByWorkplaceIdAndDeviceTypeId(@NonNull Long workplaceId, @NonNull Long deviceTypeId);

    Optional<Device> findByWorkplaceIdAndDeviceTypeIdAndActiveTrue(@NonNull Long workplaceId, @NonNull Long deviceTypeId);

    long countByDeviceTypeId(@NonNull Long deviceTypeId);
}
