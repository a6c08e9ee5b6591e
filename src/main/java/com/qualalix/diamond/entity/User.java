/*
 * Plain user profile holder with no JSON annotations, so any mapping uses the field names as they
 * stand, birthday included as a Date.
 */
package com.qualalix.diamond.entity;

import java.util.Date;

public class User {

    public String id;
    public String title;
    public String titlePicture;
    public int groupingPoint;
    public int awardPoint;
    public String name;
    public String nickName;
    public String sex;
    public Date birthday;
    public String picture;
    public String addressLine;
    public String districtCode;
    public String districtFullName;

}
