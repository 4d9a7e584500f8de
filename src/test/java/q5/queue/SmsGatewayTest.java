/*
 * Checks how SmsTrafficService talks to its gateway by starting a local JDK HttpServer with one
 * context for the main URL and one for the alternative URL, then pointing a hand-built service at
 * both through reflection. Each context records the decoded query of every request in arrival
 * order and answers with a fixed XML reply. A test chooses what each URL returns, calls send, then
 * reads back the requests. gatewayAnswering must run before send, and stopGateway closes the
 * server after every test; the retry test also stops the server midway and starts a second one
 * with new replies.
 */
package q5.queue;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import q5.QmsTestBase;
import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;
import q5.integration.sms.smstraffic.exception.FatalSmsException;
import q5.integration.sms.smstraffic.service.SmsTrafficService;
import q5.service.CentralSettingService;

/**
 * SmsTrafficService's requests, with this test playing the gateway at both of its URLs.
 */
class SmsGatewayTest extends QmsTestBase {
    @Autowired
    private CentralSettingService centralSettingService;

    private HttpServer gateway;
    /**
     * Shared by both contexts, in arrival order. Each entry is the path, a question mark and the
     * URL-decoded query; JUnit creates a new test instance per method, so each test starts with an
     * empty list.
     */
    private final List<String> requests = new ArrayList<>();

    private SmsTrafficService gatewayAnswering(String first, String alternative) throws Exception {
        // Port 0 lets the system choose a free port; the real port is read back once the server
        // has started.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[] {"/multi.php", "/alternative/multi.php"}) {
            // Each handler captures its own reply: the alternative path gets the second argument
            // and the main path the first.
            String reply = path.startsWith("/alternative") ? alternative : first;
            gateway.createContext(path, exchange -> {
                // Decoding keeps the recorded text readable, so Cyrillic letters and spaces appear
                // as they were sent and the assertions can compare plain strings.
                requests.add(path + "?" + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8));
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                // The status is always 200 with the exact byte length, so the gateway's verdict
                // travels only in the XML body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        gateway.start();
        String base = "http://127.0.0.1:" + gateway.getAddress().getPort();
        // The service is built by hand from the context's settings bean, so setting its URL fields
        // changes only this instance.
        SmsTrafficService service = new SmsTrafficService(centralSettingService);
        ReflectionTestUtils.setField(service, "url", base + "/multi.php");
        ReflectionTestUtils.setField(service, "alternativeUrl", base + "/alternative/multi.php");
        return service;
    }

    @AfterEach
    void stopGateway() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        gateway.stop(0);
    }

    private static String reply(String result, int code) {
        // A gateway reply carrying the given result word and numeric code; the description is
        // always "queued".
        return "<reply><result>" + result + "</result><code>" + code + "</code><description>queued</description></reply>";
    }

    @Test
    void messageGoesToTheGatewayWithTheSettingsCredentials() throws Exception {
        SmsTrafficService service = gatewayAnswering(reply("OK", 0), reply("OK", 0));
        service.send(Map.of("79161234567", new MessageAndDateDTO("Код: 123456", LocalDateTime.of(2027, 1, 2, 9, 30))));
        // Exactly one request, sent only to the main URL: login, password and originator q5 come
        // from the settings, followed by rus=5, the phone, the message and the start date written
        // as yyyy-MM-dd HH:mm:ss.
        assertThat(requests).containsExactly("/multi.php?login=q5&password=q5&originator=q5&rus=5&phones=79161234567"
                + "&message=Код: 123456&start_date=2027-01-02 09:30:00");
    }

    @Test
    void transientFailureIsRetriedOnTheAlternativeGatewayAndAnErrorIsFatal() throws Exception {
        // The main URL answers ERROR with code 1000 and the alternative answers OK.
        SmsTrafficService service = gatewayAnswering(reply("ERROR", 1000), reply("OK", 0));
        service.send(Map.of("79161234567", new MessageAndDateDTO("Код: 1", null)));
        // Two requests: the main URL first, then the same message sent again to the alternative
        // URL.
        assertThat(requests).hasSize(2);
        assertThat(requests.get(1)).startsWith("/alternative/multi.php?");
        stopGateway();

        // ERROR with code 2 on the main URL makes send throw FatalSmsException, even though the
        // alternative would answer OK.
        SmsTrafficService failing = gatewayAnswering(reply("ERROR", 2), reply("OK", 0));
        assertThatThrownBy(() -> failing.send(Map.of("79161234567", new MessageAndDateDTO("Код: 1", null))))
                .isInstanceOf(FatalSmsException.class);
    }
}
