/*
 * Generic response envelope holding action, a numeric state, rows kept as a raw string, and a
 * nested error code with its message.
 */
package com.qualalix.diamond.entity;

/**
 * 通用接口Model
 */

public class CommonResult {

    public String action;
    public int state;
    public String rows;
    public Error error;

    public class Error {
        
        public int ecode;
        public String edata;
    }

}
