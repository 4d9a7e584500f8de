/*
 * Fixed set of time units, each with a numeric id and Russian and English display names.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * Jackson writes each constant as a JSON object of its getter values rather than as its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum UnitOfTimeEnum {

    HOUR_OF_A_DAY(1L, "Час", "Hour"),
    DAY_OF_WEEK(2L, "День", "Day"),
    MONTH(3L, "Месяц", "Month");


    private final long id;
    private final String nameRu;
    private final String nameEn;


    UnitOfTimeEnum(long id, String nameRu, String nameEn) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
    }

    public String getNameRu() {
        return this.nameRu;
    }

    public long getId() {
        return this.id;
    }

    public String getNameEn() {
        return this.nameEn;
    }

}
