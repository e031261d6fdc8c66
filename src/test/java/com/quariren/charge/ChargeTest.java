/*
 * Drives the merchant charge, balance, bill, file upload, OCR and mail endpoints under
 * /nzzndata/web/show over HTTP. It checks their effects in the database, in the file store reached
 * through the returned URLs and in the mails captured by greenMail. A one-time setup inserts a
 * merchant with yesterday's balance of 1000 and keeps admin and merchant tokens in static fields,
 * so every test shares that merchant and its charges. Tests that need their own merchant use
 * offsets of MERC so their rows stay apart. Uploads go through the upload helper as admin, and the
 * png helpers build small in-memory images whose bytes are compared with what read fetches back.
 */
package com.quariren.charge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quariren.ApiTestBase;
import com.quariren.service.impl.MailService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

/** Issue 5: charges, balances, files, OCR and mail through /nzzndata/web/show. */
class ChargeTest extends ApiTestBase {

    /**
     * Base merchant id; tests use MERC + 1 to MERC + 4 for merchants of their own so their
     * balances and logs don't mix with this one.
     */
    static final int MERC = 50501;
    /**
     * ISO date (yyyy-MM-dd) from the JVM clock, used as the dateInfo filter of the balance
     * listing; it must fall on the same day as the database's CURDATE().
     */
    static final String TODAY = LocalDate.now().toString();
    /**
     * Shared by all tests of the class; set by the first setup call and reused afterwards.
     */
    static String admin;
    static String merchant;

    /**
     * Called directly, with no HTTP route, to send the attachment mail.
     */
    @Autowired
    private MailService mailService;

