package com.ellelix.zcgamesdk.util;

/**
 * 常量
 */
public class Constant {

    /** 分页大小 */
    public static final int LIMIT = 10;
}
