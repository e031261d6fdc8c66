/*
 * Exercises the client-user routes under one base path against the running app. A merchant token
 * creates, lists and edits its own sub-accounts, an admin token creates and edits back-office
 * users, and a non-admin token is turned away from those routes. The ssh route writes an RSA key
 * pair to fixed files. Tokens come from userToken and requests go through post and rest from the
 * shared base, while jdbc reads user ids and stored fields straight from t_web_user. The key-pair
 * test saves the key files' bytes first and restores or deletes them in finally, so the disk ends
 * as it began.
 */
package com.quariren.account;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;
import com.quariren.common.utils.JwtUtils;
import com.quariren.common.utils.RsaUtils;
import com.quariren.entity.webuser.UserInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/** Sub-accounts of a merchant, back-office users (admin only) and the JWT key pair route. */
class BackOfficeUserTest extends ApiTestBase {

    /**
     * Base path that every route name below is appended to.
     */
    static final String U = "/nzzndata/web/clientuser/";

    /**
     * queryForObject throws when no row or more than one row matches the phone, so this only works
     * for phones created earlier in the same test.
     */
    String userId(String phone) {
        return jdbc.queryForObject("SELECT user_id FROM t_web_user WHERE phone = ?", String.class, phone);
    }

    @Test
    void merchantManagesSubAccounts() {
        // The token belongs to a user tied to merchant 7301 with an empty role list, and the
        // sub-account is created under that same merchant id.
        String token = userToken("13573000101", 4, 7301, "[]");
        String sub = "13573000102";
        assertEquals("新增成功", post(U + "insertsubaccount", token, "phone", sub, "password", PASSWORD, "type", "2", "mercId", "7301").get("message"));
        // Posting the same phone a second time returns a different message, so the insert checks
        // the phone before writing.
        assertEquals("账户已存在", post(U + "insertsubaccount", token, "phone", sub, "password", PASSWORD, "type", "2", "mercId", "7301").get("message"));
        List<?> subs = (List<?>) post(U + "selectsubaccounts", token, "mercId", "7301").get("message");
        assertEquals(sub, ((Map<?, ?>) subs.get(0)).get("phone"));
        assertEquals(1, subs.size());

        // The update is keyed by the user id read from the table, and the new password is proved
        // by the login on the next lines.
        assertEquals("修改成功", post(U + "updatesubaccount", token, "userId", userId(sub), "phone", sub, "password", "Sub2pass", "userName", "Clerk").get("message"));
        assertEquals("Clerk", jdbc.queryForObject("SELECT user_name FROM t_web_user WHERE phone = ?", String.class, sub));
        assertNotNull(login(sub, "Sub2pass"));

        // only the merchant's own sub-accounts
        userToken("13573000103", 4, 7303, "[]");
        // This user belongs to merchant 7303, not 7301, so the update is refused, and the login
        // that follows shows its password was left unchanged.
        assertEquals("修改子账户失败", post(U + "updatesubaccount", token, "userId", userId("13573000103"), "phone", "13573000103", "password", "x").get("message"));
        assertNotNull(login("13573000103", PASSWORD));
    }

