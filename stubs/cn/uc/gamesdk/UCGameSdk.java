/*
 * Stand-in for the UC game SDK, a sign-in and billing service that no registry serves: only the
 * members SDKUC calls. Results are posted to the main looper and delivered to every registered
 * receiver's @Subscribe(event = N) method: init 1, login 4 (a new sid), pay 7 (paid) or 8 (user left,
 * unpaid), logout 13, exit 15 (exit confirmed). Pay answers unpaid unless a test calls setPaid(true).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    /** The params of the last call of each name, for tests to read. */
    public final Map<String, SDKParams> calls = new ConcurrentHashMap<>();
    private volatile boolean inited = false;
    private volatile boolean paid = false;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    /** Tests only: whether the next pays are paid (event 7) or left by the user (event 8). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        record("initSdk", activity, params);
        inited = true;
        post(1, null);
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check("login", activity, params);
        post(4, "sid-" + UUID.randomUUID());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check("logout", activity, params);
        post(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check("exit", activity, params);
        post(15, "");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check("pay", activity, params);
        if (paid) {
            post(7, new OrderInfo());
        } else {
            post(8, null);
        }
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check("submitRoleData", activity, params);
    }

    private void check(String call, Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (!inited) {
            throw new AliNotInitException();
        }
        record(call, activity, params);
    }

    private void record(String call, Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        calls.put(call, params == null ? new SDKParams() : params);
    }

    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null || subscribe.event() != event) {
                continue;
            }
            method.setAccessible(true);
            try {
                method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[]{arg});
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }
}
