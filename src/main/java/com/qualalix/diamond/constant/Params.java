/*
 * Shared string keys in two groups. The first names server request fields and the local storage
 * entry for the token. The second keys the intent extras and bundles passed between screens, such
 * as FRAGMENT_NAME and ARGUMENTS read by SingleFragmentActivity.
 */
package com.qualalix.diamond.constant;

/**
 * 全局Params key定义
 */
public interface Params {

    String TOKEN = "token";//COMMON TOKEN
    String PHONE_NUMBER = "member_telephone";
    String USERNAME = "userName";
    String PASSWORD = "Password";

    String AVATAR_URL = "avatar_url";
    String SECURITY_CODE = "ValidCode";
    String EXPIRES_IN = "expires_in";

    String PAGE_INDEX = "pageIndex";
    String APP_VERSION = "APPVersion";


    /**
     * 内部参数 非接口参数
     */

    String FRAGMENT_NAME = "fragment_name";
    String ARGUMENTS = "arguments";
    String TITLE = "title";
    String PICTURE_URL = "picture_url";
    String CONTENT = "content";
    String EXTRA = "extra";
    String TARGET = "target";
    String POSITION = "position";
    String TYPE = "type";
    String ID = "id";
    String SHOW_FRAME = "showFrame";
}
