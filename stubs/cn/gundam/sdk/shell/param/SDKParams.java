/* Stand-in for the UC game SDK (not served by any registry): only what SDKUC calls. */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
