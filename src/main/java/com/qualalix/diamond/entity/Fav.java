/*
 * Favourite record mapped by fastjson: the server's numid fills id while the server's id fills
 * p_id, and thumbnail has no annotation, so it binds by its own name.
 */
package com.qualalix.diamond.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 收藏
 */
public class Fav {

    @JSONField(name = "numid")
    public int id;

    @JSONField(name = "id")
    public int p_id;

    @JSONField(name = "product_item_photo")
    public String p_pic;

    @JSONField(name = "product_item_name")
    public String p_name;

    @JSONField(name = "photo")
    public String fav_pic;

    @JSONField(name = "member_collect_note")
    public String remark;
    
    public String thumbnail;
}
