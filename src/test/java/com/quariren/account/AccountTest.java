/*
 * Drives the account endpoints over HTTP and checks the effects in the database, the GreenMail
 * inbox and the SMS stub. captcha() reads the generated text from the program's Caffeine cache,
 * and smsCode() asks the stub for the last text sent to a phone. Together they let tests finish
 * the two-step flows without guessing codes. Each test uses its own phone number because users
 * stay in the shared database for the whole run. Session tests evict the base.token cache entry to
 * make the program check the stored t_web_token row.
 */
package com.quariren.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;
import com.quariren.common.utils.JwtProperties;
import com.quariren.common.utils.JwtUtils;
import com.quariren.entity.webuser.UserInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.web.client.RestTemplate;

/** Self-service accounts: captcha, SMS codes, register, login and session, password, phone, profile. */
class AccountTest extends ApiTestBase {

    static final String U = "/nzzndata/web/clientuser/";

    @Autowired
    CacheManager cacheManager;

    @Autowired
    JwtProperties jwt;

    /** Fetches a captcha image for a new random token; its text is read from the program's cache. */
    String[] captcha() {
        String random = UUID.randomUUID().toString();
        // The cache key is the captcha text followed by this random token, which is how the text
        // is found below.
        ResponseEntity<byte[]> image = rest.getForEntity(U + "verifycode?random=" + random, byte[].class);
        assertEquals("image/jpeg", image.getHeaders().getContentType().toString());
        assertEquals((byte) 0xFF, image.getBody()[0]);
        int images = 0; // one image, the one whose code is stored
        // Checks each adjacent byte pair for FF D8, the JPEG start-of-image marker; stopping one
        // short keeps i + 1 in bounds.
        for (int i = 0; i + 1 < image.getBody().length; i++) {
            images += image.getBody()[i] == (byte) 0xFF && image.getBody()[i + 1] == (byte) 0xD8 ? 1 : 0;
        }
        assertEquals(1, images);
        // Reaching the native map assumes base.captcha is a Caffeine cache; any other cache type
        // makes this cast throw.
        Map<?, ?> cached = ((com.github.benmanes.caffeine.cache.Cache<?, ?>) cacheManager.getCache("base.captcha").getNativeCache()).asMap();
        // Picks the key ending in this call's token; orElseThrow fails the test when no captcha
        // was cached for it.
        String key = cached.keySet().stream().map(String::valueOf).filter(k -> k.endsWith(random)).findFirst().orElseThrow();
        // Cutting the token off leaves the text, so key "k7Pq" followed by the UUID gives "k7Pq";
        // the pair is returned as {text, random}.
        return new String[] {key.substring(0, key.length() - random.length()), random};
    }

    /** The code in the last text the SMS gateway stand-in received for the phone. */
    static String smsCode(String phone) {
        String text = new RestTemplate().getForObject("http://127.0.0.1:8082/sms/last?mobile=" + phone, String.class);
        // The first run of six digits is taken as the code, so an earlier six-digit number in the
        // text would be picked instead; the assertion shows the whole text.
        Matcher m = Pattern.compile("\\d{6}").matcher(text);
        assertTrue(m.find(), text);
        return m.group();
    }

    Map<?, ?> registerMessage(String phone, String[] captcha) {
        return post(U + "registermessage", null, "phone", phone, "verifycode", captcha[0], "random", captcha[1]);
    }

