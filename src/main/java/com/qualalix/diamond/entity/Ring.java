/*
 * Ring product record mapped by fastjson. The numbered product_item_img fields become named
 * pictures. The brand appears twice: as flat brandId, brandTitle, brandLogo and brandContent
 * fields, and as an unannotated Brand object.
 */
package com.qualalix.diamond.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.LinkedHashMap;

public class Ring {

    @JSONField(name = "numid")
    public int id;

    //主图
    @JSONField(name = "product_item_photo")
    public String mainPicture;

    //详情
    @JSONField(name = "product_item_img_1")
    public String detailPicture;

    //以缘圈型
    @JSONField(name = "product_item_img_2")
    public String detailLeft;

    //戴入后
    @JSONField(name = "product_item_img_3")
    public String detailRight;

    //显示用钻石
    @JSONField(name = "product_item_img_diamond")
    public String diamond;

    //款式用图
    @JSONField(name = "product_item_img_try")
    public String try_in;

    @JSONField(name = "product_brand_img")
    public String brandLogo;

    @JSONField(name = "product_brand_id")
    public int brandId;

    @JSONField(name = "product_brand_name")
    public String brandTitle;

    @JSONField(name = "product_brand_content")
    public String brandContent;

    public Brand brand;
    
    /**
     * The LinkedHashMap keeps the float pairs in the order they were inserted.
     */
    public LinkedHashMap<Float, Float> carat_data;
}
