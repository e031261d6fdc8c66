package com.quariren.wx.entity;

import lombok.Data;

/**
 * One entry of a news (图文) reply.
 */
@Data
public class ArticleItem {
    private String title;
    private String description;
    private String picUrl;
    private String url;
}