    @Test
    void registersWithCaptchaAndSmsCodeThenLogsIn() throws Exception {
        String phone = "13573000001";
        // Sending requires the captcha; the logged gateway reply must then contain a "code":"0"
        // field.
        assertEquals("短信已发送成功", registerMessage(phone, captcha()).get("message"));
        assertTrue(jdbc.queryForObject("SELECT return_data FROM t_web_sms_log WHERE phone = ?", String.class, phone).contains("\"code\":\"0\""));
        String code = smsCode(phone);

        assertEquals("注册成功", post(U + "register", null, "phone", phone, "password", PASSWORD, "verifycode", code).get("message"));
        // The row must hold a BCrypt hash that matches the password, not the password itself, and
        // type '1' for a registered user.
        Map<String, Object> row = jdbc.queryForMap("SELECT password, type FROM t_web_user WHERE phone = ?", phone);
        assertTrue(new BCryptPasswordEncoder().matches(PASSWORD, (String) row.get("password")));
        assertEquals("1", row.get("type"));
        // A notice naming the phone must reach the register mailbox; a message whose recipients or
        // content cannot be read counts as no match.
        assertTrue(Arrays.stream(greenMail.getReceivedMessages()).anyMatch(m -> {
            try {
                return "register@localhost".equals(m.getAllRecipients()[0].toString()) && m.getContent().toString().contains(phone);
            } catch (Exception e) {
                return false;
            }
        }));
        // the SMS code is used up
        assertEquals("验证码无效", post(U + "register", null, "phone", phone, "password", PASSWORD, "verifycode", code).get("message"));

        String token = login(phone, PASSWORD);
        assertEquals("4", get(U + "getMenu", token).get("message"));
    }

    @Test
    void registrationRefusesBadInput() {
        String phone = "13573000002";
        // Each call isolates one check: an unknown captcha with a valid new phone, a short phone
        // with a valid captcha, a phone already seeded, and an SMS code never sent to 13573000003.
        assertEquals("验证码错误", registerMessage(phone, new String[] {"zzzz", UUID.randomUUID().toString()}).get("message"));
        assertEquals("手机号码格式错误", registerMessage("1357300", captcha()).get("message"));
        userToken(phone, 1, null, "[]");
        assertEquals("手机号码已经存在", registerMessage(phone, captcha()).get("message"));
        assertEquals("验证码无效", post(U + "register", null, "phone", "13573000003", "password", PASSWORD, "verifycode", "000000").get("message"));
    }

    @Test
    void sessionLivesInCacheAndStoredTokenUntilLogout() {
        String phone = "13573000004";
        String token = userToken(phone, 1, null, "[\"admin\"]");
        // A wrong password yields a null token in message, not an error the helper would throw on.
        assertNull(login(phone, "wrong"));
        // verifyuser returns the user in message, with roles parsed from the JSON in
        // t_web_user_roles.
        Map<?, ?> me = (Map<?, ?>) post(U + "verifyuser", token).get("message");
        assertEquals(phone, me.get("phone"));
        assertEquals(Arrays.asList("admin"), me.get("roles"));

        // the cached token is gone; the stored one is still valid, and the token lives as long as it
        Integer userId = (Integer) me.get("userId");
        cacheManager.getCache("base.token").evict(userId);
        assertEquals(200, post(U + "verifyuser", token).get("code"));
        Date stored = jdbc.queryForObject("SELECT expire_time FROM t_web_token WHERE owner_id = ?", Date.class, userId);
        Date expires = JwtUtils.getInfoFromToken(token, jwt.getPublicKey(), UserInfo.class).getExpiration();
        // A 60 000 ms tolerance absorbs the two expiries being computed at slightly different
        // moments and the JWT exp claim's whole-second precision.
        assertTrue(Math.abs(stored.getTime() - expires.getTime()) < 60_000, stored + " vs " + expires);

        // a new login supersedes the token, in the cache or, once the cache is lost, in the stored row
        String newer = login(phone, PASSWORD);
        // Evicted again before each request so that every endpoint is checked against the stored
        // row, not a cached entry.
        cacheManager.getCache("base.token").evict(userId);
        assertEquals(501, post(U + "verifyuser", token).get("code"));
        cacheManager.getCache("base.token").evict(userId);
        assertEquals(501, get(U + "getMenu", token).get("code"));
        cacheManager.getCache("base.token").evict(userId);
        assertEquals(501, post("/nzzndata/web/show/selectusermessage", token).get("code"));
        cacheManager.getCache("base.token").evict(userId);
        // This endpoint answers with its own failure message instead of code 501 for the
        // superseded token.
        assertEquals("更新用户信息失败", post(U + "updatauserinfo", token, "userName", "Old").get("message"));
        assertEquals(200, post(U + "verifyuser", newer).get("code"));

        // A request without X-TOKEN must not succeed; the exact code is left open.
        assertNotEquals(200, post(U + "verifyuser", null).get("code"));
        assertEquals("退出成功", post(U + "logout", newer).get("message"));
        // After logout even the newest token is refused.
        assertEquals(501, post(U + "verifyuser", newer).get("code"));
    }

