/*
 * Serves front-end user routes under /nzzndata/web: login, menu, captcha, registration and SMS
 * requests, phone and password changes, user and sub-account management, a key-pair generation
 * route, and two invocation-count exports. Most handlers delegate straight to WebUserService and
 * wrap either its return value or a fixed success text in ApiReturn with code 200. Because the
 * code is 200 whenever a handler returns, a failure must leave as an exception. The captcha and
 * export routes return nothing and hand the raw HttpServletResponse to their service.
 */
package com.quariren.web.controller;

import com.quariren.common.utils.RsaUtils;
import com.quariren.entity.webuser.ApiReturn;
import com.quariren.entity.webuser.WebUser;
import com.quariren.integration.data.BaseException;
import com.quariren.service.WebUserService;
import com.quariren.service.impl.CaptchaService;
import com.quariren.service.impl.schedule.MerchBalServices;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>description: 前端用户相关接口</p>
 */
@RestController
@RequestMapping("/nzzndata/web")
public class WebUserController
{
    private static final Logger logger = LoggerFactory.getLogger(WebUserController.class);

    @Autowired
    private WebUserService webuserService;

    @Autowired
    private CaptchaService captchaService;

    @Autowired
    private MerchBalServices merchBalServices;

    /**
     * A liveness probe that touches no service.
     */
    @GetMapping("/clientuser/ping")
    public String ping()
    {
        return "pong";
    }
    @PostMapping("/clientuser/login")
    public ApiReturn<String> login(WebUser webuser)
    {
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage(webuserService.login(webuser));
    }

    @GetMapping("/clientuser/getMenu")
    public ApiReturn<String> getMenu(HttpServletRequest request)
    {
       // The menu string comes from the service, which is given the request.
       return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage(webuserService.getMenu(request));
    }

    /**
     * key is a required query parameter and goes unchanged to RsaUtils.generateKey together with
     * two fixed absolute file paths and a size of 2048, so the process needs write access to that
     * directory.
     */
    @GetMapping("/clientuser/ssh")
    public String ssh(@RequestParam String key, HttpServletRequest request){
        // Both failure paths return the same text: a failed role check returns it at once, and any
        // exception from verifyUser, the roles lookup or key generation is caught below, so
        // callers cannot tell them apart.
        try{
            // an existing key pair is replaced only by an admin; the first pair needs no login
            if (new File("/wdzj/java/trade-admin/key/id_rsa").exists()
                    && !webuserService.verifyUser(request, null).getRoles().contains("admin")) {
                return "fail";
            }
            RsaUtils.generateKey("/wdzj/java/trade-admin/key/id_rsa.pub","/wdzj/java/trade-admin/key/id_rsa",key, 2048);
            return "ok";
        }catch (Exception e){
            return "fail";
        }
    }

    @GetMapping("/clientuser/verifycode")
    public void getVerificationCode(HttpServletResponse response, String random)
    {
        try
        {
            // The random parameter and the response go to CaptchaService together; this method
            // returns void, so any output comes from what the service does with the response.
            captchaService.captcha(response, random);
        }catch (RuntimeException e){
            logger.error(e.getMessage());
            // Only RuntimeException is caught: its message is logged and replaced by a
            // BaseException with a fixed text, without the original as a cause.
            throw new BaseException("获取验证码失败");
        }
    }

    @PostMapping("/clientuser/verifyuser")
    public ApiReturn<WebUser> verifyUser(HttpServletRequest request, HttpServletResponse response)
    {
        // The WebUser resolved by the service is returned, and here the real response object is
        // passed, unlike the null passed from the ssh route.
        return new ApiReturn<WebUser>().setCode(HttpStatus.OK.value()).setMessage(webuserService.verifyUser(request, response));
    }
    
    @PostMapping("/clientuser/logout")
    public ApiReturn<String> logout(HttpServletRequest request, HttpServletResponse response)
    {
        webuserService.logout(request, response);
        // The success text is returned whenever logout completes without throwing.
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("退出成功");

    }
    
