/*
 * Drives an operator's LED panel through HTTP GET queries built from per-console settings read
 * from DeviceSettingService. Each public call builds a fresh OperatorConsolePrintParams holding
 * the console URL, colors, fonts and text positions for the window number and the client number.
 * The drawing calls then probe the console with getinfo to decide whether queries are encrypted,
 * and send cls, one or two print commands and outscr in that order, stopping at the first command
 * not answered with Answer=OK. No mutable state is shared between calls beyond the injected
 * services.
 */
package q5.integration.operatorconsole.service;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import q5.integration.operatorconsole.util.HttpClientUtil;
import q5.integration.operatorconsole.util.OperatorConsoleUtil;
import q5.integration.operatorconsole.util.Q2RGBEncryption;
import q5.service.DeviceSettingService;

@Service
public class OperatorConsoleService {
    
    private static final Logger log = LoggerFactory.getLogger(OperatorConsoleService.class);
    
    private final DeviceSettingService deviceSettingService;
    
    /**
     * Gap in pixel columns between adjacent glyphs; it is both sent as the print interval and
     * added between characters when measuring text width.
     */
    private static final int SUB_LITER_INTERVAL = 1;    
    /**
     * Pixel width of the panel, used by calcLeftOffset to centre text horizontally.
     */
    private static final int PANEL_MATRIX_WIDTH = 64;    
    /**
     * Glyph width tables: calcLeftOffset checks them in ascending width order and the first table
     * containing a character decides its width; characters in none of them count as 10 columns.
     */
    private static final char[] LITERS_WIDTH3 = {'!', '.'};
    private static final char[] LITERS_WIDTH4 = {':'};
    private static final char[] LITERS_WIDTH5 = {'`', '(', ')', ',', ';', '[', ']', '\''};
    private static final char[] LITERS_WIDTH7 = {'1', 'I', 'f', 'i', 'l', 't'};
    private static final char[] LITERS_WIDTH8 = {'"', '^', 'j'};
    private static final char[] LITERS_WIDTH9 = {'$', '%', '+', '/', '>', 'T', '\\', 'c', 'Т', 'Ь', 'т', 'ь'};
    private static final char[] LITERS_WIDTH10 = {' ', '<', '=', '#', '&', '-', '0', '2', '3', '4', '5', '6', '7', '8', '9', '?','A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'N', 'O', 'P', 'Q', 'R', 'S', 'U', 'V', 'X', 'Z', '_', 'a', 'b', 'd', 'e', 'g', 'h', 'k', 'n', 'o', 'p', 'q', 'r', 's', 'u', 'v', 'x', 'y', 'z',
        'А', 'Б', 'В', 'Г', 'Е', 'З', 'И', 'Й', 'К', 'Л', 'Н', 'О', 'П', 'Р', 'С', 'У', 'Х', 'Ц', 'Ч', 'Э', 'Я', 'а', 'б', 'в', 'г', 'д', 'е', 'з', 'и', 'й', 'к', 'л', 'н', 'о', 'п', 'р', 'с', 'у', 'х', 'ц', 'ч', 'э', 'я', 'Ё', 'ё'};
    private static final char[] LITERS_WIDTH11 = {'*', '@', 'Y', 'Д', 'Ж', 'Ф', 'Ъ', 'ж', 'ф', 'ъ'};
    private static final char[] LITERS_WIDTH13 = {'M', 'm', 'М', 'Ю', 'м', 'ю'};
    private static final char[] LITERS_WIDTH14 = {'Ы', 'ы'};
    private static final char[] LITERS_WIDTH15 = {'W', 'w', 'Ш', 'Щ', 'ш', 'щ'};

    /**
     * Command names go into the command query parameter; the response strings are matched as
     * substrings of the console's reply.
     */
    private final String CMD_GET_INFO = "getinfo";
    private final String CMD_CLS = "cls";
    private final String CMD_PRINT = "print";
    private final String CMD_OUTSCR = "outscr";    
    private final String RES_ANSWER_OK = "Answer=OK";
    private final String RES_ENCRYPTION_ENABLED = "encryption=1";
    
    private final RestTemplate restTemplate;
    
