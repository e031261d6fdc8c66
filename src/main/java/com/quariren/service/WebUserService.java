package com.quariren.service;

import com.quariren.entity.webuser.WebUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * User account service built on the IService CRUD methods for WebUser. It adds login, session
 * check, logout, registration, SMS messages, password and phone changes, sub-accounts, back-office
 * users and the menu. login returns a String, and verifyUser receives both request and response,
 * so it can act on either.
 */
public interface WebUserService extends IService<WebUser> {


    /**
     * 登录
     * @param webUser
     * @return
     */
    String login(WebUser webUser);

    /**
     * 验证登录态
     * @param request
     * @param response
     * @return
     */
    WebUser verifyUser(HttpServletRequest request, HttpServletResponse response);

    /**
     * 退出登录
     * @param request
     * @param response
     */
    void logout(HttpServletRequest request, HttpServletResponse response);

    /**
     * 注册
     */
    void register(WebUser webUser);

    /**
     * 注册短信
     * @param webUser
     */
    void sendRegisterMessage(WebUser webUser);

    /**
     * 密码修改短信
     * @param webUser
     */
    void sendResetPsdMessage(WebUser webUser);

    /**
     * 修改信息
     * @param webUser
     * @param request
     */
    void updataUserInfo(WebUser webUser, HttpServletRequest request);

    /**
     * 修改密码
     * @param user
     * @param oldPsd
     */
    void resetPassword(WebUser user, String oldPsd);

    /**
     * 修改手机号码
     * @param webUser   用户信息
     * @param request   请求包
     */
    void changePhoneNum(WebUser webUser, HttpServletRequest request);

    /**
     * 修改手机号码发送短信
     * @param webUser   用户信息
     */
    void resetPhoneNumMessage(WebUser webUser);

    /**
     * 查询子账户
     * @param request
     * @param mercId
     * @return
     */
    List<WebUser> selectSubaccounts(HttpServletRequest request, Integer mercId);


    /**
     * 更新信息
     * @param request
     * @param webUser
     */
    void updateSubaccount(HttpServletRequest request, WebUser webUser);

    /**
     * 添加子账户
     * @param request
     * @param webUser
     */
    void insertSubaccount(HttpServletRequest request, WebUser webUser);

    /**
     * 获取所有后台用户
     * @param request
     * @return
     */
    List<WebUser> selectAllUser(HttpServletRequest request);

    /**
     * 新增后台用户
     * @param request
     * @param webUser
     */
    void insertUser(HttpServletRequest request, WebUser webUser);

    /**
     * 修改后台用户
     * @param request
     * @param webUser
     */
    void updateUser(HttpServletRequest request, WebUser webUser);

    /**
     * 获取全部菜单
     * @param request
     * @return
     */
    String getMenu(HttpServletRequest request);

}
