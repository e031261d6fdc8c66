/*
 * Exercises the catalogue and content routes under /nzzndata/web/show: banners, product
 * categories, products, merchants and their products, guests, merchant messages, suppliers with
 * distribution parameters, and articles. Each test creates rows with the admin token, reads them
 * back through public, admin or developer views, and checks that a token without rights gets a 400
 * code with a fixed message. New rows are found again with lastId, so each id is read right after
 * its insert. Some checks reach behind the routes: the database, the caches through CacheManager,
 * captured mail, and a stub service on port 8082 that records SMS texts and cleared merchant
 * caches.
 */
package com.quariren.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

/** WebShowController's catalogue and content routes (/nzzndata/web/show/...). */
class PortalCatalogueTest extends ApiTestBase {

    /**
     * Common prefix of every route called here.
     */
    private static final String S = "/nzzndata/web/show/";
    /**
     * Created once by the first setup call: an admin and a developer, both with no merchant.
     */
    private static String admin;
    private static String dev;

    @Autowired
    CacheManager cacheManager;

    @BeforeEach
    void tokens() {
        if (admin == null) {
            admin = userToken("13944000001", 1, null, "[\"admin\"]");
            dev = userToken("13944000002", 4, null, "[\"developer\"]");
        }
    }

    /**
     * Highest id in the table, taken as the row just inserted; it holds only if no other row goes
     * into the table between the insert and this call. The table name is joined into the SQL, so
     * callers pass only literals.
     */
    private int lastId(String table) {
        return jdbc.queryForObject("SELECT MAX(id) FROM " + table, Integer.class);
    }

    /**
     * Success is code 200; the message becomes the assertion's failure text, so a refusal shows
     * its reason.
     */
    private static void ok(Map<?, ?> body) {
        assertEquals(200, body.get("code"), String.valueOf(body.get("message")));
    }

    /**
     * Refusals arrive as a body with code 400 and a specific message, not as an HTTP error status.
     */
    private static void refused(Map<?, ?> body, String message) {
        assertEquals(400, body.get("code"));
        assertEquals(message, body.get("message"));
    }

    @Test
    void banners() {
        ok(post(S + "insertbanner", admin, "state", "1"));
        int id = lastId("t_web_banner");
        // Matching on "id=N," against the message's map text keeps, for example, id 1 from
        // matching id 12. An enabled banner is listed publicly; after state 0 it is gone from the
        // public list but stays in the admin list.
        assertTrue(get(S + "getbanner", null).get("message").toString().contains("id=" + id + ","));
        ok(post(S + "updatebanner", admin, "id", "" + id, "state", "0"));
        assertTrue(!get(S + "getbanner", null).get("message").toString().contains("id=" + id + ","));
        assertTrue(post(S + "getbannermanage", admin).get("message").toString().contains("id=" + id + ","));
        refused(post(S + "insertbanner", dev, "state", "1"), "插入banner失败");
    }

    @Test
    void categories() {
        ok(post(S + "putprocatge", admin, "categName", "CatLow", "homeShow", "1", "state", "1", "orderId", "1"));
        // Two home categories with orderId 1 and 99: the index must list the higher orderId first.
        ok(post(S + "putprocatge", admin, "categName", "CatHigh", "homeShow", "1", "state", "1", "orderId", "99"));
        String index = post(S + "getprocatgeindex", null).get("message").toString();
        assertTrue(index.indexOf("CatHigh") < index.indexOf("CatLow") && index.contains("CatLow"));
        // lastId is CatHigh, inserted last; taking it off the home page drops it from the index
        // but not from the full or admin lists.
        ok(post(S + "updateprocatge", admin, "id", "" + lastId("t_web_prd_catge"), "homeShow", "0"));
        assertTrue(!post(S + "getprocatgeindex", null).get("message").toString().contains("CatHigh"));
        assertTrue(post(S + "getallprocatge", null).get("message").toString().contains("CatHigh"));
        assertTrue(post(S + "getprocatgemanage", admin).get("message").toString().contains("CatHigh"));
        // "Cat" matches both categories, so count reports the total of 2 while pageSize 1 returns
        // one row.
        Map<?, ?> page = (Map<?, ?>) post(S + "queryproductcategorypage", admin, "searchCriteria", "Cat", "pageSize", "1").get("message");
        assertEquals(2, page.get("count"));
        assertEquals(1, ((List<?>) page.get("data")).size());
    }

