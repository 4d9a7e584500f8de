package q5.auth.exchange.request;

import lombok.Data;
import lombok.NoArgsConstructor;

import q5.dto.DepartmentDTO;
import q5.dto.RoleDTO;
import q5.dto.WorkplaceDTO;

/**
 * Sign-in form of the four front-ends. The password comes Base64-encoded; department, role and
 * workplace are chosen on the operator's and the remote service point's login screens.
 */
@Data
@NoArgsConstructor
public class SignInRequest {
    private String login;
    private String password;
    private ProjectName projectName;
    private DepartmentDTO department;
    private RoleDTO authorizationRole;
    private WorkplaceDTO workplace;
}
