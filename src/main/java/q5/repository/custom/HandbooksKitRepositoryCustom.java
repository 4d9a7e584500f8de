/*
 * Declares one no-argument lookup for the default HandbooksKit.
 */
package q5.repository.custom;

import q5.domain.HandbooksKit;

public interface HandbooksKitRepositoryCustom {

    HandbooksKit findDefault();

}
