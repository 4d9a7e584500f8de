/*
 * Persists a named package bundling one handbooks kit, operation tree and care scheme with its
 * creation time, and owns the records of its application or cancellation in departments, which
 * follow the package through every persistence operation.
 */
package q5.domain;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Equality and hash code use only the three names, so two packages with matching names are equal
 * even with different ids or referenced kits; the non-null fields are checked in generated
 * setters, not by the no-argument constructor.
 */
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage"}, callSuper = false)
@ToString(callSuper = true, of = {"nameRu", "nameEn", "nameCustomLanguage", "createDateTime"})
public class ConfigurationPackage extends AbstractEntity {

    //русское название
    private String nameRu;
    //английское название
    private String nameEn;
    //название на кастомном языке
    private String nameCustomLanguage;
    //справочники
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private HandbooksKit handbooksKit;
    //дерево операций
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private OperationTree operationTree;
    //схема ухода
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private CareScheme careScheme;
    //дата\время создания
    @Column(nullable = false)
    @NonNull
    private LocalDateTime createDateTime;

    //применения или отмены пакетов
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "configurationPackage", orphanRemoval = true)
    private List<ConfigurationPackageUsage> configurationPackageUsages = new ArrayList<>();
}
