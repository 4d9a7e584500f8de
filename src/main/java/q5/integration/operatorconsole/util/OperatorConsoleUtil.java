package q5.integration.operatorconsole.util;

/**
 * The plain encoding of an operator panel's command, for panels that do not encrypt: each
 * character becomes its Windows-1251 code (the table of Q2RGBEncryption), and what may not stand
 * in a URL as it is goes percent-encoded.
 */
public class OperatorConsoleUtil {

    public static String encodeInCustomWindows1251(String command) {
        StringBuilder encoded = new StringBuilder();
        for (char c : command.toCharArray()) {
            char code = Q2RGBEncryption.cyr2Code(c);
            if (code <= ' ' || code >= 0x7F) {
                encoded.append('%').append(String.format("%02X", code & 0xFF));
            } else {
                encoded.append(code);
            }
        }
        return encoded.toString();
    }
}
