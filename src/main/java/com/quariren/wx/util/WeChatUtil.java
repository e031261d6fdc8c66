/*
 * Serves the WeChat server side. checkSignature verifies a request, parseXml flattens a pushed
 * message into a map, and the send methods build a reply from that map. Each reply starts with
 * reply(), which swaps sender and recipient and adds the time and message type. add() appends
 * child elements, and toXml() serialises the whole document without an XML declaration.
 */
package com.quariren.wx.util;

import com.quariren.wx.entity.ArticleItem;
import com.quariren.wx.entity.WeChatContant;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Signature check, pushed-message parsing and reply XML for the WeChat server.
 */
public class WeChatUtil {

    /**
     * The platform signs the sorted token, timestamp and nonce joined together with SHA-1.
     */
    public static boolean checkSignature(String signature, String timestamp, String nonce) {
        // Sorting puts the three strings in lexicographic order before joining: token "b",
        // timestamp "c" and nonce "a" join as "abc". A null timestamp or nonce makes the sort
        // throw.
        String[] parts = {WeChatContant.TOKEN, timestamp, nonce};
        Arrays.sort(parts);
        // getBytes() uses the platform default charset, and equals is case-sensitive, so only a
        // lower-case hex signature, as sha1Hex writes it, can match.
        return sha1(String.join("", parts).getBytes()).equals(signature);
    }

    /** Lower-case hex SHA-1 digest. */
    public static String sha1(byte[] data) {
        return DigestUtils.sha1Hex(data);
    }

    /**
     * Reads the pushed &lt;xml&gt; message: each child element name maps to its text.
     */
    public static Map<String, String> parseXml(HttpServletRequest request) throws Exception {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = request.getInputStream()) {
            // Only the root's direct children are read; a nested element contributes its
            // concatenated text under the outer element's name.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // getTextContent also returns CDATA text, and a repeated element name keeps
                    // only the last value.
                    map.put(node.getNodeName(), node.getTextContent());
                }
            }
        }
        return map;
    }

    public static String sendTextMsg(Map<String, String> requestMap, String content) throws Exception {
        Element xml = reply(requestMap, WeChatContant.RESP_MESSAGE_TYPE_TEXT);
        add(xml, "Content", content);
        return toXml(xml);
    }

    /**
     * Hands the conversation to the customer-service system; the platform forwards the user's
     * message itself, so the text is not part of the reply.
     */
    public static String transmitService(Map<String, String> requestMap, String content) throws Exception {
        // content is never read; the reply holds only the four head elements that reply() adds.
        return toXml(reply(requestMap, WeChatContant.RESP_MESSAGE_TYPE_TRANSFER));
    }

    public static String sendArticleMsg(Map<String, String> requestMap, List<ArticleItem> items) throws Exception {
        Element xml = reply(requestMap, WeChatContant.RESP_MESSAGE_TYPE_NEWS);
        // The count comes from the list, so it always equals the number of item elements; an empty
        // list gives ArticleCount 0 and an empty Articles element.
        add(xml, "ArticleCount", String.valueOf(items.size()));
        Element articles = add(xml, "Articles", null);
        for (ArticleItem article : items) {
            Element item = add(articles, "item", null);
            add(item, "Title", article.getTitle());
            add(item, "Description", article.getDescription());
            add(item, "PicUrl", article.getPicUrl());
            // A null article field still yields an element, just empty, because add() appends the
            // child either way.
            add(item, "Url", article.getUrl());
        }
        return toXml(xml);
    }

    /** Reply head: back to the sender, from the account the message was sent to. */
    private static Element reply(Map<String, String> requestMap, String msgType) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element xml = doc.createElement("xml");
        doc.appendChild(xml);
        // Sender and recipient are swapped from the request; a map without them gives empty
        // elements.
        add(xml, "ToUserName", requestMap.get("FromUserName"));
        add(xml, "FromUserName", requestMap.get("ToUserName"));
        // Seconds since the epoch: 1700000000123 ms becomes 1700000000.
        add(xml, "CreateTime", String.valueOf(System.currentTimeMillis() / 1000L));
        add(xml, "MsgType", msgType);
        return xml;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = parent.getOwnerDocument().createElement(name);
        // Without text the element stays empty, which lets containers such as Articles and item
        // take child elements instead.
        if (text != null) {
            child.setTextContent(text);
        }
        parent.appendChild(child);
        return child;
    }

    private static String toXml(Element xml) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The output starts at the <xml> root; the encoding setting has no effect on the
        // characters a StringWriter collects.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(xml.getOwnerDocument()), new StreamResult(out));
        return out.toString();
    }
}
