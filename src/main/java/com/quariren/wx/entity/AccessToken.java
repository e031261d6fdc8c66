package com.quariren.wx.entity;

import lombok.Data;

/**
 * Body of the WeChat cgi-bin/token answer: {"access_token":"...","expires_in":7200}.
 */
@Data
public class AccessToken {
    private String access_token;
    /** Lifetime in seconds. */
    private long expires_in;
}
