/*
 * Looks up three fixed dispatching scheme records through dedicated repository finders and returns
 * each as a DTO via the inherited mapper, while generic CRUD comes from GenericService.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.DispatchingScheme;
import q5.dto.DispatchingSchemeDTO;
import q5.mapper.DispatchingSchemeMapper;
import q5.repository.DispatchingSchemeRepository;

@Service
public class DispatchingSchemeService extends GenericService<DispatchingScheme, DispatchingSchemeDTO, DispatchingSchemeMapper, DispatchingSchemeRepository> {
    /**
     * Each finder takes no arguments, so the record returned is decided wholly by the repository
     * query.
     */
    public DispatchingSchemeDTO find1Green() {
        return mapper.toDTO(repository.find1Green());
    }

    public DispatchingSchemeDTO find2Yellow() {
        return mapper.toDTO(repository.find2Yellow());
    }

    public DispatchingSchemeDTO find3Red() {
        return mapper.toDTO(repository.find3Red());
    }
}