    @PostMapping("/clientuser/register")
    public ApiReturn<String> register(WebUser webUser)
    {
        // Registration binds WebUser from form parameters, like login.
        webuserService.register(webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("注册成功");
    }


    @PostMapping("/clientuser/registermessage")
    public ApiReturn<String> sendRegisterMessage(WebUser webUser)
    {
        // The register and reset-password SMS routes both pass only the bound WebUser and return a
        // fixed sent message.
        webuserService.sendRegisterMessage(webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("短信已发送成功");
    }


    @PostMapping("/clientuser/resetPsdMessage")
    public ApiReturn<String> resetPsdMessage(WebUser webUser)
    {
        webuserService.sendResetPsdMessage(webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("短信已发送成功");
    }
    
    @PostMapping("/clientuser/changephonenum")
    public ApiReturn<String> changePhoneNum(WebUser webUser, HttpServletRequest request)
    {
        // Changing the phone number also passes the request to the service along with the bound
        // fields.
        webuserService.changePhoneNum(webUser, request);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("修改手机号码成功");
    }
    
    @PostMapping("/clientuser/resetphonenummessage")
    public ApiReturn<String> resetPhoneNumMessage(WebUser user)
    {
        webuserService.resetPhoneNumMessage(user);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("重置密码短信已发送成功");
    }
    
    @PostMapping("/clientuser/resetPassword")
    public ApiReturn<String> resetPassword(WebUser user, String oldPsd)
    {
        // oldPsd arrives as a separate request parameter next to the bound WebUser fields.
        webuserService.resetPassword(user,oldPsd);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("重置密码成功");
    }
    
    @PostMapping("/clientuser/updatauserinfo")
    public ApiReturn<String> updataUserInfo(WebUser user, HttpServletRequest request)
    {
        // User info updates take the request so the service can act on it alongside the new
        // values.
        webuserService.updataUserInfo(user, request);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("更新用户信息成功");
    }
    
    @PostMapping("/clientuser/selectsubaccounts")
    public ApiReturn<List> selectSubaccounts(HttpServletRequest request, Integer mercId)
    {
        // mercId is an Integer, so it binds as null when absent; the raw List from the service is
        // returned as is.
        return new ApiReturn<List>().setCode(HttpStatus.OK.value()).setMessage(webuserService.selectSubaccounts(request, mercId));
    }
    
    @PostMapping("/clientuser/updatesubaccount")
    public ApiReturn<String> updateSubaccounts(HttpServletRequest request, WebUser webUser)
    {
        // Sub-account edits and inserts pass the request and the bound WebUser, then return a
        // fixed text.
        webuserService.updateSubaccount(request, webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }
    
    @PostMapping("/clientuser/insertsubaccount")
    public ApiReturn<String> insertSubaccounts(HttpServletRequest request, WebUser webUser)
    {
        webuserService.insertSubaccount(request, webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }
    
    @PostMapping("/clientuser/selectalluser")
    public ApiReturn<List> selectAllUser(HttpServletRequest request)
    {
        // Returns the service's raw user List unchanged.
        return new ApiReturn<List>().setCode(HttpStatus.OK.value()).setMessage(webuserService.selectAllUser(request));
    }
    
    @PostMapping("/clientuser/insertuser")
    public ApiReturn<String> insertUser(HttpServletRequest request, WebUser webUser)
    {
        // User inserts and updates follow the same request plus bound WebUser pattern as
        // sub-accounts.
        webuserService.insertUser(request, webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("新增成功");
    }
    
    @PostMapping("/clientuser/updateuser")
    public ApiReturn<String> updateUser(HttpServletRequest request, WebUser webUser)
    {
        webuserService.updateUser(request, webUser);
        return new ApiReturn<String>().setCode(HttpStatus.OK.value()).setMessage("修改成功");
    }

    /**
     * 统计供应商总调用量
     */
    @GetMapping("/download/supplierInvokeInfo")
    public void supplierInvokeInfo(@RequestParam(defaultValue = "2019/12/31") String startTime, @RequestParam(defaultValue = "2099/12/31") String endTime, HttpServletResponse response) throws Exception {
        // Omitted startTime and endTime fall back to the annotation defaults, giving a wide
        // window; the strings go unparsed to MerchBalServices, which also receives the response.
        merchBalServices.exportSupplierInvokeInfo(startTime, endTime,response);
    }

    /**
     * 统计商户总调用量
     */
    @GetMapping("/download/merchantInvokeInfo")
    public void merchantInvokeInfo(@RequestParam(defaultValue = "2019/12/31") String startTime, @RequestParam(defaultValue = "2099/12/31") String endTime, HttpServletResponse response) throws Exception {
        // Same defaults as the supplier export; apart from the method called, the only difference
        // is the extra empty-string argument.
        merchBalServices.exportMerchantInvokeInfo(startTime, endTime, "", response);
    }
}
