/*
 * Persists a department with its names, address, contact details, optional parent department and
 * the settings it uses: handbooks kit, operation tree, care scheme, settings kit, schedule,
 * dispatching scheme, city and main language. It owns its package usage records, which are
 * cascaded and deleted when dropped from the list, while attached clients are only referenced
 * through their own department field.
 */
package q5.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality and hash code use only the three names, so departments with matching names are equal
 * whatever their id, address or parent; the required Boolean and reference fields are null-checked
 * by the generated setters.
 */
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage"}, callSuper = false)
@ToString(callSuper = true, of = {"nameRu", "nameEn", "nameCustomLanguage", "visibleInPreRegistration",
        "address", "phone", "head", "remoteServicePoint", "clients"})
public class Department extends AbstractEntity {

    //русское имя
    private String nameRu;
    //английское имя
    private String nameEn;
    //название на дополнительном языке
    private String nameCustomLanguage;
    //отображать при выдаче номера для предварительной записи
    @Column(nullable = false)
    @NonNull
    private Boolean visibleInPreRegistration;
    //родительское отделение
    @ManyToOne(fetch = FetchType.LAZY)
    private Department parent;
    //адрес (текст)
    @Column(nullable = false)
    @NonNull
    private String address;
    //телефон
    private String phone;
    //руководитель отделения
    private String head;
    //обслуживает удаленно
    @Column(nullable = false)
    @NonNull
    private Boolean remoteServicePoint;
    //справочники
    @ManyToOne(fetch = FetchType.LAZY)
    private HandbooksKit handbooksKit;
    //дерево операций
    @ManyToOne(fetch = FetchType.LAZY)
    private OperationTree operationTree;
    //схема ухода
    @ManyToOne(fetch = FetchType.LAZY)
    private CareScheme careScheme;
    //комплект настроек
    @ManyToOne(fetch = FetchType.LAZY)
    private SettingsKit settingsKit;
    //расписание
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Schedule schedule;
    //текущая схема обслуживания
    @ManyToOne(fetch = FetchType.LAZY)
    private DispatchingScheme currentDispatchingScheme;
    //город
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private City city;
    //основной язык
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Language language;

    //применения или отмены пакетов
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "department", orphanRemoval = true)
    private List<ConfigurationPackageUsage> configurationPackageUsages = new ArrayList<>();
    //клиенты, прикрепленные к отделению
    @OneToMany(mappedBy = "department")
    private Set<Client> clients = new HashSet<Client>();

    // Runs as a JPA pre-remove callback, before the department row is deleted; the clients
    // collection has no cascade, so the clients themselves are not removed with it.
    @PreRemove
    private void preRemove() {
        // Calls removeDepartment on each client in the set; with no attached clients nothing
        // happens.
        this.getClients().forEach(Client::removeDepartment);
    }
}
