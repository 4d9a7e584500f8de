/*
 * Declares nine no-argument lookups, each returning one fixed ClientStatus, with the numbers one
 * to nine in the names running without a gap.
 */
package q5.repository.custom;

import q5.domain.ClientStatus;

public interface ClientStatusRepositoryCustom {

    ClientStatus find1InQueue();

    ClientStatus find2Called();

    ClientStatus find3BeingServed();

    ClientStatus find4Postponed();

    ClientStatus find5Reset();

    ClientStatus find6ServedUnderADifferentOperation();

    ClientStatus find7Preregistration();

    ClientStatus find8Rsp();

    ClientStatus find9Served();

}
