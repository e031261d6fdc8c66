/*
 * Calls the data product routes /api/test/{product} and /api/prod/{product} with an AES-encrypted
 * certificate number and checks answer codes, order logs and merchant balance. Setup runs once for
 * the class instance: it loads the supplier stubs, two merchants and product grants. bothRoutes is
 * the common path: a test call must add a charged row to the test log and leave the balance alone,
 * then a production call must log in the production log and take 100 off. Other tests check
 * refusals by input, merchant key, IP, product state, test quota, balance and supplier failure,
 * and that signature checking writes nothing sensitive to the output.
 */
package com.quariren.thirdapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quariren.ApiTestBase;
import com.quariren.integration.data.BspAPI;
import com.quariren.model.thirdapi.DataQueryRequest;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** The six data products on /api/test and /api/prod against the suppliers' stand-in. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ThirdApiTest extends ApiTestBase {

    /**
     * MERC holds every product and a balance of 10000; POOR has a balance of 50 with overdraft 30,
     * a PA0031 grant, and no PA0032 grant.
     */
    static final int MERC = 88001, POOR = 88002;
    /**
     * KEY is 16 bytes in UTF-8, so it gives an AES-128 key; it is stored as both merchants'
     * secret_key.
     */
    static final String KEY = "k8merchantKey016", ID = "110101199003074477";

    /**
     * PER_CLASS lets this non-static method run once for the instance; all tests share its rows,
     * so balances and logs carry over between tests.
     */
    @BeforeAll
    void data() {
        new ResourceDatabasePopulator(new FileSystemResource("stubs/suppliers.sql")).execute(jdbc.getDataSource());
        // MERC accepts calls from IPv4 and IPv6 loopback, listed with a comma and a space; POOR
        // has no IP list.
        jdbc.update("INSERT INTO t_web_merchant (merc_id, company_name, secret_key, ip_list) VALUES (?, 'Issue8 Co', ?, '127.0.0.1, 0:0:0:0:0:0:0:1'), (?, 'Issue8 Poor', ?, NULL)", MERC, KEY, POOR, KEY);
        for (String p : new String[] {"PA0031", "PA0011", "PA0021", "PE0051", "PA0041", "PC0011", "PA0033"}) {
            // Each grant has deal_fee 100, the amount a production call takes off; PA0033 gets a
            // single test call for the quota test.
            jdbc.update("INSERT INTO t_web_merchant_prod (pcode, merc_id, test_cnt, deal_fee, use_state) VALUES (?, ?, ?, 100, '1')", p, MERC, p.equals("PA0033") ? 1 : 5);
        }
        // MERC's PA0032 grant has use_state '0', which the product check refuses.
        jdbc.update("INSERT INTO t_web_merchant_prod (pcode, merc_id, test_cnt, deal_fee, use_state) VALUES ('PA0032', ?, 5, 100, '0'), ('PA0031', ?, 5, 100, '1')", MERC, POOR);
        jdbc.update("INSERT INTO t_datasvs_merchbal (merc_id, bal_amt, overdraft_amt, data_dt) VALUES (?, 10000, 0, CURDATE()), (?, 50, 30, CURDATE())", MERC, POOR);
    }

    /**
     * AES in ECB mode with PKCS5 padding, key taken as UTF-8 bytes, output in Base64, the form in
     * which the routes receive encrypted personal fields.
     */
    static String aes(String text, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Posts body as JSON; header, when given, is one name and value pair, used here for
     * X-Forwarded-For.
     */
    Map<?, ?> call(String env, String product, Map<String, Object> body, String... header) {
        HttpHeaders h = new HttpHeaders();
        if (header.length > 0) {
            h.set(header[0], header[1]);
        }
        return rest.postForObject("/api/" + env + "/" + product, new HttpEntity<>(body, h), Map.class);
    }

    /**
     * Base body of merchant, product and the certificate number encrypted with KEY; fields are
     * name and value pairs that add to or replace it, so ("appntCertNo", x) overrides the
     * encrypted one.
     */
    Map<String, Object> body(int merc, String prodCode, Object... fields) throws Exception {
        Map<String, Object> b = new HashMap<>(Map.of("mercId", merc, "prodCode", prodCode, "appntCertNo", aes(ID, KEY)));
        for (int i = 0; i < fields.length; i += 2) {
            b.put((String) fields[i], fields[i + 1]);
        }
        return b;
    }

    /**
     * Reads the merchant's balance row; queryForObject throws if the id has no row or more than
     * one.
     */
    BigDecimal balance(int merc) {
        return jdbc.queryForObject("SELECT bal_amt FROM t_datasvs_merchbal WHERE merc_id = ?", BigDecimal.class, merc);
    }

    /**
     * Counts MERC's rows for a product and fee flag: t_datasvs_order_logt holds test calls,
     * t_datasvs_order_log production calls.
     */
    int logs(String table, String prodCode, int isFee) {
        return jdbc.queryForObject("SELECT count(*) FROM " + table + " WHERE merc_id = ? AND prod_cd = ? AND is_fee = ?", Integer.class, MERC, prodCode, isFee);
    }

    /** Test route: answered, logged as a charged test call, balance untouched; production route: answered, logged, fee debited. */
    Map<?, ?> bothRoutes(String product, Map<String, Object> body, String okField, String okValue) {
        String prodCode = (String) body.get("prodCode");
        BigDecimal before = balance(MERC);
        // Each call gets its own copy of body.
        Map<?, ?> test = call("test", product, new HashMap<>(body));
        assertEquals("S000", test.get("code"), test.toString());
        // With okField null, the expected value must itself be null.
        assertEquals(okValue, okField == null ? null : field(test, okField), test.toString());
        assertEquals(1, logs("t_datasvs_order_logt", prodCode, 1));
        // compareTo rather than equals, so 10000 and 10000.00 count as equal.
        assertEquals(0, before.compareTo(balance(MERC)));
        Map<?, ?> prod = call("prod", product, new HashMap<>(body));
        assertEquals("S000", prod.get("code"), prod.toString());
        assertEquals(1, logs("t_datasvs_order_log", prodCode, 1));
        // For example, a balance of 10000 before must read 9900 after one production call at 100.
        assertEquals(0, before.subtract(new BigDecimal(100)).compareTo(balance(MERC)));
        return prod;
    }

    /**
     * Walks a dotted path from the answer's data map: "data.queryStatus" reads data, then data,
     * then queryStatus. A step that is no map throws ClassCastException, and a missing one
     * NullPointerException.
     */
    static Object field(Map<?, ?> resp, String path) {
        Object o = resp.get("data");
        for (String p : path.split("\\.")) {
            o = ((Map<?, ?>) o).get(p);
        }
        return o;
    }

    @Test
    void consumeablity() throws Exception {
        Map<?, ?> r = bothRoutes("consumeablity", body(MERC, "PA0031"), "data.queryStatus", "000");
        assertEquals("1", field(r, "data.firstChargeSign"));
    }

    @Test
    void indexv2() throws Exception {
        Map<?, ?> r = bothRoutes("indexv2", body(MERC, "PA0011", "queryIndexName", "indexA,indexDk"), "data.queryStatus", "000");
        assertEquals("200", field(r, "retCode"));
    }

    @Test
    void highWorthV1() throws Exception {
        bothRoutes("highWorthV1", body(MERC, "PA0021", "queryIndexName", "appntAccumpremium,tbsPayterm"), "data.queryStatus", "000");
    }

    @Test
    void employment() throws Exception {
        Map<?, ?> r = bothRoutes("employment", body(MERC, "PE0051", "businessName", "Acme"), "data.queryStatus", "000");
        assertEquals("1", field(r, "data.firstChargeSign"));
    }

    @Test
    void customerScoring() throws Exception {
        bothRoutes("customerScoring", body(MERC, "PA0041"), "queryStatus", "000");
    }

    @Test
    void financialBankBySearch() throws Exception {
        Map<String, Object> info = Map.of("idNumber", aes(ID, KEY), "vin", aes("LSVAM4187C2184847", KEY));
        // This product takes its encrypted fields inside financialProductsInfoReq instead of
        // appntCertNo, and reports success as retCode 000000.
        Map<?, ?> r = bothRoutes("financialBankBySearch", Map.of("mercId", MERC, "prodCode", "PC0011", "financialProductsInfoReq", info), "retCode", "000000");
        assertEquals("RISKASS_VR_A02", field(r, "serverName"));
    }

    @Test
    void badRequestsAreRefused() throws Exception {
        Map<String, Object> noMerc = body(MERC, "PA0031");
        noMerc.remove("mercId");
        // Answers and messages pair by index; each body lacks one thing in turn: a known product
        // code, mercId, queryIndexName, businessName, a vin, or financialProductsInfoReq.
        Map<?, ?>[] answers = {
            call("test", "consumeablity", body(MERC, "PA9999")),
            call("prod", "consumeablity", noMerc),
            call("test", "indexv2", body(MERC, "PA0011")),
            call("test", "employment", body(MERC, "PE0051")),
            call("test", "financialBankBySearch", Map.of("mercId", MERC, "prodCode", "PC0011", "financialProductsInfoReq", Map.of("idNumber", aes(ID, KEY)))),
            call("test", "financialBankBySearch", Map.of("mercId", MERC, "prodCode", "PC0011"))};
        String[] messages = {"产品编号错误", "商户id不能为空", "查询指数不能为空", "企业雇佣关系查询公司名必填", "vin,licenseNo必传其一", "金融产品信息不能为空"};
        for (int i = 0; i < answers.length; i++) {
            assertEquals("F000", answers[i].get("code"));
            assertEquals(messages[i], answers[i].get("msg"));
        }
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void signatureCheckLogsNoSignatureOrPersonalData(CapturedOutput out) throws Exception {
        // Signs the sorted request fields with HMAC-SHA1 under KEY, built as BspAPI builds it;
        // checkSign must accept it while no captured output holds the signature, the ID number or
        // the card number.
        DataQueryRequest r = new DataQueryRequest();
        r.setMercId(MERC);
        r.setProdCd("PA0031");
        r.setReqSeqId("seq-16");
        r.setIdNumber(ID);
        r.setBankCardNumber("6222020200112233445");
        String sign = BspAPI.hmacSHA1(KEY, BspAPI.makeQueryString(r.toSortedMap(), null), "utf-8");
        r.setSignture(sign);
        assertTrue(r.checkSign(KEY));
        assertFalse(out.getAll().contains(sign) || out.getAll().contains(ID) || out.getAll().contains("6222020200112233445"));
    }

    @Test
    void merchantKeyIpAndProductAreChecked() throws Exception {
        // A certificate number encrypted with another key fails the key check, and an unknown
        // merchant id fails the merchant lookup.
        assertEquals("商户信息异常by secretKey error", call("prod", "customerScoring", body(MERC, "PA0041", "appntCertNo", aes(ID, "another-key-0016"))).get("msg"));
        assertEquals("商户信息异常", call("prod", "customerScoring", body(88999, "PA0041")).get("msg"));
        // An X-Forwarded-For address outside MERC's IP list gives F002.
        Map<?, ?> ip = call("prod", "customerScoring", body(MERC, "PA0041"), "X-Forwarded-For", "10.9.9.9");
        assertEquals("F002", ip.get("code"));
        assertEquals("商户IP信息异常by ip addr error", ip.get("msg"));
        // A disabled grant and a merchant with no such grant both give F003.
        assertEquals("F003", call("test", "consumeablity", body(MERC, "PA0032")).get("code"));
        assertEquals("F003", call("test", "consumeablity", body(POOR, "PA0032")).get("code"));
    }

    @Test
    void testQuotaAndBalanceAreChecked() throws Exception {
        // PA0033 allows one test call, so the first succeeds and the second hits the quota.
        assertEquals("S000", call("test", "consumeablity", body(MERC, "PA0033")).get("code"));
        Map<?, ?> quota = call("test", "consumeablity", body(MERC, "PA0033"));
        assertEquals("F004", quota.get("code"));
        assertEquals("测试次数已用完", quota.get("msg"));
        // POOR's 50 plus overdraft 30 makes 80, less than the fee of 100, so the call gets F006
        // and the balance stays 50.
        Map<?, ?> poor = call("prod", "consumeablity", body(POOR, "PA0031"));
        assertEquals("F006", poor.get("code"));
        assertEquals(0, new BigDecimal(50).compareTo(balance(POOR)));
    }

    @Test
    void supplierFailuresAreNotCharged() throws Exception {
        BigDecimal before = balance(MERC);
        try {
            // A wrong supplier password makes the supplier answer 401, passed back as F009;
            // supplier URLs the test expects to be unreachable then give F010 on both routes.
            jdbc.update("UPDATE t_datasvs_supplier SET sys_para = '{\"username\":\"s048-user\",\"password\":\"wrong\"}' WHERE serve_prd = 'S048'");
            Map<?, ?> refused = call("prod", "employment", body(MERC, "PE0051", "businessName", "Acme"));
            assertEquals("F009", refused.get("code"));
            assertEquals("401", field(refused, "retCode"));
            jdbc.update("UPDATE t_datasvs_supplier SET api_url = 'http://127.0.0.1:1/down,http://127.0.0.1:1/down' WHERE serve_prd = 'S048'");
            assertEquals("F010", call("test", "employment", body(MERC, "PE0051", "businessName", "Acme")).get("code"));
            assertEquals("F010", call("prod", "employment", body(MERC, "PE0051", "businessName", "Acme")).get("code"));
        } finally {
            // Reloading the stub SQL in finally restores the supplier row for later tests even
            // when an assertion fails.
            new ResourceDatabasePopulator(new FileSystemResource("stubs/suppliers.sql")).execute(jdbc.getDataSource());
        }
        // No failure touches the balance; the two production failures are logged with is_fee 0.
        assertEquals(0, before.compareTo(balance(MERC)));
        assertEquals(2, logs("t_datasvs_order_log", "PE0051", 0));
    }
}
