/*
 * Sends one JSON POST per call with a new default HTTP client and wraps the outcome in a
 * HandlerStream. Success carries the response body; errors carry a message and no data. Client and
 * response are closed by try-with-resources on every path. No exception leaves the method: a
 * non-2xx status or a failure is logged at warn and returned as an error.
 */
package com.quariren.thirdapiv2.util;

import com.quariren.model.thirdapi.HandlerStream;

import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * POSTs a JSON body to a supplier. Success carries the answer's body; a failed connection or a
 * non-2xx status is an error.
 */
public class ThirdHttpClient {

    private static final Logger log = LoggerFactory.getLogger(ThirdHttpClient.class);

    public static HandlerStream<String> post(String json, String url) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check so the warning can include it; an answer
            // with no entity gives a null body.
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (status < 200 || status >= 300) {
                log.warn("supplier {} answered HTTP {}: {}", url, status, body);
                return HandlerStream.build(HandlerStream.ErrorCode, "HTTP " + status, null);
            }
            return HandlerStream.build(HandlerStream.SuccessCode, null, body);
        } catch (Exception e) {
            log.warn("supplier {} unreachable: {}", url, e.toString());
            // Covers connection failures and body read errors alike; getMessage() can be null, so
            // the error may carry no message.
            return HandlerStream.build(HandlerStream.ErrorCode, e.getMessage(), null);
        }
    }
}
