/*
 * Integer request codes for activity results; FLAG_CHOOSE_IMG is zero.
 */
package com.qualalix.diamond.constant;

/**
 * requestCode定义
 */

public interface RequestCode {

    int FLAG_CHOOSE_IMG = 0;
}
