/*
 * Holds an operation that belongs to one handbooks kit. It carries names, display names and
 * descriptions in Russian, English and three custom language slots, plus info and pre-registration
 * settings. It owns a list of normative times that is persisted and deleted with it. The copy
 * constructor clones an operation into another kit without its times. The add and remove methods
 * keep that list and each time's operation reference in step.
 */
package q5.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Table(name = "OPERATION_TABLE")
@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage1", "nameCustomLanguage2", "nameCustomLanguage3",
        "handbooksKit"})
@ToString(callSuper = true, exclude = "normativeTimes")
public class Operation extends AbstractEntity {
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage1;
    private String nameCustomLanguage2;
    private String nameCustomLanguage3;
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private HandbooksKit handbooksKit;
    private String displayNameRu;
    private String displayNameEn;
    private String displayNameCustomLanguage1;
    private String displayNameCustomLanguage2;
    private String displayNameCustomLanguage3;
    private String descriptionRu;
    private String descriptionEn;
    private String descriptionCustomLanguage1;
    private String descriptionCustomLanguage2;
    private String descriptionCustomLanguage3;
    @Column(nullable = false)
    @NonNull
    private Boolean info;
    private String infoMessage;
    // Unlike info, this field has no Lombok null check, so a null value is rejected only by the
    // database's not-null column.
    @Column(nullable = false)
    private Boolean visibleInPreRegistration;
    private Integer preRegistrationIntervalLength;
    private String iconFileName;
    // NormativeTime owns the foreign key through its operation field. Cascade ALL saves and
    // deletes times along with the operation, and orphan removal deletes a time once it leaves
    // this list.
    @OneToMany(mappedBy = "operation", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<NormativeTime> normativeTimes = new ArrayList<>();

    // Copies the operation's own fields into the given handbooks kit; normative times are not copied.
    public Operation(@NonNull Operation operation, @NonNull HandbooksKit handbooksKit) {
        this.nameRu = operation.nameRu;
        this.nameEn = operation.nameEn;
        this.nameCustomLanguage1 = operation.nameCustomLanguage1;
        this.nameCustomLanguage2 = operation.nameCustomLanguage2;
        this.nameCustomLanguage3 = operation.nameCustomLanguage3;
        this.displayNameRu = operation.displayNameRu;
        this.displayNameEn = operation.displayNameEn;
        this.displayNameCustomLanguage1 = operation.displayNameCustomLanguage1;
        this.displayNameCustomLanguage2 = operation.displayNameCustomLanguage2;
        this.displayNameCustomLanguage3 = operation.displayNameCustomLanguage3;
        this.descriptionRu = operation.descriptionRu;
        this.descriptionEn = operation.descriptionEn;
        this.descriptionCustomLanguage1 = operation.descriptionCustomLanguage1;
        this.descriptionCustomLanguage2 = operation.descriptionCustomLanguage2;
        this.descriptionCustomLanguage3 = operation.descriptionCustomLanguage3;
        this.info = operation.info;
        this.infoMessage = operation.infoMessage;
        this.visibleInPreRegistration = operation.visibleInPreRegistration;
        this.preRegistrationIntervalLength = operation.preRegistrationIntervalLength;
        this.iconFileName = operation.iconFileName;
        // The kit comes from the argument, not from the source operation.
        this.handbooksKit = handbooksKit;
    }

    // Setting the owning side first matters because the mapped-by list is not used to write the
    // foreign key. The list accepts duplicates, which the unique constraint would reject when
    // written.
    public void addNormativeTime(NormativeTime normativeTime) {
        normativeTime.setOperation(this);
        this.normativeTimes.add(normativeTime);
    }

    // The operation reference is non-null; orphan removal deletes the detached normative time.
    public void removeNormativeTime(NormativeTime normativeTime) {
        // Removal matches by operation and scheme equality, so it drops the first element for that
        // pair even if it is a different instance.
        this.normativeTimes.remove(normativeTime);
    }
}
