/*
 * Fetches the three fixed Priority rows through findById with an id constant each, unwrapping with
 * get(), which throws NoSuchElementException when the row is missing.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.Priority;
import q5.repository.PriorityRepository;
import q5.repository.custom.PriorityRepositoryCustom;

@RequiredArgsConstructor
public class PriorityRepositoryImpl implements PriorityRepositoryCustom {

    @Lazy
    private final PriorityRepository priorityRepository;

    @Override
    public Priority find1Primary() {
        return priorityRepository.findById(Constants.PRIORITY_PRIMARY_ID).get();
    }
    @Override
    public Priority find2Secondary() {
        return priorityRepository.findById(Constants.PRIORITY_SECONDARY_ID).get();
    }
    @Override
    public Priority find3NotServed() {
        // The method says NotServed while the constant says NOT_SERVICED; it is the third priority
        // either way.
        return priorityRepository.findById(Constants.PRIORITY_NOT_SERVICED_ID).get();
    }

}
