/*
 * Posts a URL-encoded form to a URL and returns the response body as a string. Fields come from
 * HttpRequestParams.getParams and are encoded as UTF-8. Each call creates its own HTTP client,
 * which try-with-resources closes on return or exception. A 2xx status yields the body, while any
 * other status throws ClientProtocolException, an IOException subclass, out of send.
 */
package com.quariren.model.thirdapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientHttpForm {
	
	private static final Logger log = LoggerFactory.getLogger(HttpClientHttpForm.class);

	public static String send( HttpRequestParams request) throws IOException {
		// Replaced by execute's result; that result is null when a 2xx response has no entity.
		String resp = "";
		try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			Map<String, String> params = request.getParams();

			// Logs every parameter name and value as JSON before sending.
			JSONObject jsonObject = JSONObject.fromObject(params);
			log.info("params--={}", jsonObject.toString());

			for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, String> entry = iterator.next();
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			// The form is percent-encoded using UTF-8.
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(form, "UTF-8");

			// Replaces the entity's content type so the header explicitly declares charset=utf-8.
			Header contentType = new BasicHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			urlEncodedFormEntity.setContentType(contentType);

			HttpPost httpPost = new HttpPost(request.getUrl());
			httpPost.setEntity(urlEncodedFormEntity);

	        log.info("Executing request " + httpPost.getRequestLine());
	        // Create a custom response handler
	        ResponseHandler<String> responseHandler = response -> {
                int status = response.getStatusLine().getStatusCode();
                // For example, a 204 response with no entity returns null, and a 302 throws
                // "Unexpected response status: 302".
                if (status >= 200 && status < 300) {
                    HttpEntity responseEntity = response.getEntity();
                    return responseEntity != null ? EntityUtils.toString(responseEntity) : null;
                } else {
                    throw new ClientProtocolException("Unexpected response status: " + status);
                }
            };
	        // Executing with a response handler lets HttpClient consume the entity and release the
	        // connection after the handler runs.
	        resp = httpclient.execute(httpPost, responseHandler);
	        log.info("--resp---" + resp);
	        
		}

		return resp;

	}
	
}
