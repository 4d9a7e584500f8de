/*
 * Fetches the fixed admin User row by USER_1_ADMIN_ID through findById. get() throws
 * NoSuchElementException if no user has that id.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.User;
import q5.repository.UserRepository;
import q5.repository.custom.UserRepositoryCustom;

@RequiredArgsConstructor
public class UserRepositoryImpl implements UserRepositoryCustom {

    @Lazy
    private final UserRepository userRepository;

    @Override
    public User findAdmin() {
        return userRepository.findById(Constants.USER_1_ADMIN_ID).get();
    }

}
