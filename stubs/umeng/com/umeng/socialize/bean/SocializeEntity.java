/*
 * Stand-in for the Umeng social SDK (see SHARE_MEDIA): the entity a social service works for.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