    @Test
    void expiredStoredTokenEndsSession() {
        String phone = "13573000005";
        String token = userToken(phone, 1, null, "[]");
        Integer userId = jdbc.queryForObject("SELECT user_id FROM t_web_user WHERE phone = ?", Integer.class, phone);
        cacheManager.getCache("base.token").evict(userId);
        // An expiry one minute in the past, with the cache entry evicted, forces the check onto
        // the stored row.
        jdbc.update("UPDATE t_web_token SET expire_time = ? WHERE owner_id = ?", new Date(System.currentTimeMillis() - 60_000), userId);
        Map<?, ?> answer = get(U + "getMenu", token);
        assertEquals(501, answer.get("code"));
        // The expired row must be deleted, not merely rejected.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM t_web_token WHERE owner_id = ?", Integer.class, userId));
    }

    @Test
    void resetsPasswordBySmsCodeAndByOldPassword() {
        String phone = "13573000006";
        userToken(phone, 1, null, "[]");
        // The reset code is requested with no token or captcha and then read from the stub.
        assertEquals("短信已发送成功", post(U + "resetPsdMessage", null, "phone", phone).get("message"));
        assertEquals("重置密码成功", post(U + "resetPassword", null, "phone", phone, "verifycode", smsCode(phone), "password", "New1pass").get("message"));
        assertNotNull(login(phone, "New1pass"));

        String userId = jdbc.queryForObject("SELECT user_id FROM t_web_user WHERE phone = ?", String.class, phone);
        // The second path names the user by userId and checks oldPsd: PASSWORD no longer matches
        // after the SMS reset, while New1pass does.
        assertEquals("当前密码输入错误", post(U + "resetPassword", null, "userId", userId, "oldPsd", PASSWORD, "password", "x").get("message"));
        assertEquals("重置密码成功", post(U + "resetPassword", null, "userId", userId, "oldPsd", "New1pass", "password", "New2pass").get("message"));
        assertNotNull(login(phone, "New2pass"));
    }

    @Test
    void changesPhoneNumberAndProfile() {
        String phone = "13573000007";
        String newPhone = "13573000008";
        String token = userToken(phone, 1, null, "[]");
        // A code is sent only to a number not yet registered, so the current phone is refused.
        assertEquals("手机号码已存在", post(U + "resetphonenummessage", null, "phone", phone).get("message"));
        assertEquals("重置密码短信已发送成功", post(U + "resetphonenummessage", null, "phone", newPhone).get("message"));
        // The change is made with the old token, using the code sent to the new number.
        assertEquals("修改手机号码成功", post(U + "changephonenum", token, "phone", newPhone, "verifycode", smsCode(newPhone)).get("message"));
        token = login(newPhone, PASSWORD); // a new login replaces the session's token
        assertNotNull(token);

        // Only the posted fields are sent; reading email by the new phone also confirms that the
        // phone change was stored.
        assertEquals("更新用户信息成功", post(U + "updatauserinfo", token, "email", "me@example.org", "userName", "Me").get("message"));
        assertEquals("me@example.org", jdbc.queryForObject("SELECT email FROM t_web_user WHERE phone = ?", String.class, newPhone));
    }
}
