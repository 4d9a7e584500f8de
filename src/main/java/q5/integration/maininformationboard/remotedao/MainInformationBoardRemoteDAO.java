/*
 * Pushes one board message to one device through Spring's simple messaging template, addressing
 * the device as a user named by its id.
 */
package q5.integration.maininformationboard.remotedao;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

import q5.integration.maininformationboard.constant.MainInformationBoardIntegrationConstants;
import q5.integration.maininformationboard.dto.MainInformationBoardDTO;

@Service
@RequiredArgsConstructor
public class MainInformationBoardRemoteDAO {
    private final SimpMessagingTemplate simpMessagingTemplate;

    @NotNull
    public void send(@NonNull Long deviceId,
                     @NonNull MainInformationBoardDTO mainInformationBoardDTO){
        // convertAndSendToUser prepends the template's user destination prefix, so with the
        // default prefix device 42 receives on /user/42/main-information-board; Lombok's @NonNull
        // throws NullPointerException on a null argument first.
        simpMessagingTemplate
                .convertAndSendToUser(String.valueOf(deviceId),
                        MainInformationBoardIntegrationConstants.URL_CLIENT_SUBSCRIBED_TO,
                        mainInformationBoardDTO);
    }

}
