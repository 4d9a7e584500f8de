package q5.integration.operatorconsole.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.Duration;

import lombok.extern.slf4j.Slf4j;

/**
 * Plain HTTP GET to an operator panel.
 */
@Slf4j
public class HttpClientUtil {
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    /**
     * @return the body of the answer, read as Windows-1251, or null when the panel does not answer
     */
    public static String sendGet(String url) {
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
            HttpResponse<byte[]> response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
            return new String(response.body(), Charset.forName("windows-1251"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.error("GET {} failed: {}", url, e.toString());
        }
        return null;
    }
}
