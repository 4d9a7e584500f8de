/*
 * Sends SMS through an HTTP gateway as GET requests with query parameters, under the production
 * profile. send handles one phone at a time: prepareData builds the parameter map from central
 * settings and that entry, sendRequest issues the request, and readResponse parses the XML reply
 * and sorts failures into transient and fatal. Because the alternative-server flag is set, a
 * transient failure or a RestClientException from the primary URL gets one retry on the
 * alternative URL. Failures stop the loop, so phones later in the map get no send attempt.
 */
package q5.integration.sms.smstraffic.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;
import q5.integration.sms.smstraffic.dto.ReplyDTO;
import q5.integration.sms.smstraffic.exception.FatalSmsException;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.integration.sms.smstraffic.exception.TransientSmsException;
import q5.service.CentralSettingService;

@Profile("production")
@Component
public class SmsTrafficService extends MessageService {

  // при true используется альтернативный сервер (sms-traffic.alternative-url)
  private static final boolean isUseAlternativeServer = true;

  /**
   * Primary gateway address; it prefixes the query template built in sendRequest.
   */
  @Value("${sms-traffic.url}")
  private String url;

  /**
   * Fallback gateway address, used only after the primary one fails.
   */
  @Value("${sms-traffic.alternative-url}")
  private String alternativeUrl;

  /**
   * Supplies login, password and sender name, read afresh on every prepareData call.
   */
  private final CentralSettingService centralSettingService;

  /**
   * Builds the parameter map whose keys must match the {placeholders} in sendRequest's template; a
   * missing key makes URI expansion fail.
   */
  private Map<String, String> prepareData(@NonNull final Map<String, MessageAndDateDTO> consumerAndMessageDate) {

    final Map<String, String> params = new HashMap<>();
    params.put("login", centralSettingService.getLoginSmsTraffic());
    params.put("password", centralSettingService.getPasswordSmsTraffic());
    params.put("originator", centralSettingService.getSmsSenderName());
    params.put("rus", "5"); //кодировка

    // The gateway receives the start date as text in this pattern.
    DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // send passes a single-entry map, so phones, message and start_date are set once per request.
    for (Map.Entry<String, MessageAndDateDTO> entry : consumerAndMessageDate.entrySet()) {
      params.put("phones", entry.getKey());
      params.put("message", entry.getValue().getMessage());
      // With no date, start_date is sent empty rather than left out, since the template always
      // names it.
      if (entry.getValue().getDateTime() != null) {
        params.put("start_date", entry.getValue().getDateTime().format(dateFormatter));
      } else {
        params.put("start_date", "");
      }
    }
    return params;
  }

  /**
   * Maps the XML reply to ReplyDTO and returns normally only when result equals "OK".
   */
  private void readResponse(final ResponseEntity<String> smsResponse) throws SmsException {
    try {
      XmlMapper xmlMapper = new XmlMapper();
      ReplyDTO replyDTO = xmlMapper.readValue(smsResponse.getBody(), ReplyDTO.class);

      // A reply without a result field is treated as transient, so send retries it on the
      // alternative server.
      if (replyDTO.getResult() == null) throw new TransientSmsException("result not found");

      if (!replyDTO.getResult().equals("OK")) {
        // Only code 1000 counts as transient; for example result "ERROR" with code 1000 is retried
        // on the alternative URL, while any other code ends the send with a FatalSmsException.
        if (replyDTO.getCode() == 1000) {
          throw new TransientSmsException(replyDTO.getDescription());
        } else {
          throw new FatalSmsException(replyDTO.getDescription());
        }
      }
    } catch (RestClientException rce) {
      throw new FatalSmsException("Регистрация смс недоступна в настоящее время. Пожалуйста, повторите попытку позже.");
    } catch (JsonMappingException e) {
      e.printStackTrace();
      throw new TransientSmsException(e.getMessage());
    } catch (JsonProcessingException e) {
      e.printStackTrace();
      throw new TransientSmsException(e.getMessage());
    }
  }

  /**
   * Sends one request per map entry and stops at the first failure that escapes the fallback.
   */
  @Override
  public void send(@NonNull final Map<String, MessageAndDateDTO> consumerAndMessageDate) throws SmsException {

    for (Map.Entry<String, MessageAndDateDTO> entry : consumerAndMessageDate.entrySet()) {
      // Wrapping each entry in its own map keeps prepareData to one phone per request.
      final Map<String, String> params = prepareData(Collections.singletonMap(entry.getKey(), entry.getValue()));

      try {
        // Only a transient failure or an unreachable first server falls back. A fatal one, or any
        // failure from the second server, reaches the caller.
        ResponseEntity<String> smsResponse = sendRequest(url, params);
        readResponse(smsResponse);
      } catch (TransientSmsException | RestClientException e) {
        // The fallback is a single attempt; its reply goes through the same readResponse rules.
        if (isUseAlternativeServer) {
          ResponseEntity<String> smsResponse;
          try {
            // An unreachable alternative server is reported as fatal with a user-facing message.
            smsResponse = sendRequest(alternativeUrl, params);
          } catch (RestClientException rce) {
            throw new FatalSmsException("Регистрация смс недоступна в настоящее время. Пожалуйста, повторите попытку позже.");
          }
          readResponse(smsResponse);
        }
      }
    }

  }

  /**
   * Sends a GET to script_url whose query holds every value from params.
   */
  private ResponseEntity<String> sendRequest(final String script_url, final Map<String, String> params) {

    // RestTemplate fills each {name} from the params entry with the same key.
    final String SMS_URL_TEMPLATE = script_url +
        "?login={login}" +
        "&password={password}" +
        "&originator={originator}" +
        "&rus={rus}" +
        "&phones={phones}" +
        "&message={message}" +
        "&start_date={start_date}";

    // A new RestTemplate is built per call with default settings; with its default error handler
    // an error status arrives as a RestClientException.
    RestTemplate restTemplate = new RestTemplate();

    return restTemplate.getForEntity(SMS_URL_TEMPLATE, String.class, params);
  }

  public SmsTrafficService(final CentralSettingService centralSettingService) {
    this.centralSettingService = centralSettingService;
  }
}
