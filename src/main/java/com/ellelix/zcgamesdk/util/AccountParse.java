/*
 * Converts the saved account list to and from JSON with one shared Gson.
 */
package com.ellelix.zcgamesdk.util;

import com.ellelix.zcgamesdk.model.Account;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号列表与json字符串互转
 */
public class AccountParse {

    private static final Gson gson = new Gson();

    public static ArrayList<Account> stringToList(String json) {
        // Null or blank input yields an empty mutable list rather than null.
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeToken subclass keeps the ArrayList<Account> element type, which a plain Class
        // object cannot carry.
        return gson.fromJson(json, new TypeToken<ArrayList<Account>>() {}.getType());
    }

    public static String listToString(List<Account> list) {
        return gson.toJson(list);
    }
}
