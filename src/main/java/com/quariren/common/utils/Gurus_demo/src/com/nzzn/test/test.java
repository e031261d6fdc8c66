/*
 * Command-line driver that sets static request fields, signs them, and posts them as JSON to a
 * local anti-fraud endpoint, printing the signature and the reply. BspAPI computes the signature
 * as an HMAC-SHA1 over a query string built from the same sorted map. toSortedMap must therefore
 * read the fields after they are set, and the signature joins the map only after signing.
 */
package com.quariren.common.utils.Gurus_demo.src.com.nzzn.test;

import com.alibaba.fastjson.JSONObject;
import com.quariren.common.utils.HttpConnect.HttpRequest;
import com.quariren.integration.data.BspAPI;

import java.util.SortedMap;
import java.util.TreeMap;

public class test {

    private static int mercId;
    private static String prodCd;
    private static String name;
    private static String reqSeqId;
    private static String idNumber;
    private static String phoneNumber;
    private static String bankCardNumber;
    private static String signture;
    private static String userIp;
    private static String imei;
    private static String idfa;
    public static void main(String[] args){
        mercId = 10001;
        prodCd = "CR0003";
        name = "";
        reqSeqId = "1100091188007";
        idNumber = "";
        phoneNumber = "";
        bankCardNumber = "";
        // Signing must come after the assignments above, because signture reads these static
        // fields through toSortedMap.
        signture = signture("YOUR_SECRET_KEY");
        System.out.println("signture = " + signture );

        /*调用接口*/
        SortedMap<String, String> Map = toSortedMap();
        // The signature entry is added after signing, so it is not part of the signed string.
        Map.put("signture",signture);
        String Url ="http://localhost:8082/antifraud/api/goldenWitApi";
        String param = JSONObject.toJSONString(Map);
        String result = HttpRequest.doRequest(param, Url);

        System.out.println(result);

    }

    /*signture的生成*/
    public static String signture(String secretKey){
        SortedMap<String, String> paramData = toSortedMap();
        String hmacSHA1 = null;
        try {
            String makeQueryString = BspAPI.makeQueryString(paramData, null);
            hmacSHA1 = BspAPI.hmacSHA1(secretKey, makeQueryString, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hmacSHA1;
    }


    /********************************************工具类****************************************************************/

    public static SortedMap<String, String> toSortedMap(){
        // A TreeMap orders its keys as strings, so iteration order does not depend on insertion
        // order. mercId becomes a string by concatenation.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("mercId", mercId +"");
        map.put("prodCd", prodCd);
        map.put("name", name);
        map.put("reqSeqId", reqSeqId);
        map.put("idNumber", idNumber);
        map.put("phoneNumber", phoneNumber);
        map.put("bankCardNumber", bankCardNumber);

        return map;
    }


}
