/*
 * Int codes for EventCommon.type; HomeActivity reacts to LOGIN.
 */
package com.qualalix.diamond.event;

public interface EventType {

    int LOGIN = 0;
    int PHOTO = 1;
    int GET_ITEM = 2;
    int NETWORK = 3;
}
