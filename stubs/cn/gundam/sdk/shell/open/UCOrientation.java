/* Stand-in for the UC game SDK (not served by any registry): only what SDKUC calls. */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