    @Test
    void adminManagesBackOfficeUsers() {
        // Admin user with no merchant id and the admin role.
        String admin = userToken("13573000201", 1, null, "[\"admin\"]");
        String phone = "13573000202";
        assertEquals("新增成功", post(U + "insertuser", admin, "phone", phone, "password", PASSWORD, "type", "0", "roleId", "1").get("message"));
        // The second insert omits roleId and still gets the duplicate-phone message, so the phone
        // check does not depend on the role.
        assertEquals("新增失败,手机号已存在", post(U + "insertuser", admin, "phone", phone, "password", PASSWORD, "type", "0").get("message"));

        // the new back-office user logs in to the back office and has the admin role
        String token = (String) post(U + "login", null, "phone", phone, "password", PASSWORD, "type", "0").get("message");
        // The token from the new user's own login is enough to list all users, which is how the
        // admin role is shown to have been granted.
        List<?> all = (List<?>) post(U + "selectalluser", token).get("message");
        assertTrue(all.stream().anyMatch(u -> phone.equals(((Map<?, ?>) u).get("phone"))));

        // The stored hash is sent back as the password, and the login with the original password
        // afterwards shows that the password still matches.
        String hash = jdbc.queryForObject("SELECT password FROM t_web_user WHERE phone = ?", String.class, phone);
        assertEquals("修改成功", post(U + "updateuser", admin, "userId", userId(phone), "phone", phone, "password", hash, "userName", "Ops").get("message"));
        assertEquals("Ops", jdbc.queryForObject("SELECT user_name FROM t_web_user WHERE phone = ?", String.class, phone));
        assertNotNull(login(phone, PASSWORD));
    }

    @Test
    void nonAdminIsRefusedBackOfficeRoutes() {
        // A developer role on a merchant user is not admin, so all three back-office routes answer
        // with their refusal messages.
        String token = userToken("13573000301", 4, 7302, "[\"developer\"]");
        assertEquals("查询失败", post(U + "selectalluser", token).get("message"));
        assertEquals("权限不足，新增失败", post(U + "insertuser", token, "phone", "13573000302", "password", PASSWORD, "type", "0").get("message"));
        assertEquals("权限不足，修改失败", post(U + "updateuser", token, "userId", userId("13573000301"), "phone", "13573000301").get("message"));
    }

    @Test
    void sshWritesNewKeyPairWhereTheSettingsPointAtIt() throws Exception {
        // Fixed absolute paths where the application's settings place the key pair.
        Path pub = Paths.get("/wdzj/java/trade-admin/key/id_rsa.pub");
        Path pri = Paths.get("/wdzj/java/trade-admin/key/id_rsa");
        // Existing key bytes are kept (null when a file is absent) so finally can put them back.
        byte[] oldPub = Files.exists(pub) ? Files.readAllBytes(pub) : null;
        byte[] oldPri = Files.exists(pri) ? Files.readAllBytes(pri) : null;
        try {
            // With the private key gone, an anonymous call with any key value regenerates the
            // pair.
            Files.deleteIfExists(pri);
            assertEquals("ok", rest.getForObject(U + "ssh?key=secret", String.class));
            // A token signed with the new private key and read back with the new public key proves
            // the two files form a matching pair.
            String token = JwtUtils.generateTokenExpireInMinutes(new UserInfo(1, "a", 1, null, null), RsaUtils.getPrivateKey(pri.toString()), 1);
            assertEquals("a", JwtUtils.getInfoFromToken(token, RsaUtils.getPublicKey(pub.toString()), UserInfo.class).getUserInfo().getUserName());

            // the pair now exists: only an admin replaces it
            byte[] first = Files.readAllBytes(pri);
            // Once the pair exists, both the anonymous call and the merchant token get fail, and
            // the unchanged bytes on the next lines confirm nothing was rewritten.
            assertEquals("fail", rest.getForObject(U + "ssh?key=other", String.class));
            String merchant = userToken("13573000401", 4, null, "[]");
            assertEquals("fail", rest.exchange(U + "ssh?key=other", HttpMethod.GET, new HttpEntity<>(headers(merchant)), String.class).getBody());
            assertArrayEquals(first, Files.readAllBytes(pri));
            String admin = userToken("13573000402", 1, null, "[\"admin\"]");
            assertEquals("ok", rest.exchange(U + "ssh?key=other", HttpMethod.GET, new HttpEntity<>(headers(admin)), String.class).getBody());
        } finally {
            // Old files existed, so both are rewritten; otherwise the pair this test generated is
            // removed.
            if (oldPub != null) {
                Files.write(pub, oldPub);
                Files.write(pri, oldPri);
            } else {
                Files.deleteIfExists(pub);
                Files.deleteIfExists(pri);
            }
        }
    }
}
