/*
 * Serializable game entry holding an int discount and a name, both read-only here.
 */
package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/**
 * 游戏信息，discount为百分制折扣(85即8.5折)
 */
public class GameBean implements Serializable {

    private int discount;
    private String name;

    public int getDiscount() {
        return discount;
    }

    public String getName() {
        return name;
    }
}
