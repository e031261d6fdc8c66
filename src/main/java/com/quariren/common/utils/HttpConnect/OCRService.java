/*
 * Posts a signed request to an OCR HTTP endpoint, optionally uploads the decoded photo to COS
 * storage, and returns either the endpoint's reply with the upload URL spliced in or a fixed JSON
 * template. The static fields are filled from nzzn.ocr.info.* by settings when Spring injects the
 * bean. They are shared by every instance and by the static helpers, so doOCRConnect relies on
 * settings having run first. toSortedMap and toObjSortedMap build the same seven parameters.
 * signture hashes them, and doOCRConnect sends them with the signature and the photo.
 */
package com.quariren.common.utils.HttpConnect;

import com.alibaba.fastjson.JSONObject;
import com.quariren.integration.data.BspAPI;
import com.quariren.service.impl.COSFileService;
import com.quariren.web.facade.bean.DataContent;

import java.io.UnsupportedEncodingException;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.util.Base64Utils;

@Service
@ConfigurationProperties(prefix = "nzzn")
public class OCRService {
    /**
     * Static, so one set of values serves every instance and every static helper; main overwrites
     * them directly.
     */
    private static int mercId;
    private static String prodCd;
    private static String name;
    private static String reqSeqId;
    private static String idNumber;
    private static String phoneNumber;
    private static String bankCardNumber;
    private static String signture;
    private static String ocrUrl;
    private final static Logger logger = LoggerFactory.getLogger(OCRService.class);

    @Autowired
    private COSFileService cosFileService;

    // 读取当前运行配置中的 nzzn.ocr.info.*
    @Autowired
    private void settings(Environment env) {
        // getRequiredProperty throws if a key is absent, and parseInt throws NumberFormatException
        // if mercId is not an integer, so bean creation fails on bad config.
        mercId = Integer.parseInt(env.getRequiredProperty("nzzn.ocr.info.mercId"));
        prodCd = env.getRequiredProperty("nzzn.ocr.info.prodCd");
        name = env.getRequiredProperty("nzzn.ocr.info.name");
        reqSeqId = env.getRequiredProperty("nzzn.ocr.info.reqSeqId");
        idNumber = env.getRequiredProperty("nzzn.ocr.info.idNumber");
        phoneNumber = env.getRequiredProperty("nzzn.ocr.info.phoneNumber");
        bankCardNumber = env.getRequiredProperty("nzzn.ocr.info.bankCardNumber");
        // This configured value is later passed to signture() as the HMAC key.
        signture = env.getRequiredProperty("nzzn.ocr.info.signture");
        ocrUrl = env.getRequiredProperty("nzzn.ocr.info.Url");
    }


    /**
     * Standalone run that sets the parameters by hand, signs with key "123", posts to a fixed URL
     * and prints the reply.
     */
    public static void main(String[] args){
        mercId = 10001;
        prodCd = "A100";
        name = "demo_user";
        reqSeqId = "1100091188007";
        idNumber = "110101199001010000";
        phoneNumber = "13800000000";
        bankCardNumber = "88888888";

        DataContent dataContent = new DataContent();
        dataContent.setPhoto("--");
        signture = signture("123");

        SortedMap<String, String> Map = toSortedMap();
        Map.put("signture", signture);
        Map.put("dataContent", "");
        String Url = "http://203.0.113.10:8082/antifraud/juhe/juhetest";
        String param = JSONObject.toJSONString(Map);
        String result = HttpRequest.doRequest(param, Url);

        System.out.println(result);
    }

