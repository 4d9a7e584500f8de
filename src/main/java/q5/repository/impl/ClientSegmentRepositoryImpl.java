/*
 * Loads the preregistration client segment by its id constant through the injected repository.
 * get() throws NoSuchElementException if that row is absent, so the segment must exist before the
 * first call.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.ClientSegment;
import q5.repository.ClientSegmentRepository;
import q5.repository.custom.ClientSegmentRepositoryCustom;

@RequiredArgsConstructor
public class ClientSegmentRepositoryImpl implements ClientSegmentRepositoryCustom {

    @Lazy
    private final ClientSegmentRepository clientSegmentRepository;

    @Override
    public ClientSegment find1PreRegistration() {
        return clientSegmentRepository.findById(Constants.CLIENT_SEGMENT_1_PREREGISTRATION_ID).get();
    }

}
