package q5.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

import q5.integration.maininformationboard.constant.MainInformationBoardIntegrationConstants;

@Configuration
@EnableWebSocketMessageBroker
public class MainInformationBoardConfig implements WebSocketMessageBrokerConfigurer {
    @Override
    public void configureMessageBroker(MessageBrokerRegistry registry) {
        // A board subscribes to /user/main-information-board, which the user destinations resolve
        // to a destination of its session under /main-information-board; the broker serves those.
        registry.enableSimpleBroker(MainInformationBoardIntegrationConstants.URL_CLIENT_SUBSCRIBED_TO);
    }

    //это для веб сокета stomp
    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        registry.addEndpoint("/q5").setAllowedOriginPatterns("*").withSockJS();
    }
}
