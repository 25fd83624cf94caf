/*
 * One shared, mutable record of the current role: role id, game name, zone and role name. The
 * instance is final and created when the class initializes, so every getInstance caller sees the
 * same object, and setters overwrite its fields in place.
 */
package com.ellelix.zcgamesdk.model;

/**
 * 游戏当前角色信息，全局单例
 */
public class GameRoleInfo {

    private static final GameRoleInfo instance = new GameRoleInfo();

    private String role_id;
    private String game_name;
    private String zone;
    private String role;

    public static GameRoleInfo getInstance() {
        return instance;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
