/*
 * JPA entity for an employee role stored in ROLE_TABLE, with names in three languages and a
 * required access group. Equality uses only the three names.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true)
@Table(name = "ROLE_TABLE")
@Entity
//Роль сотрудника
public class Role extends AbstractEntity {

    @EqualsAndHashCode.Include
    private String nameRu;

    @EqualsAndHashCode.Include
    private String nameEn;

    @EqualsAndHashCode.Include
    private String nameCustomLanguage;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private AccessGroup accessGroup; //группа должностей

    /**
     * New instances start as true, and the setter throws NullPointerException on null.
     */
    @NonNull
    private Boolean EDITABLE = true;


}
