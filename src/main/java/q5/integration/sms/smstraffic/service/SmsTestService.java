/*
 * Under the test profile, accepts the messages and sends nothing, so tests need no SMS gateway.
 */
package q5.integration.sms.smstraffic.service;

import java.util.Map;

import lombok.NonNull;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;

@Profile("test")
@Component
public class SmsTestService extends MessageService {

  @Override
  public void send(@NonNull Map<String, MessageAndDateDTO> consumerAndMessageDate) {
  }

}
