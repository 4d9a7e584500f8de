/*
 * Maps printer state codes reported for a registrar to localized notification texts, and pushes
 * the reportable ones through SSESenderService. The three lists are parallel: a state code's index
 * in printerStateErrorMessage selects its Russian and English texts at that same index.
 * sendPrinterState first checks reportability with hasErrorValueToSend and only then builds and
 * sends the notification, so the private sender is reached only for codes found in the list.
 */
package q5.service.custom;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.dto.custom.NotificationCommonDTO;
import q5.service.customdtobased.SSESenderService;

@Service
@Transactional
public class RegistrarPrinterStateService {
    /**
     * Known state codes, matched by exact, case-sensitive equals through indexOf. There are 36
     * entries, and both message lists must keep the same length and order. Arrays.asList gives a
     * fixed-size list, so adding a code means editing all three lists together.
     */
    public static final List<String> printerStateErrorMessage = Arrays.asList(
            "LowPaper",
            "NoPaper",
            "PRINTER_STATUS_ERROR",
            "PRINTER_STATUS_PAPER_JAM",
            "PRINTER_STATUS_OUTPUT_BIN_FULL",
            "PRINTER_STATUS_NOT_AVAILABLE",
            "PRINTER_STATUS_NO_TONER",
            "PRINTER_STATUS_OFFLINE",
            "PRINTER_STATUS_DOOR_OPEN",
            "PRINTER_STATUS_TONER_LOW",
            "PRINTER_STATUS_NO_PAPER",
            "PRINTER_STATUS_LOW_PAPER",
            "PRINTER_STATUS_NO_COVER",
            "PRINTER_STATUS_PAPER_PROBLEM",
            "PRINTER_STATUS_PAPER_OUT",
            "PRINTER_STATUS_INITIALIZING",
            "PRINTER_STATUS_IO_ACTIVE",
            "PRINTER_STATUS_MANUAL_FEED",
            "PRINTER_STATUS_PAGE_PUNT",
            "PRINTER_STATUS_PAUSED",
            "PRINTER_STATUS_PENDING_DELETION",
            "PRINTER_STATUS_POWER_SAVE",
            "PRINTER_STATUS_PRINTING",
            "PRINTER_STATUS_PROCESSING",
            "PRINTER_STATUS_SERVER_UNKNOWN",
            "PRINTER_STATUS_BUSY",
            "PRINTER_STATUS_USER_INTERVENTION",
            "PRINTER_STATUS_WAITING",
            "PRINTER_STATUS_WARMING_UP",
            "PRINTER_STATUS_TICKET_OUT",
            "PRINTER_STATUS_SPOOLING",
            "PRINTER_STATUS_OUT_OF_MEMORY",
            "PRINTER_STATUS_OVER_TEMP",
            "PRINTER_STATUS_HLVOLT",
            "PRINTER_STATUS_CUT_ERROR",
            "PRINTER_STATUS_RAM_ERROR"
    );

    // Messages below match printerStateErrorMessage by index; an empty message means the state is not reported
    public static final List<String> printerStateMessage_rus = Arrays.asList(
            "Мало бумаги",
            "Нет бумаги",
            "Ошибка",
            "Замятие бумаги",
            "Забит бумагой",
            "Не доступен",
            "Нет краски",
            "Сбой в работе принтера",
            "Открыт",
            "Мало краски",
            "Нет бумаги",
            "Нет бумаги",
            "Открыта крышка",
            "Нет бумаги",
            "Нет бумаги",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "Аппаратная ошибка",
            "Аппаратная ошибка",
            "Аппаратная ошибка",
            "Аппаратная ошибка",
            "Аппаратная ошибка"
    );

    /**
     * English texts at the same indexes. Only the Russian list is checked for blankness, so an
     * entry here is sent whenever its Russian counterpart is non-blank.
     */
    public static final List<String> printerStateMessage_en = Arrays.asList(
            "Paper runs out",
            "Paper out",
            "Error",
            "Paper jam",
            "Jammed with paper",
            "Not available",
            "Toner out",
            "Failure of the printer",
            "The door is open",
            "Toner Low",
            "Paper out",
            "Paper runs out",
            "Cover open",
            "Paper runs out",
            "Paper out",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "Hardware error",
            "Hardware error",
            "Hardware error",
            "Hardware error",
            "Hardware error"
    );

    private final SSESenderService sseSenderService;

    public RegistrarPrinterStateService(SSESenderService sseSenderService) {
        this.sseSenderService = sseSenderService;
    }

    /**
     * Returns whether a known state has a non-blank Russian message. For example,
     * PRINTER_STATUS_PAPER_JAM sits at index 3 and yields true, while PRINTER_STATUS_PAUSED at
     * index 19 has an empty text and yields false.
     */
    public boolean hasErrorValueToSend(@NonNull String printerState) {
        int indexOfState = printerStateErrorMessage.indexOf(printerState);
        if (indexOfState >= 0)
            return !printerStateMessage_rus.get(indexOfState).isBlank();
        // A code missing from the list is not treated as silent: it fails with
        // UnsupportedOperationException, which also propagates out of sendPrinterState.
        throw new UnsupportedOperationException(String.format("Printer state unknown(%s)", printerState));
    }

    /**
     * Returns true only when a notification for departmentId was handed to the sender, and false
     * for a known state whose text is empty.
     */
    public boolean sendPrinterState(@NonNull String printerState, @NonNull Long deviceId, @NonNull Long departmentId) {

        boolean result = false;
        if (hasErrorValueToSend(printerState)) {
            sendPrinterStateMessage(departmentId, printerState);
            result = true;
        }
        return result;
    }

    private void sendPrinterStateMessage(@NonNull Long departmentId, @NonNull String printerState) {

        // Relies on the caller having checked the code first; for an unknown code indexOf returns
        // -1, and the get calls below would throw IndexOutOfBoundsException.
        int indexOfState = printerStateErrorMessage.indexOf(printerState);

        // The notification carries the department, the raw state code and both texts taken from
        // the same index.
        sseSenderService.send(new NotificationCommonDTO(
                departmentId,
                printerState,
                printerStateMessage_rus.get(indexOfState),
                printerStateMessage_en.get(indexOfState)
        ));

    }

}
