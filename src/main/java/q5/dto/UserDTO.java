/*
 * Carries a user's login, names, password, photo, status, language, department, workplace, roles
 * and running work statistics between layers, with Lombok generating accessors, equality and text
 * form. Equality and hash code use login alone, ignoring inherited fields, so two instances with
 * the same login are equal. The text form leaves out the password and all three name parts.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true,
        exclude = {"password", "lastName", "firstName", "middleName"})
@EqualsAndHashCode(callSuper = false,
        onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Getter
@Setter
public class UserDTO extends AbstractDTO {
    // Lombok's null check on @NonNull applies to the generated setter and to constructor
    // parameters marked @NonNull, but the no-argument constructor leaves this field null.
    @NonNull
    @EqualsAndHashCode.Include
    private String login;
    // The first two constructors each set only one of the two status fields, so one of them stays
    // null.
    private AdminStatusDTO adminStatus;
    private OperatorStatusDTO operatorStatus;
    @NonNull
    private String lastName;
    @NonNull
    private String firstName;
    private String middleName;
    private String password;
    private String photoFileType;
    // Raw image bytes, with the format kept separately in photoFileType.
    private byte[] photo;

    private DepartmentDTO department;
    private WorkplaceDTO workplace;

    private RoleDTO authorizationRole;

    // Appends to the list created at field initialisation, so it works right after any
    // constructor; the same role can be added twice.
    public void addRole(RoleDTO roleDTO) {
        roles.add(roleDTO);
    }

    private LanguageDTO language;

    private LocalDateTime statusLastChangeDateTime;

    private List<RoleDTO> roles = new ArrayList<>();


    // Boxed so that a missing statistic stays null rather than reading as zero.
    private Long sumServiceTime;
    private Long sumServedClients;
    private Long sumServedClientsWithExcess;
    private Long sumBreakTime;
    private Long sumLoafingTime;
    private LocalDateTime lastStatisticsUpdate;

    // Written by hand so the Jackson annotations sit on the accessor; @JsonIgnore keeps the
    // password out of JSON written from this object.
    @JsonIgnore
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    public UserDTO(@NonNull String login, @NonNull String lastName, @NonNull String firstName, String middleName, @NonNull String password, OperatorStatusDTO operatorStatus, @NonNull LanguageDTO language) {
        this.login = login;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.password = password;
        this.operatorStatus = operatorStatus;
        this.language = language;
    }

    public UserDTO(@NonNull String login, @NonNull String lastName, @NonNull String firstName, String middleName, @NonNull String password, AdminStatusDTO adminStatus, @NonNull LanguageDTO language) {
        this.login = login;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.password = password;
        this.adminStatus = adminStatus;
        this.language = language;
    }

    // Sets neither status and instead records when the status last changed.
    public UserDTO(@NonNull String login, @NonNull String lastName, @NonNull String firstName, String middleName, @NonNull String password, @NonNull LanguageDTO language, @NonNull LocalDateTime statusLastChangeDateTime) {
        this.login = login;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.password = password;
        this.language = language;
        this.statusLastChangeDateTime = statusLastChangeDateTime;
    }

    // Unlike the other constructors, this one also rejects a null middle name.
    public UserDTO(@NonNull String login, @NonNull String lastName, @NonNull String firstName, @NonNull String middleName, @NonNull String password, @NonNull LanguageDTO language) {
        this.login = login;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.password = password;
        this.language = language;
    }
}