    /** A merchant with a balance of 1000 yesterday (as updatemerchant's overdraft seeds it) and a user of it. */
    @BeforeEach
    void merchant() {
        // The fields are static, so the null check turns this per-test hook into a once-per-class
        // setup and the inserts below run only once.
        if (admin == null) {
            jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name, state_cd) VALUES (?, 'Issue5 Co', '1')", MERC);
            // Yesterday's balance row is the base that today's balance is recomputed from: 1000
            // plus the charge of 500 gives the 1500 asserted in the charge test.
            jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (?, 1000, 0, CURDATE() - INTERVAL 1 DAY)", MERC);
            // Only the merchant token gets MERC as its third argument, and the endpoints called
            // with that token return MERC's data.
            admin = userToken("13900050501", 1, null, "[\"admin\"]");
            merchant = userToken("13900050502", 4, MERC, "[\"user\"]");
        }
    }

    @Test
    void chargeRecomputesTodaysBalance() {
        // Charging as admin both logs the charge and rewrites today's balance, which the next call
        // reads back through the merchant's own token.
        assertEquals("充值成功", post("/nzzndata/web/show/insertchargeaccountlog", admin,
                "mercId", "" + MERC, "chargeNum", "I5-001", "chargeWay", "bank", "chargeFee", "500").get("message"));
        // 1000 from yesterday plus 500 charged today.
        assertEquals(1500, post("/nzzndata/web/show/selectmerchbal", merchant).get("message"));
        // Takes the first entry of the merchant's charge list as the new charge; its id drives the
        // update below.
        List<?> mine = (List<?>) post("/nzzndata/web/show/getchargeaccount", merchant).get("message");
        Map<?, ?> charge = (Map<?, ?>) mine.get(0);
        assertEquals("I5-001", charge.get("chargeNum"));

        // Changes only chargeWay, found by log id; the result is read straight from the table
        // rather than from the response.
        post("/nzzndata/web/show/updatechargeaccountlog", admin, "id", "" + charge.get("id"), "chargeWay", "cash");
        assertEquals("cash", jdbc.queryForObject("SELECT charge_way FROM t_web_charge_account_log WHERE charge_num = 'I5-001'", String.class));
    }

    /** Issue 12: a merchant with no balance row yet gets one from its first charges. */
    @Test
    void firstChargesOfANewMerchantBecomeItsBalance() {
        // Made through the admin route rather than by SQL, so MERC + 2 has no balance row before
        // its first charge.
        post("/nzzndata/web/show/insertmerchantback", admin, "mercId", "" + (MERC + 2), "companyName", "Issue12 Co");
        String user = userToken("13900050504", 4, MERC + 2, "[\"user\"]");
        post("/nzzndata/web/show/insertchargeaccountlog", admin, "mercId", "" + (MERC + 2), "chargeFee", "5000");
        // With no earlier balance, the first charge of 5000 becomes the balance, and the second of
        // 700 then adds to it: 5000 + 700 = 5700.
        assertEquals(5000, post("/nzzndata/web/show/selectmerchbal", user).get("message"));
        post("/nzzndata/web/show/insertchargeaccountlog", admin, "mercId", "" + (MERC + 2), "chargeFee", "700");
        assertEquals(5700, post("/nzzndata/web/show/selectmerchbal", user).get("message"));
    }

    @Test
    void nonAdminChargeIsRefused() {
        // Same route with a merchant token: the call must fail and, as checked in the table, leave
        // no log row with a fee of 9.
        Map<?, ?> answer = post("/nzzndata/web/show/insertchargeaccountlog", merchant, "mercId", "" + MERC, "chargeFee", "9");
        assertEquals("充值失败", answer.get("message"));
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM t_web_charge_account_log WHERE charge_fee = 9", Integer.class));
    }

    @Test
    void billsAndBalancesNetOfTodaysFees() {
        // Seeds MERC + 1 with today's balance of 800, one charged order of 30 made now and one
        // bill row; every balance read back through the routes must be 800 - 30 = 770.
        jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name) VALUES (?, 'Issue5 Two')", MERC + 1);
        jdbc.update("INSERT INTO t_web_charge_account_log (merc_id, charge_num, charge_fee) VALUES (?, 'I5-002', 800)", MERC + 1);
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (?, 800, 0, CURDATE())", MERC + 1);
        // is_fee 1 marks the order as charged, and create_at NOW() places it in today's window.
        jdbc.update("INSERT INTO t_datasvs_order_log (merc_id, prod_cd, fee, is_fee, create_at) VALUES (?, 'P5', 30, 1, NOW())", MERC + 1);
        jdbc.update("INSERT INTO t_web_merchant_bill (merc_id, month, total_amt, spend_amt) VALUES (?, '2025-03-31', 900, 100)", MERC + 1);
        String user = userToken("13900050503", 4, MERC + 1, "[\"user\"]");

        // The merchant's bill view carries both the netted balance and its bill rows.
        Map<?, ?> bill = (Map<?, ?>) post("/nzzndata/web/show/getmeachantbill", user).get("message");
        assertEquals(770, bill.get("balAmt"));
        assertEquals(1, ((List<?>) bill.get("webMerchantBills")).size());
        // The admin view of the same merchant's pay flow must report the same netted balance.
        Map<?, ?> flow = (Map<?, ?>) post("/nzzndata/web/show/getallpayflow", admin, "mercId", "" + (MERC + 1)).get("message");
        assertEquals(770, flow.get("balAmt"));

        // Paged balance listing for today; pageSize 100 keeps the row of MERC + 1 on the first
        // page among other merchants' rows. Its rows use column names such as merc_id and bal_amt,
        // not the camel-case keys of the other answers.
        Map<?, ?> page = (Map<?, ?>) post("/nzzndata/web/show/querymerchantbal", admin, "pageSize", "100", "dateInfo", TODAY).get("message");
        assertTrue(((List<?>) page.get("data")).stream().anyMatch(r -> ((Map<?, ?>) r).get("merc_id").equals(MERC + 1)
                && ((Number) ((Map<?, ?>) r).get("bal_amt")).intValue() == 770));
        // The charge log listing, searched by company name, returns rows that carry the merchant's
        // company name.
        Map<?, ?> logs = (Map<?, ?>) post("/nzzndata/web/show/getallchargeaccount", admin, "pageSize", "100", "searchCriteria", "Issue5 Two").get("message");
        assertTrue(((List<?>) logs.get("data")).stream().anyMatch(r -> "Issue5 Two".equals(((Map<?, ?>) r).get("companyName"))));
    }

    /** The search term filters the charge log listing and its count. */
    @Test
    void chargeLogSearchKeepsOnlyMatchingCompanies() {
        // Two merchants with one charge each; only the first name contains the search term, so
        // both the rows and the count must drop to one.
        jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name) VALUES (?, 'Issue16 Co'), (?, 'Other Co')", MERC + 3, MERC + 4);
        jdbc.update("INSERT INTO t_web_charge_account_log (merc_id, charge_num, charge_fee) VALUES (?, 'I16-1', 1), (?, 'I16-2', 2)", MERC + 3, MERC + 4);
        Map<?, ?> logs = (Map<?, ?>) post("/nzzndata/web/show/getallchargeaccount", admin, "pageSize", "100", "searchCriteria", "Issue16").get("message");
        List<?> data = (List<?>) logs.get("data");
        assertEquals(1, data.size());
        assertEquals("I16-1", ((Map<?, ?>) data.get(0)).get("chargeNum"));
        assertEquals(1, logs.get("count"));
    }

    @Test
    void uploadImageThenDeleteIt() throws Exception {
        // The answer's message is the public URL of the stored object, whose bytes must equal
        // those sent.
        String url = (String) upload("a.png", "image/png", png()).get("message");
        assertTrue(url.startsWith("https://portal-1250000000.cos.ap-shanghai.myqcloud.com/nzznWebShow/"), url);
        assertArrayEquals(png(), read(url));

        // The object key is the URL path without its leading slash, which is what deletefile
        // takes; after deletion the same URL must answer 404.
        String key = URI.create(url).getPath().substring(1);
        assertEquals("success", post("/nzzndata/web/show/deletefile", null, "fileName", key).get("message"));
        assertEquals(404, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    /** Two images uploaded within one second get their own keys, so neither replaces the other. */
    @Test
    void imagesUploadedInOneSecondAreBothKept() throws Exception {
        // Sleeps until 50 ms past the next whole second so both uploads below land in the same
        // second; for example, at 400 ms into a second it sleeps 650 ms. The two colours let the
        // reads show whether the second upload replaced the first.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);
        String first = (String) upload("a.png", "image/png", png(0x336699)).get("message");
        String second = (String) upload("b.png", "image/png", png(0x996633)).get("message");
        assertArrayEquals(png(0x336699), read(first));
        assertArrayEquals(png(0x996633), read(second));
    }

    @Test
    void uploadRefusesNonImagesAndLargeFiles() throws Exception {
        // Bytes that are no image are refused even with an image type, and a real PNG sent as
        // text/plain under a .txt name is refused too.
        assertEquals("error", upload("a.png", "image/png", "not an image".getBytes()).get("message"));
        assertEquals("error", upload("a.txt", "text/plain", png()).get("message"));
        // the servlet's multipart limit (1 MiB, as the code's own check) refuses it before the code sees it
        assertTrue(String.valueOf(upload("big.png", "image/png", new byte[1048577]).get("message")).contains("exceeds"));
    }

    @Test
    void ocrReadsThePhotoAndStoresIt() throws Exception {
        // The photo is sent as a data URL; the answer's message is itself a JSON string and is
        // parsed here.
        String b64 = Base64.getEncoder().encodeToString(png());
        JSONObject read = JSONObject.parseObject((String) post("/nzzndata/web/show/OCR", merchant,
                "photo", "data:image/png;base64," + b64, "suffix", "png").get("message"));
        assertEquals("成功", read.getString("info"));
        assertEquals("I18-SEQ", read.getString("business_no")); // the running settings (ApiTestBase), not the dev file
        assertTrue(read.getJSONArray("data").getJSONObject(0).getString("company_name").endsWith("有限公司"));
        // The URL in the answer must serve the same PNG bytes that were sent.
        assertArrayEquals(png(), read(read.getString("url")));

        // Base64 of plain text with no data URL prefix: the reader still answers, with the sample
        // company name as its fallback.
        JSONObject fallback = JSONObject.parseObject((String) post("/nzzndata/web/show/OCR", merchant,
                "photo", Base64.getEncoder().encodeToString("no photo".getBytes()), "suffix", "png").get("message"));
        assertEquals("示例公司", fallback.getJSONArray("data").getJSONObject(0).getString("company_name"));

        // a data URL with a quoted media type parameter reaches the reader as given
        JSONObject named = JSONObject.parseObject((String) post("/nzzndata/web/show/OCR", merchant,
                "photo", "data:image/png;name=\"licence.png\";base64," + b64, "suffix", "png").get("message"));
        assertEquals("成功", named.getString("info"));
    }

    @Test
    void mailsMonthlyBillAndSecretKey() throws Exception {
        // A bill for the month ending 2025-04-30 whose spend_detail the mailed body must carry;
        // the request writes the month with slashes, and a month with no bill makes the send fail.
        jdbc.update("INSERT INTO t_web_merchant_bill (merc_id, month, total_amt, spend_amt, spend_detail) VALUES (?, '2025-04-30', 700, 55, 'I5-BILL')", MERC);
        assertEquals("邮件已发送", post("/nzzndata/web/show/sendmail", merchant, "month", "2025/04/30", "mail", "m5@localhost").get("message"));
        assertEquals("发送邮件失败", post("/nzzndata/web/show/sendmail", merchant, "month", "2024/01/31", "mail", "m5@localhost").get("message"));
        assertEquals("邮件发送成功", post("/nzzndata/web/show/sendsecretkeytomail", merchant, "email", "k5@localhost", "content", "key-I5").get("message"));

        // Walks all captured mails and keeps the last body sent to each address; if nothing
        // reached an address, its variable stays null and the contains call below throws.
        String bill = null, key = null;
        for (MimeMessage m : greenMail.getReceivedMessages()) {
            String to = m.getAllRecipients()[0].toString(), body = String.valueOf(m.getContent());
            bill = to.equals("m5@localhost") ? body : bill;
            key = to.equals("k5@localhost") ? body : key;
        }
        assertTrue(bill.contains("I5-BILL"), bill);
        assertTrue(key.contains("key-I5"), key);
    }

    /** The attachment mail takes javademo.rar from the folder the start fills, as the approval mail does. */
    @Test
    void accessoryMailAttachesTheStartsFile() throws Exception {
        // Absolute path the mail service takes the attachment from; an empty file is enough when
        // none is there, since only the attachment's name is checked.
        Path rar = Paths.get("/docker/var/lib/javademo.rar");
        if (Files.notExists(rar)) {
            Files.createDirectories(rar.getParent());
            Files.write(rar, new byte[0]);
        }
        // The last received mail must be this one, with the attachment as its second body part.
        mailService.sendAccessoryMailTo("a16@localhost", "<p>I16</p>");
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals("a16@localhost", mails[mails.length - 1].getAllRecipients()[0].toString());
        assertEquals("javademo.rar", ((MimeMultipart) mails[mails.length - 1].getContent()).getBodyPart(1).getFileName());
    }

    /**
     * Builds a multipart request with one part named file, whose content type and file name are
     * set per call, and posts it with the admin token's headers; the JSON answer comes back as a
     * Map.
     */
    private Map<?, ?> upload(String name, String type, byte[] bytes) {
        HttpHeaders part = new HttpHeaders();
        part.setContentType(MediaType.parseMediaType(type));
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // getFilename is overridden to give the part a file name; that name and the part's type
        // are what the refusal checks differ on.
        body.add("file", new HttpEntity<>(new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        }, part));
        HttpHeaders headers = headers(admin);
        // Replaces the content type set by headers(admin) so the body is written as multipart form
        // data.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return rest.postForObject("/nzzndata/web/show/uploadimage", new HttpEntity<>(body, headers), Map.class);
    }

    /**
     * Default colour; the tests compare bytes from separate calls, so equal input must give equal
     * bytes.
     */
    private static byte[] png() throws Exception {
        return png(0x336699);
    }

    /**
     * A 4 by 3 RGB image with one pixel set to rgb; different colours give different bytes, which
     * lets a test tell two uploads apart.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads the whole body at a URL; try-with-resources closes the stream.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
