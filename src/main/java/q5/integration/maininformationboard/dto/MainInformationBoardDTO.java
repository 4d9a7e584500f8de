package q5.integration.maininformationboard.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What the main information board shows: the ticket, the window it is called to, the action
 * (1 - call, 2 - recall, 4 - finish) and the client.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MainInformationBoardDTO {
    private String ticket;
    private String window;
    private Integer actionType;
    private Long clientId;
}
