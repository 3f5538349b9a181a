/* Stand-in for the UC game SDK (not served by any registry): only what SDKUC calls. */
package cn.gundam.sdk.shell.even;

/** Results are delivered to the receiver's @Subscribe(event = N) methods. */
public abstract class SDKEventReceiver {
}
