/*
 * Declares one no-argument lookup that returns a fixed ClientSegment.
 */
package q5.repository.custom;

import q5.domain.ClientSegment;

public interface ClientSegmentRepositoryCustom {

    ClientSegment find1PreRegistration();

}