    /**
     * Values for one print command, copied field by field into the query string by buildCommand.
     */
    private static class PrintParams {
        public String text;
        public String fgColor;
        public String bgColor;
        public int x;
        public int y;
        public int font;
        public int interval;
        public int speed;
        public int blink;
    }
    
    /**
     * Per-call request context for one console; encrypted stays false from construction until a
     * caller sets it from isEncrypted.
     */
    private static class OperatorConsolePrintParams {
        public final Long operatorConsoleId;
        public final PrintParams devicePrintParams;
        public final PrintParams clientPrintParams;
        public String operatorConsoleUrl;
        private boolean encrypted;
        
        public OperatorConsolePrintParams(Long operatorConsoleId, String clientName, final DeviceSettingService deviceSettingService) {
            final String CL_BLACK = "0";
            this.devicePrintParams = new PrintParams();
            this.clientPrintParams = new PrintParams();
            this.operatorConsoleId = operatorConsoleId;
            this.operatorConsoleUrl = String.format("http://%s:%d/", deviceSettingService.getDeviceIpAddress(operatorConsoleId), deviceSettingService.getDevicePort(operatorConsoleId));

            // Formats the window number with at least two digits, so 5 becomes 05; trim removes
            // the line separator added by %n.
            devicePrintParams.text = String.format("%02d%n", deviceSettingService.getWindowNumberOnTheOperatorsDisplay(operatorConsoleId)).trim();
            devicePrintParams.bgColor = CL_BLACK;
            devicePrintParams.interval = SUB_LITER_INTERVAL;
            devicePrintParams.font = 1;
            
            clientPrintParams.text = clientName;
            clientPrintParams.bgColor = CL_BLACK;
            clientPrintParams.interval = SUB_LITER_INTERVAL;
            clientPrintParams.font = 2;

            devicePrintParams.fgColor = formatColor(deviceSettingService.getColorOfTheOperatorWindowTitleTextOnTheOperatorPanelInRGBFormat(operatorConsoleId));
            devicePrintParams.speed  = 0;
            devicePrintParams.blink  = 0;
            clientPrintParams.fgColor = formatColor(deviceSettingService.getColorOfTheTicketNumberOnTheOperatorsDisplayInRGBFormat(operatorConsoleId));
            // The speed setting is unboxed here, so a null value from the settings service throws
            // NullPointerException inside the constructor.
            clientPrintParams.speed = deviceSettingService.getScrollingSpeedOfTheClientNumberOnTheOperatorsDisplay(operatorConsoleId).intValue();
            clientPrintParams.blink = deviceSettingService.getNumberOfFlashesOfTheTicketNumber(operatorConsoleId);
 
            // A style label outside the four cases leaves both texts at x=0, y=0; a null style
            // makes the switch throw NullPointerException.
            switch (deviceSettingService.getOperatorDisplayStyle(operatorConsoleId)) {
            case "Стиль 1":
                devicePrintParams.x = 1;
                devicePrintParams.y = 19;
                clientPrintParams.x = 17;
                clientPrintParams.y = 25;
                break;

            case "Стиль 2":
                devicePrintParams.x = 0;
                devicePrintParams.y = 9;
                clientPrintParams.x = 16;
                clientPrintParams.y = 25;
                break;

            case "Стиль 3":
                devicePrintParams.x = 0;
                devicePrintParams.y = 9;
                // Styles 3 and 4 centre text horizontally with calcLeftOffset instead of using
                // fixed columns.
                clientPrintParams.x = calcLeftOffset(clientName);
                clientPrintParams.y = 31;
                break;

            case "Стиль 4":
                devicePrintParams.x = calcLeftOffset(String.format("%02d%n", deviceSettingService.getWindowNumberOnTheOperatorsDisplay(operatorConsoleId)).trim());
                devicePrintParams.y = 9;
                clientPrintParams.x = calcLeftOffset(clientName);
                clientPrintParams.y = 31;
                break;
			default:
				break;
            }
        }

        /**
         * Zero-pads to two hex digits per byte, so value 32256 with minBytes 2 uses format %04X
         * and gives 7E00; longer values are not truncated, and a negative int prints as eight hex
         * digits.
         */
        public static String integerToHexString(int value, int minBytes) {
            if (minBytes <= 0) {
                throw new IllegalArgumentException("Minimum number of bytes must be greater than 0.");
            }
            String f = String.format("%%0%dX", minBytes * 2);
            return String.format(f, value);
        }

