package com.quariren.wx.entity;

import java.util.List;

import lombok.Data;

/**
 * WeChat user profile as the userinfo API returns it.
 */
@Data
public class UserInfo {
    private String openid;
    private String nickname;
    private Integer sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private List<String> privilege;
    private String unionid;
}
