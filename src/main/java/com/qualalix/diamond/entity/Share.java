/*
 * Plain holder for a share action's title, text, picture and url.
 */
package com.qualalix.diamond.entity;

public class Share {

    public String title;
    public String text;
    public String picture;
    public String url;
}
