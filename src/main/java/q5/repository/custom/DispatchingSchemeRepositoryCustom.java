/*
 * Declares three no-argument lookups for fixed DispatchingScheme records, numbered one to three.
 */
package q5.repository.custom;

import q5.domain.DispatchingScheme;

public interface DispatchingSchemeRepositoryCustom {

    DispatchingScheme find1Green();

    DispatchingScheme find2Yellow();

    DispatchingScheme find3Red();

}