    public String doOCRConnect(DataContent dataContent){
        // The signature covers only the seven identity parameters, not the photo; it is null if
        // signing throws.
        String sign = signture(signture);
        String url = "";

        String  suffix = dataContent.getSuffix();

        // TreeMap keeps keys sorted, so the JSON body lists them alphabetically, with dataContent
        // as a nested object holding only photo.
        SortedMap<String, Object> Map = toObjSortedMap();
        Map.put("signture", sign);
        Map.put("dataContent", new JSONObject().fluentPut("photo", dataContent.getPhoto()));
        String param = JSONObject.toJSONString(Map);

        String result = HttpRequest.doRequest(param, ocrUrl);

        // A null reply becomes empty, which then fails the "成功" check and yields the template.
        if (result == null)
            result = "";

        String BASE64Photo = dataContent.getPhoto();

        if ( BASE64Photo != null)
            BASE64Photo = BASE64Photo.substring(BASE64Photo.indexOf(",") + 1);

        // 照片上传到cos
        if(suffix != null && BASE64Photo != null && isFileNameSuffix(suffix)){
            byte[] imgBytes = null;

            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                imgBytes = Base64Utils.decode(BASE64Photo.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logger.info("转换异常");
            }

            // A random UUID name keeps uploads from overwriting each other, e.g.
            // OCRPhoto/<uuid>.jpg.
            String cosPath = "OCRPhoto/" + UUID.randomUUID().toString() +  "." + suffix;

            url = this.cosFileService.uploadFile(imgBytes, cosPath);
        }

        // 返回错误信息或空信息时
        if(!result.contains("成功")) {
            // The template echoes the upload url (empty if nothing was uploaded) and leaves other
            // fields blank except company_name.
            url = "{\n" + "\t\"info\": \"\",\n" + "\t\"url\": \"" + url + "\",\n" + "\t\"business_no\": \"\",\n" +
                    "\t\"disoise_time\": \"\",\n" + "\t\"data\": [{\n" + "\t\t\"registration_code\": null,\n" +
                    "\t\t\"scope\": \"\",\n" + "\t\t\"owner_name\": \"\",\n" + "\t\t\"company_name\": \"示例公司\",\n" +
                    "\t\t\"address\": \"\",\n" + "\t\t\"credit_code\": \"\",\n" + "\t\t\"company_type\": \"\",\n" +
                    "\t\t\"start_time\": \"\",\n" + "\t\t\"reg_capital\": \"\",\n" + "\t\t\"type\": \"\",\n" +
                    "\t\t\"serial_number\": null,\n" + "\t\t\"paidin_capital\": null,\n" +
                    "\t\t\"operating_period\": \"\",\n" + "\t\t\"url\": null\n" + "\t}],\n" + "\t\"code\": \"\",\n" +
                    "\t\"message\": \"\",\n" + "\t\"reserve\": \"\"\n" + "}";

            // 返回自定义信息
            return url;
        }else if ( url != ""){
            // Inserts the url after the first comma, e.g. {"a":1,"b":2} becomes
            // {"a":1,"url":"x","b":2}; with no comma it lands at index 0.
            StringBuilder withUrl = new StringBuilder(result);
            withUrl.insert(withUrl.indexOf(",") + 1, "\"url\":\"" + url + "\",");

            result = withUrl.toString();
        }

        // 返回API接口信息
        return result;
    }

    private static boolean isFileNameSuffix(String suffix) {
        // Rejecting both separators stops the suffix from adding directories to the COS path.
        return suffix.indexOf('/') < 0 && suffix.indexOf('\\') < 0;
    }

    /**
     * Builds a query string from the sorted parameters and HMAC-SHA1 signs it with secretKey. Any
     * exception is printed and null is returned.
     */
    public static String signture(String secretKey) {
        SortedMap<String, String> paramData = toSortedMap();
        String HmacSHA1Encrypt = null;

        try {
            String materialForSign = BspAPI.makeQueryString(paramData, null);
            HmacSHA1Encrypt = BspAPI.hmacSHA1(secretKey, materialForSign, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HmacSHA1Encrypt;
    }

    /**
     * TreeMap orders keys as bankCardNumber, idNumber, mercId, name, phoneNumber, prodCd,
     * reqSeqId. That order fixes the signed material.
     */
    public static SortedMap<String, String> toSortedMap() {
        SortedMap<String, String> sortedMap = new TreeMap();

        sortedMap.put("mercId", mercId + "");
        sortedMap.put("prodCd", prodCd);
        sortedMap.put("name", name);
        sortedMap.put("reqSeqId", reqSeqId);
        sortedMap.put("idNumber", idNumber);
        sortedMap.put("phoneNumber", phoneNumber);
        sortedMap.put("bankCardNumber", bankCardNumber);

        return sortedMap;
    }

    /**
     * Same entries as toSortedMap, but Object-valued so the caller can add a nested JSON object.
     */
    public static SortedMap<String, Object> toObjSortedMap() {
        SortedMap<String, Object> sortedMap = new TreeMap();

        sortedMap.put("mercId", mercId + "");
        sortedMap.put("prodCd", prodCd);
        sortedMap.put("name", name);
        sortedMap.put("reqSeqId", reqSeqId);
        sortedMap.put("idNumber", idNumber);
        sortedMap.put("phoneNumber", phoneNumber);
        sortedMap.put("bankCardNumber", bankCardNumber);

        return sortedMap;
    }

}
