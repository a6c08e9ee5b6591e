/*
 * Advertisement record filled by fastjson, mapping the ad_ prefixed server fields to description,
 * link and picture.
 */
package com.qualalix.diamond.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class AD {

    @JSONField(name = "ad_description")
    public String description;

    @JSONField(name = "ad_hyperlink")
    public String link;

    @JSONField(name = "ad_path")
    public String picture;
}