    @Test
    void products() {
        ok(post(S + "putproduct", admin, "pcode", "PC4001", "pversion", "v1", "name", "Prod4001", "detal", "D4001",
                "ptype", "T4001", "state", "1"));
        int id = lastId("t_web_product");
        ok(post(S + "updateproduct", admin, "id", "" + id, "name", "Prod4001b"));
        // The developer token is refused both the update and the create, each with its own
        // message.
        refused(post(S + "updateproduct", dev, "id", "" + id, "name", "x"), "修改产品失败,用户无权限");
        refused(post(S + "putproduct", dev, "pcode", "PC4001x", "name", "x"), "添加产品失败,用户无权限");
        // The listing and the lookups by detal and pType answer a developer token or no token at
        // all.
        assertTrue(post(S + "getallproduct", dev).get("message").toString().contains("Prod4001b"));
        assertTrue(post(S + "getproductbydetal", null, "detal", "D4001").get("message").toString().contains("PC4001"));
        assertTrue(post(S + "getproductbyptype", null, "pType", "T4001").get("message").toString().contains("PC4001"));
        Map<?, ?> page = (Map<?, ?>) post(S + "queryproductpage", admin, "searchCriteria", "Prod4001").get("message");
        assertEquals(1, page.get("count"));
    }

    @Test
    void merchants() {
        // A fresh developer with no merchant; putmerchgant creates one and links it, which the
        // query below finds through the user's merc_id and state '2'.
        String owner = userToken("13944000003", 4, null, "[\"developer\"]");
        ok(post(S + "putmerchgant", owner, "companyName", "Merc4003"));
        Integer merc = jdbc.queryForObject("SELECT merc_id FROM t_web_user WHERE phone='13944000003' AND state='2'", Integer.class);
        assertEquals("Merc4003", jdbc.queryForObject("SELECT company_name FROM t_web_merchant WHERE merc_id=?", String.class, merc));

        // The secret key sent has 19 characters and only the first 16 are stored. balWarnValue 500
        // becomes yesterday's overdraft_amt, and a row for today is made as well.
        ok(post(S + "updatemerchant", admin, "mercId", "" + merc, "secretKey", "0123456789abcdefXYZ",
                "balWarnValue", "500"));
        assertEquals("0123456789abcdef", jdbc.queryForObject("SELECT secret_key FROM t_web_merchant WHERE merc_id=?", String.class, merc));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_datasvs_merchbal WHERE merc_id=? AND data_dt=SUBDATE(CURDATE(),1)"
                + " AND overdraft_amt=500", Integer.class, merc));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_datasvs_merchbal WHERE merc_id=? AND data_dt=CURDATE()", Integer.class, merc));
        // The stub lists the merchant ids whose cache was cleared, one per line; the update must
        // have reported this merchant.
        String cleared = rest.getForObject("http://127.0.0.1:8082/antifraud/cache/cleared", String.class);
        assertTrue(cleared.contains(merc + "\n"), cleared);

        // An unknown merchant id, and a non-admin on the admin update route, are both refused.
        refused(post(S + "updatemerchant", admin, "mercId", "999999", "companyName", "none"), "修改商户信息失败");
        refused(post(S + "updatemerchant", owner, "mercId", "" + merc, "companyName", "none"), "修改商户信息失败");

        // The front-page update lets the owner change its own merchant but refuses an unknown id.
        ok(post(S + "updateindexmerchant", owner, "mercId", "" + merc, "linkmanEmail", "m4003@localhost"));
        refused(post(S + "updateindexmerchant", owner, "mercId", "999999", "companyName", "none"), "修改商户信息失败");
        ok(post(S + "insertmerchantback", admin, "companyName", "Merc4003back"));
        int other = jdbc.queryForObject("SELECT merc_id FROM t_web_merchant WHERE company_name='Merc4003back'", Integer.class);
        // A merchant made by admin is not the owner's, so the update is refused and its name stays
        // unchanged.
        refused(post(S + "updateindexmerchant", owner, "mercId", "" + other, "companyName", "none"), "修改商户信息失败");
        assertEquals("Merc4003back", jdbc.queryForObject("SELECT company_name FROM t_web_merchant WHERE merc_id=?", String.class, other));
        assertTrue(post(S + "getallmerchant", admin).get("message").toString().contains("Merc4003back"));
        refused(post(S + "getallmerchant", owner), "查询商户信息失败");

        // a merchant that is not linked to its user is not reported as made
        String late = userToken("13944000013", 4, null, "[\"developer\"]");
        // Evicts the new user's base.token entry, keyed by user_id; after that the create must be
        // refused and leave no merchant row in the table.
        cacheManager.getCache("base.token").evict(jdbc.queryForObject("SELECT user_id FROM t_web_user WHERE phone='13944000013'", Integer.class));
        refused(post(S + "putmerchgant", late, "companyName", "Merc4013"), "插入商户信息失败");
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM t_web_merchant WHERE company_name='Merc4013'", Integer.class));
        // queryName Merc4003 matches both Merc4003 and Merc4003back.
        Map<?, ?> page = (Map<?, ?>) post(S + "selectallmerchantpage", admin, "queryName", "Merc4003").get("message");
        assertEquals(2, page.get("count"));
    }

    @Test
    void merchantProducts() throws Exception {
        // Puts the mail template and an empty attachment into the fixed folder the approval mail
        // reads from, replacing any earlier copies.
        Path dir = Paths.get("/docker/var/lib");
        Files.createDirectories(dir);
        Files.copy(Paths.get("src/main/resources/templates/htmlEmail.ftl"), dir.resolve("htmlEmail.ftl"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.write(dir.resolve("javademo.rar"), new byte[0]);

        String owner = userToken("13944000004", 4, null, "[\"developer\"]");
        ok(post(S + "putmerchgant", owner, "companyName", "Merc4004", "linkmanEmail", "m4004@localhost"));
        Integer merc = jdbc.queryForObject("SELECT merc_id FROM t_web_user WHERE phone='13944000004'", Integer.class);
        // A known secret key, so the approval mail can be checked to contain it.
        jdbc.update("UPDATE t_web_merchant SET secret_key='k4004k4004k4004k' WHERE merc_id=?", merc);
        ok(post(S + "putproduct", admin, "pcode", "PC4004", "pversion", "v1", "name", "Prod4004", "state", "1"));

        // A merchant's own product request is stored with use_state '2', checked by row id and
        // merc_id together.
        ok(post(S + "putmerchantproduct", owner, "pcode", "PC4004", "pversion", "v1", "testCnt", "7"));
        int id = lastId("t_web_merchant_prod");
        assertEquals("2", jdbc.queryForObject("SELECT use_state FROM t_web_merchant_prod WHERE id=? AND merc_id=?", String.class, id, merc));
        assertTrue(post(S + "getmercproduct", null, "mercId", "" + merc).get("message").toString().contains("Prod4004"));
        Map<?, ?> page = (Map<?, ?>) post(S + "getallmercproduct", admin, "searchMercName", "Merc4004").get("message");
        assertEquals(1, page.get("count"));

        // Approving with useState 1 must send exactly one mail to the merchant's linkman. Its
        // first part is itself multipart and holds the HTML with product name and key; its second
        // part is the attachment.
        int before = greenMail.getReceivedMessages().length;
        ok(post(S + "updatemerchantproduct", admin, "id", "" + id, "mercId", "" + merc, "pcode", "PC4004", "testCnt", "7", "useState", "1"));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(before + 1, mails.length);
        MimeMessage mail = mails[mails.length - 1];
        assertEquals("m4004@localhost", mail.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) mail.getContent();
        String html = ((MimeMultipart) parts.getBodyPart(0).getContent()).getBodyPart(0).getContent().toString();
        assertTrue(html.contains("Prod4004") && html.contains("k4004k4004k4004k"), html);
        assertEquals("javademo.rar", parts.getBodyPart(1).getFileName());
        // The owner can't approve its own product.
        refused(post(S + "updatemerchantproduct", owner, "id", "" + id, "useState", "1"), "修改商户产品失败-无权限");

        // Admin adds a second version directly, giving the merchant two product rows.
        ok(post(S + "putmerchantproductbyadmin", admin, "pcode", "PC4004", "pversion", "v2", "mercId", "" + merc, "useState", "1"));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM t_web_merchant_prod WHERE merc_id=?", Integer.class, merc));
        ok(post(S + "getmerchantproduct", admin));
    }

    /**
     * Gets an SMS code for a phone. It fetches a captcha under a random tied to the phone, finds
     * the captcha cache key that ends with that random and takes the rest of the key as the
     * captcha text. With that, registerguestmessage sends the SMS, and the code is read back from
     * the stub on port 8082.
     */
    private String smsCode(String phone) {
        String random = "r" + phone;
        rest.getForObject("/nzzndata/web/clientuser/verifycode?random=" + random, byte[].class);
        // Reads the Caffeine cache behind base.captcha directly; the cast holds only while that
        // cache is Caffeine-backed.
        Map<?, ?> captchas = ((com.github.benmanes.caffeine.cache.Cache<?, ?>) cacheManager.getCache("base.captcha").getNativeCache()).asMap();
        String key = captchas.keySet().stream().map(Object::toString).filter(k -> k.endsWith(random)).findFirst().get();
        ok(post(S + "registerguestmessage", null, "phone", phone, "verifycode", key.substring(0, key.length() - random.length()), "random", random));
        String text = rest.getForObject("http://127.0.0.1:8082/sms/last?mobile=" + phone, String.class);
        // Drops every non-digit from the SMS text, leaving the code.
        return text.replaceAll("\\D", "");
    }

    @Test
    void guests() throws Exception {
        String phone = "13944000005";
        // Two codes for one phone: the first registers the guest, and the second then meets the
        // existing-guest refusal rather than the code check.
        String first = smsCode(phone);
        String second = smsCode(phone);
        refused(post(S + "putguest", null, "phone", phone, "verifycode", "000001"), "短信验证码无效");
        // Index of the first mail this registration sends, to the operations address.
        int before = greenMail.getReceivedMessages().length;
        ok(post(S + "putguest", null, "phone", phone, "verifycode", first));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals("新增潜在用户", mails[before].getSubject());
        assertEquals("ops@localhost", mails[before].getAllRecipients()[0].toString());
        refused(post(S + "putguest", null, "phone", phone, "verifycode", second), "添加失败，该联系人已存在");
        refused(post(S + "registerguestmessage", null, "phone", phone, "verifycode", "x", "random", "none"), "验证码错误");

        assertTrue(post(S + "getallguest", admin, "state", "1").get("message").toString().contains(phone));
        int id = jdbc.queryForObject("SELECT id FROM t_web_guest WHERE phone=?", Integer.class, phone);
        ok(post(S + "updateguest", admin, "id", "" + id, "state", "2"));
        assertTrue(post(S + "getallguest", admin, "state", "2").get("message").toString().contains(phone));
        refused(post(S + "getallguest", dev), "查询游客列表失败");
    }

    @Test
    void messages() {
        // A user tied to merchant 4006; six messages go to it, and the last is then moved to state
        // 1.
        String user = userToken("13944000006", 4, 4006, "[\"developer\"]");
        for (int i = 1; i <= 6; i++) {
            ok(post(S + "putusermessage", admin, "mercId", "4006", "message", "msg" + i, "state", "0"));
        }
        ok(post(S + "updateusermessage", admin, "id", "" + lastId("t_web_merc_message"), "state", "1"));
        // Five messages are returned with msg5 first, so msg6 in state 1 is left out, yet the
        // admin list still holds it.
        List<?> top = (List<?>) post(S + "selectusermessage", user).get("message");
        assertEquals(5, top.size());
        assertEquals("msg5", ((Map<?, ?>) top.get(0)).get("message"));
        assertTrue(post(S + "selectallusermessage", admin).get("message").toString().contains("msg6"));
        refused(post(S + "putusermessage", user, "mercId", "4006", "message", "x"), "新增商户信息失败");
    }

    @Test
    void suppliersAndDistribution() {
        ok(post(S + "insertsupplier", admin, "suppId", "4007", "servePrd", "SV4007", "serveName", "Serve4007"));
        ok(post(S + "updatesupplier", admin, "id", "" + lastId("t_datasvs_supplier"), "serveName", "Serve4007b"));
        assertTrue(post(S + "selectallsupplier", admin).get("message").toString().contains("Serve4007b"));
        refused(post(S + "selectallsupplier", dev), "查询失败");

        // Created enabled and then disabled; the bulk update takes a JSON array of id and
        // distValue pairs and changes only the value, so the row reads "0.70 0". An unknown id
        // makes the bulk update fail.
        ok(post(S + "insertprodistpara", admin, "prodCd", "PD4007", "serveCd", "SV4007", "distValue", "0.5", "state", "1"));
        int id = lastId("t_datasvs_distribute_para");
        ok(post(S + "updateprodistpara", admin, "id", "" + id, "state", "0"));
        ok(post(S + "updateprodistparavalue", admin, "para", "[{\"id\":" + id + ",\"distValue\":0.7}]"));
        assertEquals("0.70 0", jdbc.queryForObject("SELECT CONCAT(dist_value,' ',state) FROM t_datasvs_distribute_para WHERE id=?", String.class, id));
        refused(post(S + "updateprodistparavalue", admin, "para", "[{\"id\":999999,\"distValue\":0.1}]"), "修改失败");
        Map<?, ?> page = (Map<?, ?>) post(S + "selectallprodistpara", admin, "pageSize", "100").get("message");
        assertTrue(page.get("data").toString().contains("PD4007"));
    }

    @Test
    void articles() {
        // pushAddress is a comma list of two targets; the draft with state 0 must show in neither
        // public listing.
        ok(post(S + "insertarticle", admin, "title", "Art4008", "articleType", "合作机会", "pushAddress", "天知官网,参考消息",
                "setTop", "1", "state", "1"));
        int id = lastId("t_web_article");
        ok(post(S + "insertarticle", admin, "title", "Art4008draft", "articleType", "合作机会", "pushAddress", "参考消息", "state", "0"));
        ok(post(S + "updatearticle", admin, "id", "" + id, "title", "Art4008b"));
        // Name, type and state 1 together keep only the published article, since the draft has
        // state 0.
        Map<?, ?> all = (Map<?, ?>) post(S + "selectallarticle", admin, "queryName", "Art4008", "queryType", "合作机会", "state", "1").get("message");
        assertEquals(1, all.get("count"));
        String index = post(S + "selectindexarticle", null, "type", "合作机会", "setTop", "1", "pageSize", "100").get("message").toString();
        assertTrue(index.contains("Art4008b") && !index.contains("Art4008draft"));
        String chance = get(S + "querycooperatechance?pageSize=100", null).get("message").toString();
        assertTrue(chance.contains("Art4008b") && !chance.contains("Art4008draft"));
        assertEquals("Art4008b", ((Map<?, ?>) post(S + "selectarticleone", null, "id", "" + id).get("message")).get("title"));
        refused(post(S + "insertarticle", dev, "title", "x"), "新增文章失败");
    }
}
