/*
 * Carries an operation node's values: names in several languages, an optional parent node, an id,
 * active and visible flags, an order number and an operation. The three constructors build a node
 * from an operation, the same node under a parent, or a node from nameRu alone. Lombok generates
 * the getters and setters.
 */
package q5.dto.custom;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import q5.dto.OperationDTO;
import q5.dto.OperationNodeDTO;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true)
public class OperationNodeCustomDTO {
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage1;
    private String nameCustomLanguage2;
    private String nameCustomLanguage3;

    private OperationNodeDTO parent;
    private Long operationNodeId;
    @NonNull
    private Boolean active;
    @NonNull
    private Boolean visible;
    @NonNull
    private Long orderNumber;
    private OperationDTO operation;

    public OperationNodeCustomDTO(@NonNull Long orderNumber, @NonNull OperationDTO operation,
                                  @NonNull Boolean active, @NonNull Boolean visible) {
        this.orderNumber = orderNumber;
        this.operation = operation;
        this.active = active;
        this.visible = visible;
    }

    public OperationNodeCustomDTO(@NonNull OperationNodeDTO parent, @NonNull Long orderNumber,
                                  @NonNull OperationDTO operation, @NonNull Boolean active, @NonNull Boolean visible) {
        this.parent = parent;
        this.orderNumber = orderNumber;
        this.operation = operation;
        this.active = active;
        this.visible = visible;
    }

    /**
     * Sets nameRu but not operation, so operation stays null here unless set later.
     */
    public OperationNodeCustomDTO(@NonNull String nameRu, @NonNull Long orderNumber,
                                  @NonNull Boolean active, @NonNull Boolean visible) {
        this.nameRu = nameRu;
        this.orderNumber = orderNumber;
        this.active = active;
        this.visible = visible;
    }
}
