/*
 * Package-private contract for LoggedUser records: list them, save one, drop a password by
 * account, delete by user id.
 */
package com.ellelix.zcgamesdk.model.data;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 登录账号记录的存取
 */
interface AccountDataSource {

    List<LoggedUser> getLoggedUsers();

    void saveLoggedUser(@NonNull LoggedUser loggedUser);

    void deleteUserPassword(String account);

    void deleteUserItem(String userid);
}
