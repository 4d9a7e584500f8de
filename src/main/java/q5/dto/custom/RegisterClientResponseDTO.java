/*
 * Carries the outcome of a client registration. It holds either an error message with an HTTP
 * status chosen from that message's text, or the client, ticket template and ticket template info
 * lists with status CREATED, optionally with registration data. Equality ignores every field,
 * because only explicitly included members count and none are marked.
 */
package q5.dto.custom;

import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.CREATED;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.UNSUPPORTED_MEDIA_TYPE;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import q5.dto.AbstractDTO;
import q5.dto.ClientDTO;
import q5.dto.RegistrationDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplateInfoDTO;

@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
@Data
public class RegisterClientResponseDTO extends AbstractDTO {

  /**
   * The lists start empty, so the error constructor leaves them non-null. The other constructors
   * replace them with the caller's lists, which may be null.
   */
  private List<ClientDTO>          clientDTOS = new ArrayList<>();
  private List<TicketTemplateDTO>  ticketTemplateDTOS = new ArrayList<>();
  private List<TicketTemplateInfoDTO> ticketTemplateInfoDTO = new ArrayList<>();
  private String                   errorMsg;
  private HttpStatus               httpStatus;
  private RegistrationDTO          registrationDTO;

  // The HTTP status is derived from the text of the error message.
  public RegisterClientResponseDTO(String errorMsg) {
    this.errorMsg = errorMsg;
    // Matching is case-insensitive. For example, "Client NOT FOUND" gives NOT_FOUND, while "bad
    // format" matches neither marker and falls through to UNSUPPORTED_MEDIA_TYPE. A null message
    // throws NullPointerException here.
    if (this.errorMsg.toLowerCase().contains("not found")){
      httpStatus = NOT_FOUND;
    } else if (this.errorMsg.toLowerCase().contains("ошибка")){
      httpStatus = BAD_REQUEST;
    } else {
      httpStatus = UNSUPPORTED_MEDIA_TYPE;
    }
  }

  public RegisterClientResponseDTO(List<ClientDTO> clientDTOS, List<TicketTemplateDTO> ticketTemplateDTOS,
      List<TicketTemplateInfoDTO> ticketTemplateInfoDTOS) {
    this.clientDTOS = clientDTOS;
    this.ticketTemplateDTOS = ticketTemplateDTOS;
    this.ticketTemplateInfoDTO = ticketTemplateInfoDTOS;
    this.httpStatus = CREATED;
  }

  /**
   * Works like the three-list constructor but also attaches registration data.
   */
  public RegisterClientResponseDTO(List<ClientDTO> clientDTOS, List<TicketTemplateDTO> ticketTemplateDTOS,
      List<TicketTemplateInfoDTO> ticketTemplateInfoDTOS, RegistrationDTO registrationDTO) {
    this.clientDTOS = clientDTOS;
    this.ticketTemplateDTOS = ticketTemplateDTOS;
    this.ticketTemplateInfoDTO = ticketTemplateInfoDTOS;
    this.httpStatus = CREATED;
    this.registrationDTO = registrationDTO;
  }
}
