/*
 * Builds the game_info block from the platform SDK; createInstance and init must run first, or the
 * instance is null or the code and name are null.
 */
package com.miririx.util;

import com.miririx.NKBaseSDK;
import com.miririx.nkdatasdk.entity.MiriRixBase;

public class MiriRixUtil {
    /** The game info every data report carries. */
    public static MiriRixBase getGameInfo() {
        NKBaseSDK sdk = NKBaseSDK.getInstance();
        return new MiriRixBase(sdk.getGameCode(), sdk.getGameName(), sdk.getPlatformID(), sdk.getVersion());
    }
}
