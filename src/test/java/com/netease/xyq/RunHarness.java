package com.netease.xyq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.core.httpdns.Consts;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: runs the app under Robolectric (the host), starts the launcher, then reads the
 * engine's calls from standard input, one a line, and prints each answer; what the Java side sends to the
 * game is printed by the engine stand-in as "[game] ..." lines.
 * Commands: lua NAME ARG... | call CLASS.METHOD ARG... | sdk init|login|logout|upload|extend JSON|order PID [COUNT [ORDER_ID]]|prop NAME [VALUE]
 * | screen | tap ID-OR-TEXT | type ID TEXT | back.
 * An argument with spaces is written in single quotes.
 */
@RunWith(RobolectricTestRunner.class)
public class RunHarness {
    /** Started activities, the launcher first; the last one is in front. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private PrintStream out = System.out;
    /** The UniSDK instance the game's listeners are set on. */
    private GamerInterface sdkWithListeners;
    private int toastsPrinted;
    /** When the last tap came, by the real clock. */
    private long lastTap;

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(RunHarness.class).getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            handle(line);
        }
    }

    /** Starts the launcher as the device does. */
    public void start() {
        // HTTP DNS asks this machine only: its stand-in once a line starts it (call HttpDnsService.serve PORT)
        Consts.HTTP_DNS_ENTRY_URL = "http://127.0.0.1:1/hdserver";
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:1";
        stack.add(Robolectric.buildActivity(XyqActivity.class).setup());
        requestCodes.add(-1);
        settle();
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The front activity made anew in this process, as a configuration change that it doesn't handle (night mode) does. */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
        settle();
    }

    /** Runs one line of the engine's calls and prints its answer. */
    public void handle(String line) {
        List<String> words = split(line.trim());
        if (words.isEmpty()) {
            return;
        }
        String cmd = words.remove(0);
        try {
            switch (cmd) {
                case "lua": lua(words); break;
                case "call": call(words); break;
                case "sdk": sdk(words); break;
                case "screen": screen(); break;
                case "tap": tap(String.join(" ", words)); break;
                case "type": type(words.get(0), String.join(" ", words.subList(1, words.size()))); break;
                case "back": back(); break;
                default: out.println("! unknown command: " + cmd);
            }
        } catch (ClassNotFoundException e) {
            out.println("! " + e.getMessage() + " is not in the build yet");
        } catch (Throwable e) {
            Throwable cause = e.getCause() != null && e instanceof ReflectiveOperationException ? e.getCause() : e;
            out.println("! " + cause);
        }
        try {
            settle();
        } catch (RuntimeException e) {
            out.println("! " + e);
        }
        printToasts();
    }

    /** Prints the toasts shown since the last line as "[toast] TEXT" (a custom toast: its view's texts). */
    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            Toast toast = toasts.get(toastsPrinted);
            List<String> texts = new ArrayList<>();
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text != null) {
                texts.add(text);
            } else if (toast.getView() != null) {
                collectTexts(toast.getView(), texts);
            }
            out.println("[toast] " + String.join(" ", texts));
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    private void lua(List<String> words) throws Exception {
        Method luaCall = Class.forName("com.netease.xyq.Efunction").getMethod("LuaCall", String.class, String.class);
        String args = String.join("\b\n\b", words.subList(1, words.size()));
        out.println("= " + luaCall.invoke(null, words.get(0), args));
    }

    /** The engine's UniSDK calls, made as the game makes them; results come back as "[game] ..." lines. */
    private void sdk(List<String> words) {
        String op = words.isEmpty() ? "" : words.remove(0);
        if (op.equals("init")) {
            SdkMgr.init(top());
        }
        GamerInterface sdk = SdkMgr.getInst();
        if (sdk == null) {
            out.println("! the UniSDK is not started: sdk init");
            return;
        }
        if (sdk != sdkWithListeners) {
            setGameListeners(sdk);
        }
        switch (op) {
            case "init":
                sdk.ntInit(code -> out.println("[game] finishInit code=" + code));
                break;
            case "login": sdk.ntLogin(); break;
            case "logout": sdk.ntLogout(); break;
            case "extend": sdk.ntExtendFunc(String.join(" ", words)); break;
            case "upload": sdk.ntUpLoadUserInfo(); break;
            case "order": {
                OrderInfo order = new OrderInfo(words.get(0));
                if (words.size() > 1) {
                    order.setCount(Integer.parseInt(words.get(1)));
                }
                if (words.size() > 2) {
                    order.setOrderId(words.get(2));
                }
                sdk.ntCheckOrder(order);
                break;
            }
            case "prop":
                if (words.size() > 1) {
                    sdk.setPropStr(words.get(0), String.join(" ", words.subList(1, words.size())));
                }
                out.println("= " + sdk.getPropStr(words.get(0)));
                return;
            default:
                out.println("! unknown sdk call: " + op);
                return;
        }
        out.println("= ok");
    }

    private void setGameListeners(GamerInterface sdk) {
        sdk.setLoginListener(code -> out.println("[game] loginDone code=" + code + " uid=" + sdk.getPropStr("UIN")), 1);
        sdk.setLogoutListener(code -> out.println("[game] logoutDone code=" + code), 1);
        sdk.setExtendFuncListener(json -> out.println("[game] extendFuncCall " + json), 1);
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                out.println("[game] orderCheckDone " + orderInfo);
            }

            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {
                out.println("[game] orderConsumeDone " + orderInfo);
            }
        }, 1);
        sdkWithListeners = sdk;
    }

    /** Calls a static method that the engine's native code calls; a Context parameter gets the front activity. */
    private void call(List<String> words) throws Exception {
        String target = words.remove(0);
        int dot = target.lastIndexOf('.');
        Class<?> cls = findClass(target.substring(0, dot));
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] values = convert(m.getParameterTypes(), words);
            if (values != null) {
                m.setAccessible(true);
                Object result = m.invoke(null, values);
                out.println("= " + (m.getReturnType() == void.class ? "" : result));
                return;
            }
        }
        out.println("! no static method " + target + " takes " + words.size() + " argument(s)");
    }

    private Object[] convert(Class<?>[] types, List<String> words) {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            if (Context.class.isAssignableFrom(t)) {
                values[i] = top();
                continue;
            }
            if (next >= words.size()) {
                return null;
            }
            String w = words.get(next++);
            if (t == Object.class && w.matches("\\w+\\(.*\\)")) values[i] = construct(w);
            else if (t == String.class || t == Object.class) values[i] = w;
            else if (t == int.class || t == Integer.class) values[i] = Integer.parseInt(w);
            else if (t == long.class || t == Long.class) values[i] = Long.parseLong(w);
            else if (t == float.class || t == Float.class) values[i] = Float.parseFloat(w);
            else if (t == double.class || t == Double.class) values[i] = Double.parseDouble(w);
            else if (t == boolean.class || t == Boolean.class) values[i] = Boolean.parseBoolean(w);
            else return null;
        }
        return next == words.size() ? values : null;
    }

    /** An object argument written as CLASS(A,B...): the class built from its constructor taking that many strings. */
    private static Object construct(String word) {
        String[] args = word.substring(word.indexOf('(') + 1, word.length() - 1).split(",", -1);
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return findClass(word.substring(0, word.indexOf('('))).getConstructor(types).newInstance((Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build " + word, e);
        }
    }

    /** A fully qualified name, or a simple name found among the app's compiled classes. */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            String found = find(new File(entry), "", name + ".class");
            if (found != null) {
                return Class.forName(found);
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static String find(File dir, String pkg, String fileName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                String found = find(f, pkg + f.getName() + ".", fileName);
                if (found != null) {
                    return found;
                }
            } else if (f.getName().equals(fileName)) {
                return pkg + fileName.substring(0, fileName.length() - 6);
            }
        }
        return null;
    }

    /** Prints the front activity, the dialogs shown, and the views of the front window. */
    private void screen() {
        Activity activity = top();
        out.println("activity " + (activity == null ? "none" : activity.getClass().getName()));
        for (Dialog d : dialogs()) {
            out.println("dialog " + d.getClass().getName());
        }
        if (popup() != null) {
            out.println("popup");
        }
        String[] asked = PermissionPrompt.pending(activity);
        if (asked != null) {
            out.println("permission request " + String.join(",", asked));
        }
        View root = window();
        if (root != null) {
            print(root, 1);
        }
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) line.append(" #").append(id);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (!v.isEnabled()) line.append(" disabled");
        if (v instanceof Checkable && ((Checkable) v).isChecked()) line.append(" checked");
        if (v.isSelected()) line.append(" selected");
        if (v.isFocused()) line.append(" focused");
        out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth + 1);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toString(v.getId());
        }
    }

    /** The dialogs shown over the front activity (or over no activity). */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Activity owner = ownerOf(d);
            if (d.isShowing() && (owner == null || owner == top())) shown.add(d);
        }
        return shown;
    }

    private static Activity ownerOf(Dialog d) {
        return ownerOf(d.getContext());
    }

    private static Activity ownerOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The front window's views: the last dialog shown, else a popup window, else the front activity. */
    private View window() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            return shown.get(shown.size() - 1).getWindow().getDecorView();
        }
        PopupWindow popup = popup();
        if (popup != null) {
            return popup.getContentView();
        }
        Activity activity = top();
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    /** The popup window shown over the front activity, or null. */
    private PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && ownerOf(popup.getContentView().getContext()) == top() ? popup : null;
    }

    private View findView(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findView(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views KEY names, in screen order, into found. */
    private void findViews(View v, String key, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findViews(g.getChildAt(i), key, found);
            }
        }
    }

    /** The view KEY names; "KEY#N" is the Nth of several (from 1), e.g. one of a row of same-id icons. */
    private View require(String key) {
        View root = window();
        View v = root == null ? null : findView(root, key);
        int hash = key.lastIndexOf('#');
        if (v == null && root != null && hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            List<View> found = new ArrayList<>();
            findViews(root, key.substring(0, hash), found);
            int n = Integer.parseInt(key.substring(hash + 1));
            v = n >= 1 && n <= found.size() ? found.get(n - 1) : null;
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + key + " on the screen");
        }
        return v;
    }

    /** Clicks the view, or its nearest clickable ancestor; a row of a list is clicked as the list's item. */
    private void tap(String key) {
        View v = awaitView(key);
        // a person's tap comes a moment after the last (click guards drop a second tap within 500 ms,
        // some by the real clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sleepUntil(lastTap + 600);
        lastTap = System.currentTimeMillis();
        while (!v.isClickable() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                out.println("= " + list.performItemClick(v, position, list.getItemIdAtPosition(position)));
                return;
            }
            v = (View) v.getParent();
        }
        out.println("= " + v.performClick());
    }

    /** The view KEY names; one not on the screen yet is waited for while the app goes on, up to 5 s. */
    private View awaitView(String key) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                return require(key);
            } catch (IllegalArgumentException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                settle();
            }
        }
    }

    private static void sleepUntil(long millis) {
        try {
            Thread.sleep(Math.max(0, millis - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void type(String id, String text) {
        ((TextView) require(id)).setText(text);
        out.println("= ok");
    }

    private void back() {
        List<Dialog> shown = dialogs();
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).onBackPressed();
        } else if (popup() != null) {
            popup().dismiss();
        } else if (top() != null) {
            top().onBackPressed();
        }
        out.println("= ok");
    }

    /** Runs the main looper until it stays idle, then follows the activities started and finished. */
    private void settle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !workersBusy() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
            if (followActivities()) {
                quiet = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a worker thread (a thread pool's or an AsyncTask's) is running, e.g. waiting on a server. */
    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ((name.startsWith("pool-") || name.startsWith("AsyncTask")) && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private boolean followActivities() {
        boolean moved = false;
        Activity activity = top();
        if (activity != null) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                launch(next.intent, next.requestCode);
                moved = true;
            }
        }
        while (stack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            stack.get(stack.size() - 1).restart().start().resume().windowFocusChanged(true);
            moved = true;
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (bringBack(cls, intent)) {
                return;
            }
            stack.get(stack.size() - 1).windowFocusChanged(false).pause();
            stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
            stack.get(stack.size() - 2).stop();
            requestCodes.add(requestCode);
            out.println("[start] " + cls.getName());
        } catch (ClassNotFoundException e) {
            out.println("! " + intent.getComponent().getClassName() + " is not in the build yet");
        }
    }

    /**
     * An intent with FLAG_ACTIVITY_CLEAR_TOP (no CLEAR_TASK) for an activity in the stack: the ones above
     * it finish and it gets the intent (onNewIntent), as a device does.
     */
    private boolean bringBack(Class<? extends Activity> cls, Intent intent) {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 || (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            return false;
        }
        int at = stack.size() - 1;
        while (at >= 0 && stack.get(at).get().getClass() != cls) {
            at--;
        }
        if (at < 0) {
            return false;
        }
        out.println("[new intent] " + cls.getName());
        if (at == stack.size() - 1) {
            stack.get(at).newIntent(intent);
        } else {
            stack.get(stack.size() - 1).pause().stop();
            while (stack.size() > at + 1) {
                requestCodes.remove(stack.size() - 1);
                stack.remove(stack.size() - 1).destroy();
            }
            stack.get(at).restart().start().newIntent(intent).resume().windowFocusChanged(true);
        }
        return true;
    }

    /** Splits on spaces; a part in single quotes stays one argument. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (c == ' ' && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(c);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }
}
