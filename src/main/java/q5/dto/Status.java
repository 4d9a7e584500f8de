/*
 * A yes/no value as an enum, carrying a numeric id and Russian and English labels.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Shape OBJECT makes Jackson write each constant as an object of its getter properties rather than
 * as its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Status {

    TRUE(1L, "Да", "Yes"),
    FALSE(2L, "Нет", "No");

    private final long id;
    private final String nameRu;
    private final String nameEn;


    Status(long id, String nameRu, String nameEn) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
    }

    public String getNameRu() {
        return nameRu;
    }

    public long getId() {
        return id;
    }

    public String getNameEn() {
        return nameEn;
    }
}
