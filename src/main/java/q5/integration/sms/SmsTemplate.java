package q5.integration.sms;

/**
 * Which SMS goes out: each takes its text from a central setting.
 */
public enum SmsTemplate {
    /**
     * После записи на приём (настройка 25), с напоминаниями о визите (настройки 26 и 27).
     */
    POST_APPOINTMENT,
    /**
     * После обслуживания (настройка 29).
     */
    POST_SERVICE,
    /**
     * Напоминание после автоматического подтверждения предварительной записи (настройка 36).
     */
    AFTER_CONFIRM_REMINDER
}
