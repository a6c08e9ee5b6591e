/*
 * Gallery picture record deserialized by fastjson, with two derived values. getPublishDate
 * reformats the raw yyyy-MM-dd string through CommonUtils.commonTime. isAgree tells whether the
 * current token appears in the comma-separated praiseId list.
 */
package com.qualalix.diamond.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qualalix.diamond.App;
import com.qualalix.diamond.utils.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * 晒秀图model
 */

public class Picture {

    @JSONField(name = "numid")
    public int id;
    
    @JSONField(name = "photo")
    public String url;

    public String thumbnail;

    @JSONField(name = "member_gallery_note")
    public String description;

    @JSONField(name = "publish_date")
    public String publishDate;
    
    public String getPublishDate() {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            // A string that does not match yyyy-MM-dd lands in the catch block, and the method
            // then returns null.
            return CommonUtils.commonTime(df.parse(publishDate));
        } catch (ParseException e) {

            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * These have no annotation, so they bind to JSON keys named width and height.
     */
    public int width;
    public int height;

    @JSONField(name = "member_id")
    public int authorId;

    @JSONField(name = "praise_id")
    public String praiseId;
    
    @JSONField(name = "praise_num")
    public int praiseCount;

    public boolean isAgree() {
        if (!TextUtils.isEmpty(praiseId)) {
            // Example: praiseId "4,7" with token "7" gives ids [4, 7] and a true result; an empty
            // or null praiseId returns false without splitting.
            String[] ids = praiseId.split(",");
            if (Arrays.asList(ids).contains(App.getContext().token)) {
                return true;
            }
        }
        return false;
    }
}
