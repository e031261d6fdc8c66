package com.quariren.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class HttpUtils {

    private static final String[] IP_HEADERS = {"X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP",
            "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR", "X-Real-IP"};

    /**
     * 获取请求IP: the first address a proxy header names, else the connection's remote address.
     */
    public static String getClientIpAddr(HttpServletRequest request) {
        for (String header : IP_HEADERS) {
            String ip = request.getHeader(header);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip.trim())) {
                // X-Forwarded-For lists client, proxy1, proxy2...; the first is the client
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
