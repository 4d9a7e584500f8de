/*
 * Builds the message for a department's information board from a served client: ticket text, the
 * workplace name in the department's language, an action code and the client id.
 */
package q5.integration.maininformationboard.mapper;

import org.springframework.stereotype.Component;

import q5.constant.Constants;
import q5.dto.ClientDTO;
import q5.dto.WorkplaceDTO;
import q5.integration.maininformationboard.dto.MainInformationBoardDTO;

@Component
public class MainInformationBoardMapper {
    public MainInformationBoardDTO map(ClientDTO clientDTO, boolean reCall, boolean finish) {
        // Letter A and number 17 give A17; a null part is rendered as the text null.
        String ticket = clientDTO.getTicketLetter() + clientDTO.getTicketNumber();
        Long languageId = clientDTO.getDepartment().getLanguage().getId();
        WorkplaceDTO workplaceDTO = clientDTO.getUser().getWorkplace();

        String window;

        // equals is called on languageId, so it must be non-null; any id other than the Russian
        // and English constants falls back to the custom-language name.
        if (languageId.equals(Constants.LANGUAGE_RUSSIAN_ID)){
            window = workplaceDTO.getNameRu();
        } else if (languageId.equals(Constants.LANGUAGE_ENGLISH_ID)) {
            window = workplaceDTO.getNameEn();
        } else {
            window = workplaceDTO.getNameCustomLanguage();
        }

        // action codes for the board: 1 - call, 2 - recall, 4 - finish
        Integer actionType = null;
        // reCall takes precedence: with both flags true the code is 2, not 4.
        if (reCall){
            actionType = 2;
        } else if (finish){
            actionType = 4;
        } else {
            actionType = 1;
        }

        Long clientId = clientDTO.getId();

        return new MainInformationBoardDTO(ticket, window, actionType, clientId);
    }
}
