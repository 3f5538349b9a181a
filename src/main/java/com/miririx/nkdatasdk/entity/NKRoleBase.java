/*
 * An immutable role snapshot built from the page's role data; the level stays the string the page
 * sent, and roleCT is a long.
 */
package com.miririx.nkdatasdk.entity;

/**
 * The role info the role reports carry as role_info.
 */
public class NKRoleBase {
    private String role_id;
    private String role_name;
    private String role_level;
    private String line_id;
    private String line_name;
    private String guild_name;
    /**
     * 0 when the page's roleData has no roleCT, since optLong defaults to 0.
     */
    private long role_ct;

    public NKRoleBase(String roleID, String roleName, String roleLevel, String lineID, String lineName, String guildName, long roleCT) {
        this.role_id = roleID;
        this.role_name = roleName;
        this.role_level = roleLevel;
        this.line_id = lineID;
        this.line_name = lineName;
        this.guild_name = guildName;
        this.role_ct = roleCT;
    }
}
