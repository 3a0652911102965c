/*
 * Gathers many small callback implementations in one class, where the kind passed at construction
 * decides which behaviour each interface method uses. Web view events are reported to Unity as
 * name@event@message strings, and download results are packed into JSON before being sent the same
 * way. The class also builds default scheduling and remote settings, trims long stack traces,
 * hands out empty collections of a chosen type, chains task results and reads boolean flags. The
 * message, menu and item callbacks do nothing or return false for every kind. Shared instances for
 * kinds 0, 1, 2, 5 and 6 are created once when the class loads.
 */
package app.receivers;

import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.internal.measurement.e8_2;
import com.google.android.gms.internal.measurement.f8_2;
import com.google.android.gms.internal.measurement.m8_2;
import com.google.android.gms.internal.measurement.n8_2;
import com.google.android.gms.internal.measurement.w7_2;
import com.google.android.gms.internal.measurement.x7;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.unity3d.player.UnityPlayer;

import app.collections.ContainerFactory;
import app.collections.OrderedMap;
import app.crash.FrameStrategy;
import app.inject.Binding;
import app.logging.Logger;
import app.menu.MenuCallback;
import app.menu.MenuState;
import app.menu.PresenterCallback;
import app.network.MultiStateHandler;
import app.scheduling.PriorityWindow;
import app.scheduling.SchedulingFlag;
import app.scheduling.SchedulingPlan;
import app.settings.FeatureSwitches;
import app.settings.RemoteSettings;
import app.time.TimeSource;
import app.transport.DeliveryPriority;
import app.util.Checks;
import app.viewmodel.AppViewModel;
import app.widget.ItemListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class TypedCallbacks implements FlagSupplier, SuccessContinuation, com.dralanix.uniwebview.j0_2,
        com.dralanix.uniwebview.f1_2, Binding, FrameStrategy, androidx.lifecycle.o0, ContainerFactory,
        PresenterCallback, MenuCallback, ItemListener {

    /**
     * Chooses the branch in b, get, trimStackTrace, newContainer, then and supply; a kind that a
     * method does not test for falls to that method's default branch.
     */
    public final int kind;

    /**
     * Preallocated shared instances: kinds 0 to 2 select the three flags in supply, and kinds 5
     * and 6 select the null-result branch of then.
     */
    public static final TypedCallbacks kindZero;

    public static final TypedCallbacks kindOne;

    public static final TypedCallbacks kindTwo;

    public static final TypedCallbacks kindFive;

    public static final TypedCallbacks kindSix;

    public static TypedCallbacks cachedInstance;

    static {
        kindZero = new TypedCallbacks(0);
        kindOne = new TypedCallbacks(1);
        kindTwo = new TypedCallbacks(2);
        kindFive = new TypedCallbacks(5);
        kindSix = new TypedCallbacks(6);
    }

    public TypedCallbacks(int kind) {
        this.kind = kind;
    }

    /**
     * The group is not stored; only kind is kept.
     */
    public TypedCallbacks(ViewGroup group, int kind) {
        this.kind = kind;
    }

    /**
     * Expiry is one hour after the current time, adding 60 * 60 * 1000 = 3,600,000 ms to
     * currentTimeMillis. The argument is not read.
     */
    public static RemoteSettings buildDefaultConfig(TypedCallbacks d) {
        Logger logger = new Logger(8, 1);
        FeatureSwitches policy = new FeatureSwitches(true, false, false);
        long expiry = System.currentTimeMillis() + 60 * 60 * 1000;
        return new RemoteSettings(expiry, logger, policy, 10.0, 1.2, 60);
    }

    /**
     * Returns a fresh AppViewModel whatever class is requested.
     */
    @Override
    public androidx.lifecycle.l0 a(Class type) {
        return new AppViewModel();
    }

    @Override
    public void b(int code, String name, String message) {
        // Both branches throw a NullPointerException for a null name or message or for code 0, but
        // kind 10 then returns without sending anything.
        switch (kind) {
            case 10: {
                name.getClass();
                if (code == 0) {
                    throw null;
                }
                message.getClass();
                return;
            }
            default: {
                name.getClass();
                if (code == 0) {
                    throw null;
                }
                message.getClass();
                // Other kinds send name@Event@message to Unity, with Event chosen by code. For
                // example, name "main", code 8 and message "{}" send
                // "main@FileDownloadFinished@{}"; codes outside 1 to 20 throw before sending.
                StringBuilder builder = new StringBuilder().append(name).append('@');
                String eventName;
                switch (code) {
                    case 1: eventName = "PageFinished"; break;
                    case 2: eventName = "PageStarted"; break;
                    case 3: eventName = "PageErrorReceived"; break;
                    case 4: eventName = "PageProgressChanged"; break;
                    case 5: eventName = "MessageReceived"; break;
                    case 6: eventName = "WebViewDone"; break;
                    case 7: eventName = "FileDownloadStarted"; break;
                    case 8: eventName = "FileDownloadFinished"; break;
                    case 9: eventName = "AddJavaScriptFinished"; break;
                    case 10: eventName = "EvalJavaScriptFinished"; break;
                    case 11: eventName = "AnimateToFinished"; break;
                    case 12: eventName = "ShowTransitionFinished"; break;
                    case 13: eventName = "HideTransitionFinished"; break;
                    case 14: eventName = "SafeBrowsingFinished"; break;
                    case 15: eventName = "MultipleWindowOpened"; break;
                    case 16: eventName = "MultipleWindowClosed"; break;
                    case 17: eventName = "CaptureSnapshotFinished"; break;
                    case 18: eventName = "AuthFinished"; break;
                    case 19: eventName = "AuthErrorReceived"; break;
                    case 20: eventName = "SnapshotRenderingStarted"; break;
                    default: throw null;
                }
                UnityPlayer.UnitySendMessage("UniWebViewAndroidStaticListener", "OnJavaMessage",
                        builder.append(eventName).append('@').append(message).toString());
                return;
            }
        }
    }

    @Override
    public void d(String identifier, int code, MultiStateHandler response) {
        identifier.getClass();
        if (code == 0) {
            throw null;
        }
        HashMap map = new HashMap<>();
        map.put("identifier", (String) response.primary);
        map.put("resultCode", (String) response.secondary);
        map.put("data", (String) response.tertiary);
        JSONObject extra = (JSONObject) response.quaternary;
        if (extra != null) {
            map.put("extra", String.valueOf(extra));
        }
        String json = new JSONObject(map).toString();
        json.getClass();
        b(code, identifier, json);
    }

    /**
     * Message, event and response callbacks are accepted and ignored.
     */
    @Override
    public void j(String message) {
    }

    @Override
    public void a(int event, String message) {
    }

    @Override
    public void i(MultiStateHandler response) {
    }

    @Override
    public void onAttach(MenuState menu) {
    }

    /**
     * Menu requests are always declined by returning false; the item handler below does the same.
     */
    @Override
    public boolean onRequest(MenuState menu) {
        return false;
    }

    @Override
    public void onMenuVisibility(MenuState menu, boolean visible) {
    }

    @Override
    public boolean onMenuItem(MenuState menu, MenuItem item) {
        return false;
    }

    @Override
    public Object get() {
        switch (kind) {
            case 12:
                // Kind 12 wraps a new single-thread executor, so each call creates its own thread.
                return new SerialExecutor(Executors.newSingleThreadExecutor(), 1);
            default: {
                // The default plan gives DEFAULT windows of 30000 ms and 86400000 ms (30 s and one
                // day) with no flags, and HIGHEST 1000 ms and one day. VERY_LOW gets one day for
                // both values and the DEVICE_IDLE flag only.
                TimeSource clock = new TimeSource(7);
                HashMap map = new HashMap<>();
                Set flags = Collections.EMPTY_SET;
                if (flags != null) {
                    PriorityWindow defaultWindow = new PriorityWindow(30000L, 86400000L, flags);
                    map.put(DeliveryPriority.DEFAULT, defaultWindow);
                    if (flags != null) {
                        PriorityWindow highestWindow = new PriorityWindow(1000L, 86400000L, flags);
                        map.put(DeliveryPriority.HIGHEST, highestWindow);
                        if (flags != null) {
                            SchedulingFlag[] idleFlags = {SchedulingFlag.DEVICE_IDLE};
                            Set idleOnly = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(idleFlags)));
                            if (idleOnly != null) {
                                PriorityWindow veryLowWindow = new PriorityWindow(86400000L, 86400000L, idleOnly);
                                map.put(DeliveryPriority.VERY_LOW, veryLowWindow);
                                // The plan is returned only when the three configured priorities
                                // account for every DeliveryPriority value; otherwise Checks.fail
                                // runs and null is returned.
                                if (map.keySet().size() >= DeliveryPriority.values().length) {
                                    new HashMap<>();
                                    return new SchedulingPlan(clock, map);
                                }
                                Checks.fail("Not all priorities have been configured");
                            } else {
                                com.facebook.login.widget.b_2.p("Null flags");
                            }
                        } else {
                            com.facebook.login.widget.b_2.p("Null flags");
                        }
                    } else {
                        com.facebook.login.widget.b_2.p("Null flags");
                    }
                } else {
                    com.facebook.login.widget.b_2.p("Null flags");
                }
                return null;
            }
        }
    }

    @Override
    public StackTraceElement[] trimStackTrace(StackTraceElement[] frames) {
        switch (kind) {
            case 13:
                // Kind 13 keeps only the first 512 and last 512 frames of a trace longer than
                // 1024. For 2000 frames those are indices 0 to 511 and 1488 to 1999; shorter
                // traces are returned as is.
                if (frames.length > 1024) {
                    StackTraceElement[] trimmed = new StackTraceElement[1024];
                    System.arraycopy(frames, 0, trimmed, 0, 512);
                    System.arraycopy(frames, frames.length - 512, trimmed, 512, 512);
                    return trimmed;
                }
                return frames;
            default: {
                // Collapses consecutive repeats of a frame sequence, keeping at most ten copies.
                HashMap map = new HashMap<>();
                // map holds the latest index at which each frame was seen, and kept collects the
                // output. repeats counts the copies of the current repeating block, starting at 1
                // for its first copy.
                StackTraceElement[] kept = new StackTraceElement[frames.length];
                int count = 0;
                int repeats = 1;
                int next;
                for (int index = 0; index < frames.length; index = next + 1) {
                    StackTraceElement frame = frames[index];
                    Integer previous = (Integer) map.get(frame);
                    collapse: {
                        // A frame seen before at start marks a candidate block of length index -
                        // start. It counts as a repeat only if the next length frames fit inside
                        // the array and equal that block.
                        if (previous != null) {
                            int start = previous;
                            int length = index - start;
                            if (index + length <= frames.length) {
                                int offset = 0;
                                while (true) {
                                    if (offset >= length) {
                                        int span = index - previous.intValue();
                                        // Each repeat is copied only while repeats is below 10,
                                        // and later copies are skipped. Either way next lands on
                                        // the block's last frame, so the loop resumes right after
                                        // it. For A B A B A B, the first A and B are kept singly,
                                        // and each later A B is copied as a repeat.
                                        if (repeats < 10) {
                                            System.arraycopy(frames, index, kept, count, span);
                                            count += span;
                                            repeats++;
                                        }
                                        span--;
                                        next = span + index;
                                        break collapse;
                                    }
                                    if (!frames[start + offset].equals(frames[index + offset])) {
                                        break;
                                    }
                                    offset++;
                                }
                            }
                        }
                        // A frame that does not start a repeat is kept and resets the count, so a
                        // later loop gets its own limit.
                        kept[count] = frames[index];
                        count++;
                        repeats = 1;
                        next = index;
                    }
                    // For a skipped block, only its first frame is recorded, at its own index.
                    map.put(frame, index);
                }
                StackTraceElement[] result = new StackTraceElement[count];
                System.arraycopy(kept, 0, result, 0, count);
                // The original array is returned when nothing was dropped.
                return count < frames.length ? result : frames;
            }
        }
    }

    @Override
    public Object newContainer() {
        // Kinds 16 to 23 each pick a collection type; every other kind gets a
        // ConcurrentSkipListMap.
        switch (kind) {
            case 16:
                return new ConcurrentHashMap<>();
            case 17:
                return new TreeMap<>();
            case 18:
                return new LinkedHashMap<>();
            case 19:
                return new OrderedMap();
            case 20:
                return new TreeSet<>();
            case 21:
                return new LinkedHashSet<>();
            case 22:
                return new ArrayDeque<>();
            case 23:
                return new ArrayList<>();
            default:
                return new ConcurrentSkipListMap<>();
        }
    }

    @Override
    public Task then(Object result) {
        // Kinds 5 and 6 expect a Map, ignore it and resolve to null. Other kinds resolve to true,
        // and their cast to Void succeeds only for a null result.
        switch (kind) {
            case 5:
            case 6: {
                Map map = (Map) result;
                int version = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                return Tasks.forResult(null);
            }
            default: {
                Void unused = (Void) result;
                return Tasks.forResult(Boolean.TRUE);
            }
        }
    }

    @Override
    public Object supply() {
        boolean enabled;
        // Kind 0, kind 1 and every other kind each read a different flag holder and return its
        // value boxed; a null value fails when unboxed.
        switch (this.kind) {
            case 0:
                x7 flag = (x7) w7_2.b.a.a;
                enabled = (Boolean) x7.a.b();
                return new Boolean(enabled);
            case 1:
                f8_2 flag2 = (f8_2) e8_2.b.a.a;
                enabled = (Boolean) f8_2.a.b();
                return new Boolean(enabled);
            default:
                n8_2 flag3 = (n8_2) m8_2.b.a.a;
                enabled = (Boolean) n8_2.a.b();
                return new Boolean(enabled);
        }
    }
}
