/*
 * Builds JPA Criteria predicates for filtering departments by city, handbooks kit, presence of an
 * operation tree and pre-registration visibility, each meant to be combined with others. The
 * filters that take an argument return a null predicate when that argument is null, and Spring
 * Data treats a null predicate as no restriction.
 */
package q5.repository.specification;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Component;

import q5.domain.Department;

@Component
public class DepartmentSpecification {
    public static Specification<Department> byCityId(Long id) {
        return (root, criteriaQuery, criteriaBuilder) -> id == null ? null : criteriaBuilder.equal(root.get("city").get("id"), id);
    }

    public static Specification<Department> byHandbooksKitId(Long id) {
        return (root, criteriaQuery, criteriaBuilder) -> id == null ? null : criteriaBuilder.equal(root.get("handbooksKit").get("id"), id);
    }

    /**
     * Takes no argument, so unlike the other three it always adds its restriction.
     */
    public static Specification<Department> byNotNullOperationTree() {
        return ((root, criteriaQuery, criteriaBuilder) -> criteriaBuilder.isNotNull(root.get("operationTree")));
    }

    public static Specification<Department> byVisibleInPreRegistration(Boolean visibleInPreRegistration) {
        return ((root, criteriaQuery, criteriaBuilder) -> visibleInPreRegistration == null
            ? null : criteriaBuilder.equal(root.get("visibleInPreRegistration"), visibleInPreRegistration));
    }
}
