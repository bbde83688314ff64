package cn.lanvotor.elcube.co.http;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Status and body of an HTTP answer.
 */
@Data
@AllArgsConstructor
public class NkHttpResponse {

    private int statusCode;
    private String body;
}
