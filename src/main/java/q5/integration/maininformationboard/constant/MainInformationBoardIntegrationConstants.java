/*
 * String paths shared by the board's messaging code; the sender uses the subscribed address as the
 * destination after the device id.
 */
package q5.integration.maininformationboard.constant;

public class MainInformationBoardIntegrationConstants {
    public static final String ENDPOINT = "/q5";
    public static final String DESTINATION_PREFIX = "/user";
    public static final String DESTINATION_PREFIX_WITH_BACK_SLASH = "/user/";
    public static final String URL_CLIENT_SUBSCRIBED_TO = "/main-information-board";
}
