/*
 * Holds one stored access token with its id and expiry instant; each setter returns this, so a
 * token can be built in a single chained expression.
 */
package com.quariren.wx.entity;

import java.time.Instant;

public class WxToken {
	private Long id;
	private String token;
	private Instant expireTime;

	public Long getId() {
		return id;
	}

	public WxToken setId(Long id) {
		this.id = id;
		return this;
	}

	public String getToken() {
		return token;
	}

	public WxToken setToken(String token) {
		this.token = token;
		return this;
	}

	public Instant getExpireTime() {
		return expireTime;
	}

	public WxToken setExpireTime(Instant expireTime) {
		this.expireTime = expireTime;
		return this;
	}

	@Override
	public String toString() {
		return "WxToken{" +
				"id=" + id +
				", token='" + token + '\'' +
				", expireTime=" + expireTime +
				'}';
	}
}
