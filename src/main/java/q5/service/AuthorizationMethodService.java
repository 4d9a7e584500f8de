/*
 * Returns each of the four fixed authorization methods (not identified, bank card, loyalty card,
 * pre-registration code) as a DTO. Every method calls one dedicated repository lookup and converts
 * the entity with the mapper inherited from GenericService.
 */
package q5.service;

import org.springframework.stereotype.Service;

import q5.domain.AuthorizationMethod;
import q5.dto.AuthorizationMethodDTO;
import q5.mapper.AuthorizationMethodMapper;
import q5.repository.AuthorizationMethodRepository;

@Service
public class AuthorizationMethodService extends GenericService<AuthorizationMethod, AuthorizationMethodDTO, AuthorizationMethodMapper, AuthorizationMethodRepository> {

    public AuthorizationMethodDTO find1NotIdentified(){
        return mapper.toDTO(repository.find1NotIdentified());
    }
    public AuthorizationMethodDTO find2BankCard(){
        return mapper.toDTO(repository.find2BankCard());
    }
    public AuthorizationMethodDTO find3LoyaltyCard(){
        return mapper.toDTO(repository.find3LoyaltyCard());
    }
    public AuthorizationMethodDTO find4PreRegistrationCode(){
        return mapper.toDTO(repository.find4PreRegistrationCode());
    }

}