        // Left offset that centres the text on the panel matrix
        private int calcLeftOffset(String text) {
            // Sums glyph widths plus one interval between each pair. For "05": 10 + 1 + 10 = 21
            // columns, giving (64 - 21) / 2 = 21. Text wider than 64 columns yields a negative
            // offset.
            int textWidth = 0;

            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (ArrayUtils.contains(LITERS_WIDTH3, c)) {
                    textWidth += 3;
                } else if (ArrayUtils.contains(LITERS_WIDTH4, c)) {
                    textWidth += 4;
                } else if (ArrayUtils.contains(LITERS_WIDTH5, c)) {
                    textWidth += 5;
                } else if (ArrayUtils.contains(LITERS_WIDTH7, c)) {
                    textWidth += 7;
                } else if (ArrayUtils.contains(LITERS_WIDTH8, c)) {
                    textWidth += 8;
                } else if (ArrayUtils.contains(LITERS_WIDTH9, c)) {
                    textWidth += 9;
                } else if (ArrayUtils.contains(LITERS_WIDTH10, c)) {
                    textWidth += 10;
                } else if (ArrayUtils.contains(LITERS_WIDTH11, c)) {
                    textWidth += 11;
                } else if (ArrayUtils.contains(LITERS_WIDTH13, c)) {
                    textWidth += 13;
                } else if (ArrayUtils.contains(LITERS_WIDTH14, c)) {
                    textWidth += 14;
                } else if (ArrayUtils.contains(LITERS_WIDTH15, c)) {
                    textWidth += 15;
                } else {
                    textWidth += 10;
                }

                // No interval is added after the last character.
                if (i < text.length() - 1) {
                    textWidth += SUB_LITER_INTERVAL;
                }
            }

            return (PANEL_MATRIX_WIDTH - textWidth) / 2;
        }

