/*
 * Builds JPA Criteria predicates for searching registrations by confirmation code, full name,
 * phone, department, city, operation node and service time window. Each factory captures its
 * argument and yields no restriction when that argument is null, so a caller can combine all of
 * them with whichever filters a request supplies.
 */
package q5.repository.specification;

import java.time.LocalDateTime;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

import q5.domain.Registration;

@Component
public class RegistrationSpecification {
    /**
     * Compares with equality, so for code 1234 only registrations whose code is exactly 1234
     * match.
     */
    public static Specification<Registration> byConfirmationCodeLike(Integer confirmationCode) {
        return (root, criteriaQuery, criteriaBuilder) -> confirmationCode == null ? null :
            criteriaBuilder.equal(root.get("confirmationCode"), confirmationCode);
    }

    /**
     * Wraps the text in percent signs so it matches anywhere in the stored value: "Ivan" becomes
     * "%Ivan%".
     */
    public static Specification<Registration> byFullNameLike(String fullName) {
        return (root, criteriaQuery, criteriaBuilder) -> fullName == null ? null :
            criteriaBuilder.like(root.get("fullName"), "%" + fullName + "%");
    }

    public static Specification<Registration> byPhoneLike(String phone) {
        return (root, criteriaQuery, criteriaBuilder) -> phone == null ? null :
            criteriaBuilder.like(root.get("phone"), "%" + phone + "%");
    }

    /**
     * Walks from the registration through its department to the city, so the city is reached only
     * via the department association.
     */
    public static Specification<Registration> byCityId(Long id) {
        return (root, criteriaQuery, criteriaBuilder) -> id == null ? null :
            criteriaBuilder.equal(root.get("department").get("city").get("id"), id);
    }

    public static Specification<Registration> byDepartmentId(Long id) {
        return (root, criteriaQuery, criteriaBuilder) -> id == null ? null :
            criteriaBuilder.equal(root.get("department").get("id"), id);
    }

    public static Specification<Registration> byOperationNodeId(Long id) {
        return (root, criteriaQuery, criteriaBuilder) -> id == null ? null :
            criteriaBuilder.equal(root.get("operationNode").get("id"), id);
    }

    /**
     * The start bound is strict: with a start of 10:00, a registration starting exactly at 10:00
     * is excluded.
     */
    public static Specification<Registration> byStartDate(LocalDateTime startServiceDateTime) {
        return (root, criteriaQuery, criteriaBuilder) -> startServiceDateTime == null ? null :
            criteriaBuilder.greaterThan(root.get("startServiceDateTime"), startServiceDateTime);
    }

    /**
     * The end bound is inclusive and checks endServiceDateTime rather than the start field, so a
     * registration ending exactly at the bound is kept.
     */
    public static Specification<Registration> byEndDate(LocalDateTime endServiceDateTime) {
        return (root, criteriaQuery, criteriaBuilder) -> endServiceDateTime == null ? null :
            criteriaBuilder.lessThanOrEqualTo(root.get("endServiceDateTime"), endServiceDateTime);
    }
}
