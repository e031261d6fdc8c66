/*
 * Exposes WeChat endpoints under /web and passes nearly all work to WeChatService, wrapping
 * page-facing results in ApiReturn. GET /web/wechat answers the platform's server check, and POST
 * /web/wechat hands each pushed message to the service and returns its reply XML as the response
 * body. The config, openid and menu endpoints give a page the JS-SDK settings, the logged-in
 * user's profile fields and the OAuth authorize URL.
 */
package com.quariren.wx;

import com.quariren.entity.webuser.ApiReturn;
import com.quariren.wx.service.WeChatService;
import com.quariren.wx.util.WeChatUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web")
public class TokenController {
    @Autowired
    private WeChatService weChatService;

    @RequestMapping(value = "wechat", method = RequestMethod.GET)
    public String checkSignature(
            @RequestParam("signature") String signature,
            @RequestParam("timestamp") String timestamp,
            @RequestParam("nonce") String nonce,
            @RequestParam("echostr") String echostr) { //签名

        // A failed check returns null, so echostr is sent back only for a request whose signature
        // validates.
        return WeChatUtil.checkSignature(signature, timestamp, nonce) ? echostr : null;
    }

    @RequestMapping(value = "wechat", method = RequestMethod.POST)
    public String processMsg(HttpServletRequest request) {
        return weChatService.processRequest(request);
    }

    @PostMapping(value = "wechat-config")
    public ApiReturn<Map> getWeixinConfig(HttpServletRequest request, @RequestParam("url") String url) {
        return new ApiReturn<Map>().setMessage(weChatService.getWxConfig(request, url));
    }

    @PostMapping(value = "wechat-openid")
    public ApiReturn<Map> wechatOpenID(String code) {
        return new ApiReturn<Map>().setMessage(weChatService.getWechatInfoByCode(code));
    }

    @RequestMapping(value = "wx-menu")
    public ApiReturn<String> enterPage(@RequestParam("pageUrl") String purl) throws Exception {
        System.out.print("----------" + purl);
        return new ApiReturn<String>().setMessage(weChatService.getRedirectUrl(purl));

    }

    @RequestMapping(value = "/getConfig", method = RequestMethod.POST)
    public ApiReturn<Map> getConfig(HttpServletRequest request, @RequestParam(required = true) String requestUrl) {
        return new ApiReturn<Map>()
                .setCode(HttpStatus.OK.value()).setMessage(weChatService.getWxConfig(request, requestUrl));
    }

}
