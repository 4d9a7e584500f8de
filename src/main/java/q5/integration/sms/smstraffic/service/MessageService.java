/*
 * Common contract for SMS senders; each implementation is active under its own Spring profile.
 */
package q5.integration.sms.smstraffic.service;

import java.util.Map;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;
import q5.integration.sms.smstraffic.exception.SmsException;

@Service
public abstract class MessageService {

  /**
   * Sends each message to its phone key; the DTO carries the text and optional start date.
   */
  public abstract void send(@NonNull Map<String, MessageAndDateDTO> consumerAndMessageDate) throws SmsException;

}
