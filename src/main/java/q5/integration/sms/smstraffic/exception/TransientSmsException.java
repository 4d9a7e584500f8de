/*
 * Checked SMS failure that may succeed when retried elsewhere.
 */
package q5.integration.sms.smstraffic.exception;

public class TransientSmsException extends SmsException {

  public TransientSmsException(final String message) {
    super(message);
  }
}
