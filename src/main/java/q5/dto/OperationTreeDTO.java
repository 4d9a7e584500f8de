package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Дерево операций
 */
@Setter
@Getter
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(exclude = "handbooksKit")
public class OperationTreeDTO extends AbstractDTO {

    /**
     * Имя дерева операций на русском языке
     */
    private String nameRu;

    /**
     * Имя дерева операций на английском языке
     */
    private String nameEn;

    /**
     * Имя дерева операций на кастомном языке
     */
    private String nameCustomLanguage;

    /**
     * Набор справочников
     */
    @NonNull
    private HandbooksKitDTO handbooksKit;

    /**
     * Конструктор
     *
     * @param nameRu
     * @param handbooksKit
     */
    public OperationTreeDTO(@NonNull final String nameRu, @NonNull final HandbooksKitDTO handbooksKit) {
        // Lombok rejects a null name or kit before these assignments. The kit is excluded from
        // equals and hashCode, so trees with equal names compare equal whatever kit they hold.
        this.nameRu = nameRu;
        this.handbooksKit = handbooksKit;
    }
}
