/*
 * Checked SMS failure that is not worth retrying on another server.
 */
package q5.integration.sms.smstraffic.exception;

public class FatalSmsException extends SmsException {

  public FatalSmsException(final String message) {
    super(message);
  }
}
