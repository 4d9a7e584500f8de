/*
 * Lists the applications a sign-in can name, each carrying a Russian display name read through
 * getNameRu.
 */
package q5.auth.exchange.request;

public enum ProjectName {
    adminPanel("Модуль администрирования"),
    voc("Пульт оператора"),
    rsp("Удаленная точка обслуживания"),
    ticketKiosk("Регистратор"),    ;

    private final String nameRu;

    ProjectName(String nameRu) {
        this.nameRu = nameRu;
    }

    public String getNameRu() {
        return nameRu;
    }
}
