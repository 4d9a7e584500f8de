/*
 * Returns each of the four fixed access groups as a DTO. Every method calls one dedicated
 * repository lookup and converts the entity with the mapper; both the repository and mapper fields
 * come from GenericService.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.AccessGroup;
import q5.dto.AccessGroupDTO;
import q5.mapper.AccessGroupMapper;
import q5.repository.AccessGroupRepository;

@Service
public class AccessGroupService extends GenericService<AccessGroup, AccessGroupDTO, AccessGroupMapper, AccessGroupRepository> {

    public AccessGroupDTO find1CentralAdministrator(){
        return mapper.toDTO(repository.find1CentralAdmin());
    }
    public AccessGroupDTO find2CentralBusinessAdministrator(){
        return mapper.toDTO(repository.find2CentralBusinessAdmin());
    }
    public AccessGroupDTO find3DepartmentAdministrator(){
        return mapper.toDTO(repository.find3DepartmentAdmin());
    }
    public AccessGroupDTO find4Operator(){
        return mapper.toDTO(repository.find4Operator());
    }
}
