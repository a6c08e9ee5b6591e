/*
 * Brand record deserialized by fastjson: the server's numid becomes id, and the product_brand_
 * fields become title, logo and description.
 */
package com.qualalix.diamond.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 品牌
 */
public class Brand {

    @JSONField(name = "numid")
    public int id;
    
    @JSONField(name = "product_brand_name")
    public String title;
    
    @JSONField(name = "product_brand_img")
    public String logo;
    
    @JSONField(name = "product_brand_content")
    public String description;
}
