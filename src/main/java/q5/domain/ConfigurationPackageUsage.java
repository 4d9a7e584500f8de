package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * Данные об использовании пакета в отделении
 */
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(exclude = "id", callSuper = false)
@ToString(callSuper = true, exclude = {"configurationPackage", "department"})
@Table(uniqueConstraints =
@UniqueConstraint(columnNames = {
        "CONFIGURATION_PACKAGE_ID",
        "DEPARTMENT_ID",
        "applyDateTime"
}))
public class ConfigurationPackageUsage extends AbstractEntity {

    //пакет настроек
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private ConfigurationPackage configurationPackage;
    //отделение
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private Department department;
    //время применения\отмены
    @Column(nullable = false)
    @NonNull
    private LocalDateTime applyDateTime;
}
