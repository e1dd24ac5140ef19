package reve.revechat.support;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import reve.revechat.application.App;
import reve.revechat.common.CommonVariable;
import reve.revechat.common.VolleySingleton;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ActiveUsersInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.AgentProfileInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.ChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.DashboardSettingsInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.domain.MonitoringChatInfo;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.processors.impl.ResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.pushNotification.pushHandler.PushResponseProcessorImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.CallbackServiceImpl;
import reve.revechat.sdk.src.com.revechat.sdk.dashboard.service.impl.ConnectionServiceImpl;

import static org.robolectric.Shadows.shadowOf;

/** Waiting under the paused main looper, and a clean slate of the app's static state between tests. */
public final class TestSupport {

    /**
     * A Class stands for its static fields, an instance for its instance fields.
     */
    private static final Object[] HOLDERS = {CommonVariable.class, VolleySingleton.class, ChatInfo.INSTANCE, ActiveUsersInfo.INSTANCE,
            MonitoringChatInfo.INSTANCE, DashboardSettingsInfo.INSTANCE, AgentProfileInfo.INSTANCE,
            CallbackServiceImpl.INSTANCE, ConnectionServiceImpl.INSTANCE, ResponseProcessorImpl.INSTANCE,
            PushResponseProcessorImpl.INSTANCE};
    /**
     * Filled by the first reset and never cleared, so later resets go back to those values.
     */
    private static final Map<Field, Object> FIRST_VALUES = new HashMap<>();

    private TestSupport() {
    }

    /** Idles the main looper (and lets other threads run) until cond holds or ms pass; returns cond. */
    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Queued main-looper tasks run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // The condition is checked once more after the deadline, so a condition that holds at
            // the end still counts, and ms 0 checks once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The pause lets worker threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Puts CommonVariable, VolleySingleton (an image batch a test left pending would hold up every later image) and the
     * SDK's singletons (the registered AgentSDK among them) back as they were first seen: values restored, collections
     * emptied, an App held by a singleton replaced by this test's. The first call records the values, so call it
     * before a test changes anything.
     */
    public static void reset() {
        if (CommonVariable.webSocket != null) {
            // Closed quietly: the app's close handling would reconnect a signed-in agent, into the next test.
            CommonVariable.webSocket.setClosedCallback(null);
            CommonVariable.webSocket.close();
        }
        for (Object holder : HOLDERS) {
            Class<?> type = holder instanceof Class ? (Class<?>) holder : holder.getClass();
            Object target = holder instanceof Class ? null : holder;
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Skips enum constants such as INSTANCE itself, synthetic fields, and fields of
                // the other kind (instance fields of a Class holder, static fields of an instance
                // holder).
                if (field.isEnumConstant() || field.isSynthetic() || (target == null) != Modifier.isStatic(mod)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    // An App-typed field is pointed at this test's App, whatever it held.
                    if (field.getType() == App.class) {
                        field.set(target, App.getInstance());
                    } else if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (!Modifier.isFinal(mod)) {
                        // The first call only records the value; later calls restore it. Final
                        // fields that are neither collections nor maps stay untouched.
                        if (!FIRST_VALUES.containsKey(field)) {
                            FIRST_VALUES.put(field, value);
                        } else {
                            field.set(target, FIRST_VALUES.get(field));
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
