/*
 * Talks to the WeChat HTTP APIs for three jobs: the OAuth login that turns a page code into
 * openid, nickname and avatar, the JS-SDK config a page needs, and replies to messages pushed to
 * the official account. Requests go through the injected RestTemplate, and JSON is read with
 * json-lib or Jackson. getWxConfig relies on getAccessToken and then on getSignature.
 * getAccessToken reuses the row wxTokenMapper returns and calls the token API and inserts a new
 * row only when none comes back. getSignature hashes the ticket, nonce, timestamp and URL.
 * processRequest turns the parsed XML of one pushed message into reply XML.
 */
package com.quariren.wx.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quariren.integration.data.BaseException;
import com.quariren.mapper.WxTokenMapper;
import com.quariren.wx.entity.AccessToken;
import com.quariren.wx.entity.ArticleItem;
import com.quariren.wx.entity.UserInfo;
import com.quariren.wx.entity.WeChatContant;
import com.quariren.wx.entity.WxToken;
import com.quariren.wx.util.WeChatUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class WeChatService {

    /**
     * The app secret is sent in query strings, together with wxAppId, to both the account token
     * endpoint and the OAuth token endpoint.
     */
    @Value("${wx.app.secret}")
    String wxSecret;

    /**
     * This base address is joined in front of every redirect path in getRedirectUrl before the
     * result is encoded into redirect_uri.
     */
    @Value("${wx.app.domain}")
    String domain;

    @Value("${wx.app.id}")
    private String wxAppId;

    @Autowired
    CacheManager cacheManager;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private WxTokenMapper wxTokenMapper;

    private static final Logger log = LoggerFactory.getLogger(WeChatService.class);

    /**
     * domain and redirect are joined and encoded as one redirect_uri value, so "/#/home" travels
     * as a single escaped parameter; the #wechat_redirect fragment has to stay last.
     */
    public String getRedirectUrl(String redirect) {
        // For the redirect "/#/home", the encoded tail is "%2F%23%2Fhome". The '#' becomes %23, so
        // the page fragment stays inside redirect_uri instead of being read as the outer URL's
        // fragment.
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + wxAppId + "&redirect_uri=" + encodeQueryValue(domain + redirect) + "&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect";
    }

    private static String encodeQueryValue(String value) {
        try {
            // UTF-8 support is guaranteed on every Java platform, so this checked exception is not
            // expected; it is rethrown unchecked rather than declared by callers.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getWechatUserInfoByOpenIdAndtoken(String openid, String token) {
        // token here is the per-user OAuth access token obtained in getWechatInfoByCode, not the
        // account token from getAccessToken.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid + "&lang=zh_CN";
        // Replaces whatever converter sits at index 1 of the shared template's list with a UTF-8
        // string converter, so the String body is decoded as UTF-8. This needs at least two
        // converters in the list, and the change stays in effect for every later call on this
        // template.
        restTemplate.getMessageConverters().set(1, new StringHttpMessageConverter(StandardCharsets.UTF_8));
        String jsonStr = restTemplate.getForObject(url, String.class);
        log.info(jsonStr);
        return jsonStr;
    }

    public Map getWechatInfoByCode(String code) {
        // This is the first step of the login: the code from the OAuth redirect is exchanged for
        // an openid and a per-user access token, which then fetch the profile.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + wxAppId + "&secret=" + wxSecret + "&code=" + code + "&grant_type=authorization_code";
        String jsonStr = restTemplate.getForObject(url, String.class);
        log.info("oauth2 access_token response received--------");
        // json-lib's getString fails when the key is absent, so an error body without openid or
        // access_token ends in an exception rather than a null value.
        String openid = JSONObject.fromObject(jsonStr).getString("openid");
        String accessToken = JSONObject.fromObject(jsonStr).getString("access_token");
        String wechatInfo = this.getWechatUserInfoByOpenIdAndtoken(openid, accessToken);
        String nickname = JSONObject.fromObject(wechatInfo).getString("nickname");
        String headimgurl = JSONObject.fromObject(wechatInfo).getString("headimgurl");
        // Only these three fields go back to the page; the raw token response and the rest of the
        // profile are dropped.
        Map map = new HashMap<>();
        map.put("openid", openid);
        map.put("nickname", nickname);
        map.put("headimgurl", headimgurl);
        return map;
    }

    /**
     * 获取微信sdk参数
     */
    public Map<String, String> getWxConfig(HttpServletRequest request, String currentUrl) {
        // The returned keys appId, timeStamp, nonceStr and signature are camelCase for the page,
        // while getSignature re-keys the nonce and timestamp in lowercase before hashing.
        Map<String, String> configMap = new HashMap<>();
        //1-获取token
        String access_token = this.getAccessToken();
        String jsapi_ticket = "";
        //2-获取时间戳
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        //3-获取随机字符串
        String nonceStr = UUID.randomUUID().toString();
        //4-获取微信ticket
        String url = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=" + access_token + "&type=jsapi";

        String jsonStr = restTemplate.getForObject(url, String.class);
        JSONObject jb = JSONObject.fromObject(jsonStr);
        // errcode is compared as text, so only a zero code counts as success. Any other code
        // throws with the raw response body as its message, and no config is returned.
        if ("0".equals(jb.getString("errcode"))) {
            jsapi_ticket = jb.getString("ticket");
            //5-组合参数
            configMap.put("appId", wxAppId);
            // The timestamp is in seconds, not milliseconds: 12345678 ms becomes "12345". This
            // value is both returned and signed.
            configMap.put("timeStamp", timestamp);
            // The random UUID nonce is hashed into the signature as well, so the page has to use
            // exactly the returned values for the signature to match.
            configMap.put("nonceStr", nonceStr);
            //6-进行sha1签名
            configMap.put("signature", this.getSignature(configMap, jsapi_ticket, request, currentUrl));
        } else {
            throw new BaseException(jsonStr);
        }
        //7-返回参数提供页面使用
        return configMap;
    }

    /**
     * 按参数名排序拼接后进行sha1签名，未传url时取当前请求地址
     */
    public String getSignature(Map<String, String> configMap, String ticket, HttpServletRequest request, String currentFullUrl) {
        // The signed string uses lowercase keys in ascending order, so it is always
        // "jsapi_ticket=T&noncestr=N&timestamp=S&url=U" before hashing.
        Map<String, String> ticketMap = new HashMap<String, String>();
        // An empty URL falls back to the current request's URL plus its query string; for example,
        // path /p with query a=1 gives .../p?a=1, and no query adds no '?'.
        if (StringUtils.isEmpty(currentFullUrl)) {
            currentFullUrl = request.getRequestURL().toString();
            String queryString = request.getQueryString();
            if (!StringUtils.isEmpty(queryString)) {
                currentFullUrl = currentFullUrl + "?" + queryString;
            }
        }
        // configMap must already hold nonceStr and timeStamp; getWxConfig puts both in before
        // calling, and a missing key would be signed as "null".
        ticketMap.put("noncestr", configMap.get("nonceStr"));
        ticketMap.put("timestamp", configMap.get("timeStamp"));
        ticketMap.put("jsapi_ticket", ticket);
        ticketMap.put("url", currentFullUrl);
        Collection<String> keyset = ticketMap.keySet();
        List<String> list = new ArrayList<>(keyset);
        Collections.sort(list);
        String stringA = "";
        for (String key : list) {
            stringA = stringA + key + "=" + ticketMap.get(key) + "&";
        }

        // Drops the trailing '&' left by the loop; with four keys, stringA always ends in one, so
        // the string is never empty here.
        String stringB = stringA.substring(0, stringA.length() - 1);
        return WeChatUtil.sha1(stringB.getBytes());
    }


    /**
     * 获取最新的token
     */
    public String getAccessToken() {
        String atoken = "";
        // Whatever row queryWxToken returns is used as is, because no expiry is checked here;
        // whether a stale token can come back depends on that query.
        WxToken wxToken = wxTokenMapper.queryWxToken();
        if (wxToken == null) {
            String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + wxAppId + "&secret=" + wxSecret;
            String accessTokenStr = restTemplate.getForObject(url, String.class);
            // A body that lacks the text access_token is treated as an error and thrown whole as
            // the exception message.
            if (!accessTokenStr.contains("access_token")) {
                throw new BaseException(accessTokenStr);
            }
            AccessToken accessToken = null;
            try {
                accessToken = new ObjectMapper().readValue(accessTokenStr, AccessToken.class);
            } catch (IOException e) {
                throw new BaseException(e);
            }
            atoken = accessToken.getAccess_token();
            if (atoken == null || "".equals(atoken)) {
                throw new BaseException("get token error");
            }
            // The expiry is stored 600 seconds early: with expires_in 7200, the row says now plus
            // 6600 seconds, which leaves a margin before the platform's own expiry.
            wxTokenMapper.insertWxToken(new WxToken().setToken(accessToken.getAccess_token()).setExpireTime(Instant.now().plusSeconds(accessToken.getExpires_in() - 600)));
        } else {
            atoken = wxToken.getToken();
        }
        return atoken;
    }


    /**
     * 通过token获取用户信息
     */
    public UserInfo getUserInfo(String access_token, String openid) {
        // The response JSON is mapped straight onto UserInfo by the template's message converters,
        // with no error check on the body.
        String requestUrl = "https://api.weixin.qq.com/cgi-bin/userinfo?access_token=" + access_token + "&openid=" + openid + "&lang=zh_CN";
        return restTemplate.getForObject(requestUrl, UserInfo.class);

    }

    /**
     * 处理微信发来的请求
     *
     * @return xml
     */
    public String processRequest(HttpServletRequest request) {
        String respXml = null;
        try {
            // xml请求解析  
            Map<String, String> requestMap = WeChatUtil.parseXml(request);
            String openId = requestMap.get("FromUserName");  // 发送方帐号（一个OpenID）  
            // WeChatUtil.parseXml has turned the pushed XML into a map keyed by element name, and
            // MsgType here selects which branch builds the reply.
            String msgType = requestMap.get("MsgType");  // 消息类型  
            String mes = null;
            if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_TEXT)) { // 文本消息  
                mes = requestMap.get("Content").toString();
                // Any text longer than one character gets the numbered help menu, so only
                // single-character input reaches the branches below. For example, "1" returns the
                // fee answer, while "12" returns the menu.
                if (mes != null && mes.length() > 1) {
                    StringBuffer replyMsg = new StringBuffer();
                    replyMsg.append("欢迎来星点，请回复数字得到解答");
                    replyMsg.append("\r\n 1.什么是提现手续费？");
                    replyMsg.append("\r\n 2.交易成功后，什么时候到账？");
                    replyMsg.append("\r\n 3.晚上交易不到账，怎么办？");
                    replyMsg.append("\r\n 4.银行卡扣款了，但是没有显示交易成功，怎么办？");
                    replyMsg.append("\r\n 5.无卡交易审核被拒怎么办？");
                    replyMsg.append("\r\n 6.周末交易不到账怎么办？");
                    replyMsg.append("\r\n 7.平台上显示已经结算到账，但没有到账？");
                    replyMsg.append("\r\n 0.呼叫人工客服！");
                    respXml = WeChatUtil.sendTextMsg(requestMap, replyMsg.toString());
                } else if ("1".equals(mes)) {
                    String respContent = "商户交易金额，会扣除交易手续费。给商户结算时，会根据代付成本，扣除固定金额的提现手续费，一般为2元。";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("2".equals(mes)) {
                    String respContent = "9点到21点交易，交易资金会即时到账";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);

                } else if ("3".equals(mes)) {
                    String respContent = "晚上21点之后交易，需要下个工作日下午到账，请耐心等待。所以尽量避免21点之后交易";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("4".equals(mes)) {
                    String respContent = "请等待第二天对账结果，如果仍然失败，请联系客服反馈";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("5".equals(mes)) {
                    String respContent = "在app账单里面点击无卡交易订单进去，把交易人身份证和交易卡拍照提交即可";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("6".equals(mes)) {
                    String respContent = "因资金紧张，周末可能出现交易不到账的情况，请耐心等待，下个周一下午6点左右即可出款";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("7".equals(mes)) {
                    String respContent = "请查看结算银行卡流水，如确实没到账，请致电客服";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if ("0".equals(mes)) {
                    //接入第三方客服
                    respXml = WeChatUtil.transmitService(requestMap, mes);
                }
            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_IMAGE)) {
                String respContent = "您发送的是图片消息！";
                respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_VOICE)) {
                String respContent = "您发送的是语音消息！";
                respXml = WeChatUtil.sendTextMsg(requestMap, respContent);

            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_VIDEO)) {
                String respContent = "您发送的是视频消息！";
                respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_LOCATION)) {
                String respContent = "您发送的是地理位置消息！";
                respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_LINK)) {
                String respContent = "您发送的是链接消息！";
                respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
            } else if (msgType.equals(WeChatContant.REQ_MESSAGE_TYPE_EVENT)) {
                // 事件类型  
                String eventType = requestMap.get("Event");
                // Only subscribe gets a text reply; the other event types leave respXml null, so
                // they also receive the article message below.
                if (eventType.equals(WeChatContant.EVENT_TYPE_SUBSCRIBE)) {
                    String respContent = "谢谢您的关注！";
                    respXml = WeChatUtil.sendTextMsg(requestMap, respContent);
                } else if (eventType.equals(WeChatContant.EVENT_TYPE_UNSUBSCRIBE)) {
                    // 取消订阅后用户不会再收到公众账号发送的消息，因此不需要回复  
                } else if (eventType.equals(WeChatContant.EVENT_TYPE_SCAN)) {
                    // 用户已关注时的扫描带参数二维码，暂不做处理  
                } else if (eventType.equals(WeChatContant.EVENT_TYPE_LOCATION)) {
                    // 上报地理位置，暂不做处理  
                } else if (eventType.equals(WeChatContant.EVENT_TYPE_CLICK)) {
                    // 菜单点击，暂不做处理  
                }
            }
            mes = mes == null ? "［星点］欢迎您的来访，我们为您提供办卡，玩卡赚钱的方法！开始注册吧！" : mes;
            // This fallback covers every case that produced no reply: a news message with three
            // fixed articles, each with a title, description, picture and link.
            if (respXml == null) {

                // 封装图文消息    
                List<ArticleItem> items = new ArrayList<ArticleItem>();
                ArticleItem item = new ArticleItem();
                item.setTitle("星点带你成为老司机");
                item.setDescription("星点");
                item.setPicUrl("https://www.cardclub.example/static/images/banner1.png");
                item.setUrl("https://www.cardclub.example/#/wxpop");
                items.add(item);
                item = new ArticleItem();
                item.setTitle("边用卡边赚钱你来对了");
                item.setDescription("找星点");
                item.setPicUrl("https://www.cardclub.example/static/images/logo-01.png");
                item.setUrl("https://www.cardclub.example/#/policy");
                items.add(item);
                item = new ArticleItem();
                item.setTitle("还木成为会员？点我免费上车");
                item.setDescription("找星点");

                item.setPicUrl("https://www.cardclub.example/static/images/logo-01.png");
                item.setUrl("https://www.cardclub.example/#/register");
                items.add(item);
                respXml = WeChatUtil.sendArticleMsg(requestMap, items);
            }
            return respXml;
        } catch (Exception e) {
            // Any failure, including an absent MsgType or Event reaching equals, is printed and
            // answered with an empty string instead of an error response.
            e.printStackTrace();
            return "";
        }
    }

}
