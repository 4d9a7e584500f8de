package q5.clientLogs.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * An error that a front-end reports: its text, the page it happened on and the stack trace.
 */
@Data
public class ClientLoggingDTO {
    @NotBlank
    private String message;
    private String url;
    private String stackTrace;
}
