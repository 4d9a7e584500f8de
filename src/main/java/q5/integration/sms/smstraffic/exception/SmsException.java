/*
 * Common checked base for SMS sending failures, transient or fatal.
 */
package q5.integration.sms.smstraffic.exception;

/**
 * Ошибки
 */
public class SmsException extends Exception  {

  public SmsException(final String message) {
    super(message);
  }

}
