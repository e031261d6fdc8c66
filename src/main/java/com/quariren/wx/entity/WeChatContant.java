/*
 * Constant strings for WeChat message handling: the server token used by
 * WeChatUtil.checkSignature, the incoming message and event type values, and the reply type
 * values.
 */
package com.quariren.wx.entity;

/**
 * WeChat message constants and the server token set on the platform for the signature check.
 */
public class WeChatContant {
    /** Token entered in the official account's server settings. */
    public static final String TOKEN = "quariren";

    /**
     * Request MsgType values, compared against the MsgType text that WeChatUtil.parseXml reads
     * from a pushed message.
     */
    public static final String REQ_MESSAGE_TYPE_TEXT = "text";
    public static final String REQ_MESSAGE_TYPE_IMAGE = "image";
    public static final String REQ_MESSAGE_TYPE_VOICE = "voice";
    public static final String REQ_MESSAGE_TYPE_VIDEO = "video";
    public static final String REQ_MESSAGE_TYPE_LOCATION = "location";
    public static final String REQ_MESSAGE_TYPE_LINK = "link";
    public static final String REQ_MESSAGE_TYPE_EVENT = "event";

    public static final String EVENT_TYPE_SUBSCRIBE = "subscribe";
    public static final String EVENT_TYPE_UNSUBSCRIBE = "unsubscribe";
    /**
     * Case matters: these three are upper case while subscribe values are lower case, and
     * EVENT_TYPE_LOCATION differs from REQ_MESSAGE_TYPE_LOCATION only in case, so comparisons must
     * be exact.
     */
    public static final String EVENT_TYPE_SCAN = "SCAN";
    public static final String EVENT_TYPE_LOCATION = "LOCATION";
    public static final String EVENT_TYPE_CLICK = "CLICK";

    /**
     * Reply MsgType values that WeChatUtil writes into the reply head.
     */
    public static final String RESP_MESSAGE_TYPE_TEXT = "text";
    public static final String RESP_MESSAGE_TYPE_TRANSFER = "transfer_customer_service";
    public static final String RESP_MESSAGE_TYPE_NEWS = "news";
}