        // Converts a 24-bit RGB hex color to 5 bits per channel
        private String formatColor(String color) {
            // replace removes every '#' in the string, not only the leading one.
            if (color.startsWith("#")) {
                color = color.replace("#", "");
            }

            // Parses the remaining hex digits; a non-hex value throws NumberFormatException, which
            // propagates out of the constructor.
            int c = Integer.valueOf(color, 16);

            short b = (short)(c & 255);
            c >>>= 8;
            
            short g = (short)(c & 255);
            c >>>= 8;
            
            short r = (short)(c & 255);
            // Keeps the top 5 bits of each channel and packs them as r, g, b. For #FF8000: r=31,
            // g=16, b=0, w=(31*32+16)*32=32256, returned as $7E00.
            r >>>= 3;
            g >>>= 3;
            b >>>= 3;
            
            int w = r;
            w <<= 5;
            w += g;
            w <<= 5;
            w += b;

            return "$" + OperatorConsolePrintParams.integerToHexString(w, 2);
        }
    }
	
	/**
	 * Appends parameter values as they are, without URL escaping, then passes the whole query
	 * string starting at ?command= to either the encryption or the Windows-1251 encoding. With
	 * null printParams only the command is sent.
	 */
	private String buildCommand(String command, OperatorConsolePrintParams operatorConsolePrintParams, PrintParams printParams) {
	    StringBuilder commandStr = new StringBuilder();
	    
        commandStr.append("?command=").append(command);
        if(printParams != null) {
            commandStr
                .append("&text=").append(printParams.text)
                .append("&fcolor=").append(printParams.fgColor)
                .append("&bcolor=").append(printParams.bgColor)
                .append("&x=").append(printParams.x)
                .append("&y=").append(printParams.y)
                .append("&font=").append(printParams.font)
                .append("&interval=").append(printParams.interval)
                .append("&speed=").append(printParams.speed)
                .append("&blink=").append(printParams.blink);
        }
        if(operatorConsolePrintParams.encrypted) {
            return Q2RGBEncryption.q2RGBEncrypt(commandStr.toString());
        } else {
            return OperatorConsoleUtil.encodeInCustomWindows1251(commandStr.toString());
        }
    }
	
    /**
     * Draws only the window number: the client text is empty, and the sequence stops at the first
     * command whose reply lacks Answer=OK.
     */
    public void clearOperatorConsole(Long operatorConsoleId) {
        // Built before the try block, so a failure while reading settings or parsing a color
        // reaches the caller instead of being logged.
        final OperatorConsolePrintParams operatorConsolePrintParams = new OperatorConsolePrintParams(operatorConsoleId, "", deviceSettingService);
        try {            
          // The getinfo probe runs before every command sequence; if the console is unreachable,
          // the exception is caught and logged below.
          operatorConsolePrintParams.encrypted = isEncrypted(operatorConsoleId);
          if(sendCommand(CMD_CLS, operatorConsolePrintParams)
            && sendCommand(CMD_PRINT, operatorConsolePrintParams, operatorConsolePrintParams.devicePrintParams)) {
            sendCommand(CMD_OUTSCR, operatorConsolePrintParams);
        }
        } catch (Exception e) {
            log.error("Табло оператора не доступно.");
        }
    }
	
    /**
     * The parameter object is new here, so its encrypted flag is still false: the query is built
     * with the Windows-1251 encoding and sent through HttpClientUtil.
     */
    public String getInfo(Long operatorConsoleId) {
        final OperatorConsolePrintParams operatorConsoleGetInfoParams = new OperatorConsolePrintParams(operatorConsoleId, "", deviceSettingService);
        String request = operatorConsoleGetInfoParams.operatorConsoleUrl + buildCommand(CMD_GET_INFO, operatorConsoleGetInfoParams, null);
        if(operatorConsoleGetInfoParams.encrypted) {
            return restTemplate.getForObject(request, String.class);
        }
        return HttpClientUtil.sendGet(request);
    }
    
    private boolean isEncrypted(Long operatorConsoleId) {
        // A null reply from getInfo throws NullPointerException here, which the callers' catch
        // blocks absorb.
        return getInfo(operatorConsoleId).contains(RES_ENCRYPTION_ENABLED);
    }

    /**
     * Returns false only when an exception is thrown; a command answered without Answer=OK still
     * ends with true, with outscr skipped.
     */
    public boolean printClientNumber(Long operatorConsoleId, String clientName) {
        final OperatorConsolePrintParams operatorConsolePrintParams = new OperatorConsolePrintParams(operatorConsoleId, clientName, deviceSettingService);
        try {
        operatorConsolePrintParams.encrypted = isEncrypted(operatorConsoleId);
            // Short-circuit order matters: the screen is cleared, the window number and the client
            // number are printed, and outscr is sent only after all three succeed.
            if(sendCommand(CMD_CLS, operatorConsolePrintParams)
                && sendCommand(CMD_PRINT, operatorConsolePrintParams, operatorConsolePrintParams.devicePrintParams)
                && sendCommand(CMD_PRINT, operatorConsolePrintParams, operatorConsolePrintParams.clientPrintParams)) {
                sendCommand(CMD_OUTSCR, operatorConsolePrintParams);
            }
        } catch (Exception e) {
            log.error("Табло оператора не доступно.");
            return false;
        }
        return true;
    }
    
    /**
     * Sends through RestTemplate when encrypted and through HttpClientUtil otherwise; a null
     * response counts as failure.
     */
    private boolean sendCommand(String command, OperatorConsolePrintParams operatorConsolePrintParams, PrintParams printParams) {
        String url = operatorConsolePrintParams.operatorConsoleUrl + buildCommand(command, operatorConsolePrintParams, printParams);
        String response;
        if (operatorConsolePrintParams.encrypted) {
            response = restTemplate.getForObject(url, String.class);
        } else {
            response = HttpClientUtil.sendGet(url);
        }
        if(response != null) {
            return response.contains(RES_ANSWER_OK);
        }
        return false;
    }
    
    /**
     * Convenience form for commands that carry no print parameters, such as cls and outscr.
     */
    private boolean sendCommand(String command, OperatorConsolePrintParams operatorConsolePrintParams) {
    	return sendCommand(command, operatorConsolePrintParams, null);
    }
    
    /**
     * Both dependencies are supplied through the constructor when Spring creates this service.
     */
    public OperatorConsoleService(final DeviceSettingService deviceSettingService, final RestTemplate restTemplate) {
        this.deviceSettingService = deviceSettingService;
        this.restTemplate = restTemplate;
    }
}
