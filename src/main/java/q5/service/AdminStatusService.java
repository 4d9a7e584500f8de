/*
 * Returns the two fixed admin statuses as DTOs, each through its own repository lookup and the
 * mapper inherited from GenericService.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.AdminStatus;
import q5.dto.AdminStatusDTO;
import q5.mapper.AdminStatusMapper;
import q5.repository.AdminStatusRepository;

@Service
public class AdminStatusService extends GenericService<AdminStatus, AdminStatusDTO, AdminStatusMapper, AdminStatusRepository> {
    public AdminStatusDTO find1Unathorized(){
        return mapper.toDTO(repository.find1Unauthorised());
    }
    public AdminStatusDTO find2AuthorizedInAdministrationModule(){
        return mapper.toDTO(repository.find2AuthorizedInAdministrationModule());
    }
}
