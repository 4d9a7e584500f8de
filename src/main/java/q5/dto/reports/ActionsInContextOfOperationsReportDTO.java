/*
 * Holds one report row per department, ticket letter and operation or group, with client counts,
 * percentages, and waiting and service times.
 */
package q5.dto.reports;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import q5.dto.AbstractDTO;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class ActionsInContextOfOperationsReportDTO extends AbstractDTO {

  private String departmentName;
  private String ticketLetter;
  private String operationOrGroup;

  private Long totalNumberOperations;
  private Long numberServedClients;
  /**
   * The percentages are Long values, so they carry no fractional part.
   */
  private Long percentServedClients;
  private Long numberOfUnServedClients;
  private Long percentOfUnServedClients;

  private Long averageWaitingTime;
  private Long maximumWaitingTime;
  private Long waitingTimeLessThanAcceptable;
  private Long percentWaitingTimeLessThanAcceptable;
  private Long waitingTimeLongerThanAllowed;
  private Long percentWaitingTimeLongerThanAllowed;
  private Long averageServiceTime;
  private Long maximumServiceTime;
  private Long servedServiceForStandardTime;
  private Long percentServedServiceForStandardTime;
}
