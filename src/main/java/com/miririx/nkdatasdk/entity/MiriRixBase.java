/*
 * Holds the game code, game name, platform id and SDK version for one report;
 * MiriRixUtil.getGameInfo builds a new one each time.
 */
package com.miririx.nkdatasdk.entity;

/**
 * The game info every report carries as game_info.
 */
public class MiriRixBase {
    private String game_code;
    private String game_name;
    private int platform_id;
    private String sdk_version;

    public MiriRixBase(String gameCode, String gameName, int platformId, String sdkVersion) {
        this.game_code = gameCode;
        this.game_name = gameName;
        this.platform_id = platformId;
        this.sdk_version = sdkVersion;
    }
}
