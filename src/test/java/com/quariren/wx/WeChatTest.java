package com.quariren.wx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

class WeChatTest extends ApiTestBase {

    private String check(String signature) {
        return rest.getForObject("/web/wechat?signature={s}&timestamp=1700000000&nonce=n9&echostr=echo9", String.class, signature);
    }

    @Test
    void serverCheckAnswersEchostrOnlyWhenSigned() {
        assertEquals("echo9", check(DigestUtils.sha1Hex("1700000000n9quariren")));
        assertNull(check(DigestUtils.sha1Hex("1700000000n9other")));
    }

    private String push(String msgType, String fields) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        String xml = "<xml><ToUserName>gh_portal</ToUserName><FromUserName>oUser9</FromUserName><CreateTime>1700000000</CreateTime>"
                + "<MsgType>" + msgType + "</MsgType>" + fields + "</xml>";
        String reply = rest.postForObject("/web/wechat", new HttpEntity<>(xml, headers), String.class);
        assertTrue(reply.startsWith("<xml><ToUserName>oUser9</ToUserName><FromUserName>gh_portal</FromUserName>"), reply);
        return reply;
    }

    @Test
    void pushedMessagesGetTheirReplies() {
        assertTrue(push("text", "<Content>hello</Content>").contains("1.什么是提现手续费？"));
        assertTrue(push("text", "<Content>2</Content>").contains("<Content>9点到21点交易，交易资金会即时到账</Content>"));
        assertTrue(push("text", "<Content>0</Content>").contains("<MsgType>transfer_customer_service</MsgType>"));
        assertTrue(push("image", "<PicUrl>http://p/1.png</PicUrl>").contains("您发送的是图片消息！"));
        assertTrue(push("location", "<Location_X>31.2</Location_X>").contains("您发送的是地理位置消息！"));
        assertTrue(push("event", "<Event>subscribe</Event>").contains("谢谢您的关注！"));
    }

    @Test
    void unknownEventGetsTheNewsMessage() {
        String reply = push("event", "<Event>VIEW</Event>");
        assertTrue(reply.contains("<MsgType>news</MsgType><ArticleCount>3</ArticleCount>"), reply);
        assertTrue(reply.contains("<Url>https://www.cardclub.example/#/register</Url>"), reply);
    }

    private String authorizeUrl() {
        return (String) rest.getForObject("/web/wx-menu?pageUrl={p}", Map.class, "/#/home").get("message");
    }

    @Test
    void menuGivesTheAuthorizeUrlWithOneEncodedRedirect() {
        assertEquals("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wxportal0000000001"
                + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2F%23%2Fhome&response_type=code&scope=snsapi_userinfo"
                + "&state=STATE#wechat_redirect", authorizeUrl());
    }

    @Test
    void oauthCodeGivesTheProfileAndIsRefusedTwice() throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(authorizeUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        Matcher m = Pattern.compile("code=([^&]+)").matcher(page.getHeaderField("Location"));
        assertTrue(m.find());
        Map<?, ?> info = (Map<?, ?>) post("/web/wechat-openid", null, "code", m.group(1)).get("message");
        assertTrue(((String) info.get("openid")).startsWith("o"));
        assertTrue(((String) info.get("nickname")).startsWith("微信用户"));
        assertTrue(((String) info.get("headimgurl")).startsWith("https://"));
        // WeChat answers a used code with an error body ({"errcode":40029,...}) that has no openid.
        ResponseEntity<Map> again = rest.postForEntity("/web/wechat-openid?code={c}", null, Map.class, m.group(1));
        assertEquals(500, again.getStatusCodeValue());
        assertTrue(((String) again.getBody().get("message")).contains("openid"));
    }

    @Test
    void jsSdkConfigIsSignedWithTheTicketOfTheStoredToken() {
        String url = "http://localhost:8080/page?id=9";
        Map<?, ?> config = (Map<?, ?>) post("/web/wechat-config", null, "url", url).get("message");
        Map<?, ?> again = post("/web/getConfig", null, "requestUrl", url);
        assertEquals(200, again.get("code"));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_web_wxtoken", Integer.class));
        String token = jdbc.queryForObject("SELECT token FROM t_web_wxtoken", String.class);
        String ticket = (String) new RestTemplate().getForObject(
                "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token={t}&type=jsapi", Map.class, token).get("ticket");
        for (Map<?, ?> c : new Map<?, ?>[] {config, (Map<?, ?>) again.get("message")}) {
            assertEquals("wxportal0000000001", c.get("appId"));
            assertEquals(DigestUtils.sha1Hex("jsapi_ticket=" + ticket + "&noncestr=" + c.get("nonceStr")
                    + "&timestamp=" + c.get("timeStamp") + "&url=" + url), c.get("signature"));
        }
    }
}
