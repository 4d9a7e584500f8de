package q5.license.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Класс содержит параметры сертификата полученные из их дополнительной (не стандартной) части
 */
@EqualsAndHashCode
@ToString(callSuper = true)
public class LicenseMetricsDTO {
    /**
     * Sets the eight counts in this order; notBefore, notAfter and clientName stay null until set.
     * This is the only constructor, so the zero initializers below are always replaced by these
     * arguments.
     */
    public LicenseMetricsDTO(int countPreReg, int countDepartments, int countRSP, int countWorkingOperators, int countWorkingAdministrators, int countMainInfoBoard, int countRegistrars, int countOperatorPanels) {
        // Equality and hash code compare all eleven fields, so equal counts with different dates
        // or client name are not equal.
        this.countPreReg = countPreReg;
        this.countDepartments = countDepartments;
        this.countRSP = countRSP;
        this.countWorkingOperators = countWorkingOperators;
        this.countWorkingAdministrators = countWorkingAdministrators;
        this.countMainInfoBoard = countMainInfoBoard;
        this.countRegistrars = countRegistrars;
        this.countOperatorPanels = countOperatorPanels;
    }

    /**
     * Количество пред-регистраторов
     */
    @Getter
    @Setter
    private int countPreReg;
    /**
     * Дата начала действия
     */
    @Getter
    @Setter
    private String notBefore;
    /**
     * Дата окончания действия
     */
    @Getter
    @Setter
    private String notAfter;
    /**
     * Количество отделений
     */
    @Getter
    @Setter
    private int countDepartments = 0;
    /**
     * Количество рабочих станций приема (РСП)
     */
    @Getter
    @Setter
    private int countRSP = 0;
    /**
     * Количество работающих операторов (pre)
     */
    @Getter
    @Setter
    private int countWorkingOperators = 0;
    /**
     * Количество работающих администраторов (pre)
     */
    @Getter
    @Setter
    private int countWorkingAdministrators = 0;
    /**
     * Количество главных информационных табло
     */
    @Getter
    @Setter
    private int countMainInfoBoard = 0;
    /**
     * Количество мест проставления штрихового кода (pre)
     */
    @Getter
    @Setter
    private int countRegistrars = 0;
    /**
     * Количество панелей оператора стола
     */
    @Getter
    @Setter
    private int countOperatorPanels = 0;
    /**
     * Наименование клиента (чьим является лицензия)
     */
    @Getter
    @Setter
    private String clientName;
}
