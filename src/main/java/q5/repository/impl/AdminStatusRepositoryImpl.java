/*
 * Resolves the two admin statuses by loading each one from the repository under its id constant.
 * Optional.get() throws NoSuchElementException when no row carries that id, so both lookups need
 * the reference rows to exist before they are called.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.AdminStatus;
import q5.repository.AdminStatusRepository;
import q5.repository.custom.AdminStatusRepositoryCustom;

@RequiredArgsConstructor
public class AdminStatusRepositoryImpl implements AdminStatusRepositoryCustom {

    @Lazy
    private final AdminStatusRepository adminStatusRepository;

    @Override
    public AdminStatus find1Unauthorised() {
        return adminStatusRepository.findById(Constants.ADMIN_STATUS_1_UNAUTHORISED_ID).get();
    }

    @Override
    public AdminStatus find2AuthorizedInAdministrationModule() {
        return adminStatusRepository.findById(Constants.ADMIN_STATUS_2_AUTHORIZED_IN_ADMIN_MODULE).get();
    }

}
