/*
 * Gives expression beans one shared HTTP client with a 10-second connect timeout, a GET helper
 * that returns status and body, and a builder of cache keys for requests.
 */
package cn.lanvotor.elcube.co.spel;

import cn.lanvotor.elcube.co.http.NkHttpResponse;
import cn.lanvotor.elcube.exception.NkHttpException;
import com.alibaba.fastjson.JSON;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

/**
 * Base of the expression beans that read an outside HTTP service.
 */
public abstract class NkAbstractHttpSpELInjection implements NkSpELInjection {

    /**
     * One client per bean, reused across requests; the timeout covers connecting only, not waiting
     * for the response.
     */
    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    protected NkHttpResponse doGet(String url, Map<String, String> headers) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).GET();
        // Null headers are allowed and send none.
        if (headers != null) {
            headers.forEach(request::header);
        }
        try {
            HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
            // Every status is returned, error codes included; callers check the code themselves.
            return new NkHttpResponse(response.statusCode(), response.body());
        } catch (IOException e) {
            throw new NkHttpException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears, so code
            // higher up can still see it.
            Thread.currentThread().interrupt();
            throw new NkHttpException(e.getMessage(), e);
        }
    }

    /**
     * A cache key for a request: the bean's class and the MD5 of its url, headers and params.
     */
    protected String hashCode(String url, Map<String, String> headers, Map<String, String> params) {
        // MapSortField orders the params' keys, so the same params in another order give the same
        // key; e.g. a bean WeatherSpEL gives "WeatherSpEL:" followed by 32 hex digits.
        return getClass().getSimpleName() + ":" + DigestUtils.md5Hex(url + JSON.toJSONString(headers) + JSON.toJSONString(params, com.alibaba.fastjson.serializer.SerializerFeature.MapSortField));
    }

    public boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }
}
