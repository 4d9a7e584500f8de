/*
 * Declares three no-argument lookups, each returning one fixed Priority.
 */
package q5.repository.custom;

import q5.domain.Priority;

public interface PriorityRepositoryCustom {

    Priority find1Primary();

    Priority find2Secondary();

    Priority find3NotServed();

}
