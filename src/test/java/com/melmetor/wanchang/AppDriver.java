/*
 * Drives the app as a user and the system would, under Robolectric. Every activity it opens is
 * kept as a controller in started, oldest first, and the newest live one is the top screen; follow
 * turns the app's startActivity calls into opened activities. waitFor is the loop that moves time,
 * running the main looper in 100 ms steps while real time passes for the backend and OkHttp
 * threads. Clicks and typing go to the top screen or the open dialog, so after navigating a test
 * must follow or waitForScreen before acting on the new screen.
 */
package com.melmetor.wanchang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does under Robolectric: the stand-in backend on the loopback port
 * the build reserved (pom.xml sets the system properties NetInfo reads), activities started as
 * the app starts them, the main looper and the network turning while a condition is awaited.
 */
public final class AppDriver {
    /**
     * Shared by every driver and test in the JVM; created on first use.
     */
    private static Backend backend;
    /**
     * Controllers of the activities this driver opened, oldest first; finished ones stay in the
     * list and are skipped by top, back and home.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Each test's clock starts again, but the app's last tap (a static in Ext.kt) stays: forget it. */
    public AppDriver() {
        try {
            java.lang.reflect.Field last = Class.forName("com.melmetor.wanchang.other.ExtKt").getDeclaredField("lastClick");
            last.setAccessible(true);
            // By the half-second rule in click's doc, -500 puts the last tap half a second before
            // time 0, so a test's first tap, at clock 0 or later, already counts as new.
            last.setLong(null, -500L);
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the driver's construction at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-in backend: one for the JVM, on the port the build reserved (backend.port), where
     * the system properties NetInfo reads at the app's start point.
     */
    public static synchronized Backend backend() {
        // Integer.getInteger reads the backend.port system property; the server starts once and
        // later calls return it, and synchronized keeps two threads from starting two.
        if (backend == null) backend = Backend.start(Integer.getInteger("backend.port"));
        return backend;
    }

    /** Starts the manifest's launcher activity as the launcher does. */
    public Activity launch() {
        // The backend must be listening before the app's first request.
        backend();
        // Uses the launcher intent of the app's own package, so the first screen is whichever the
        // manifest marks as launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        try {
            // Only explicit intents can be opened: the class comes from the intent's component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start and resume and makes the activity visible, so its views can
            // be found and clicked.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on top: the last activity started that has not finished. */
    public Activity top() {
        // Scans newest first; an activity counts as gone as soon as it is finishing, before it is
        // destroyed.
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        // Null when every opened screen has finished; click(int) and type then fail with a
        // NullPointerException.
        return null;
    }

    /** Opens every activity the app has asked for since the last call; returns the top one. */
    public Activity follow() {
        Intent next;
        // Drains the application's queue of started intents; intents queued while these activities
        // open are taken in the same loop.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are taken off the queue but not
            // opened.
            if (next.getComponent() != null) start(next);
        }
        return top();
    }

    /** Turns the main looper (its clock too) and lets the network work until cond holds. */
    public void waitFor(String what, BooleanSupplier cond) {
        // The 15 s limit is real time. Each turn moves the looper clock 100 ms but takes at least
        // 20 ms of real time, so one wait can move the app's clock by up to about 75 s, enough for
        // timers such as TimeButton's 60 s countdown to finish.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs every main-looper task due within the next 100 ms of looper time, including
            // delayed posts and network callbacks posted so far.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives OkHttp and backend threads real time to answer; turning the looper does
                // not wait for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the last check left queued, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends a test with none of the app's requests in flight: a reply that came later would run
     * on the next test's main looper while Robolectric is still creating that test's application.
     */
    public void settle() {
        okhttp3.Dispatcher calls = com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher();
        // Running plus queued calls of OkGo's shared dispatcher; at 0 no reply is still on its
        // way.
        waitFor("the app's requests to end", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }

    /** Waits until the app has started an activity of this class and opens it. */
    public Activity waitForScreen(Class<? extends Activity> cls) {
        // follow runs on every turn, so a screen asked for by a delayed callback opens as soon as
        // it is asked for.
        waitFor(cls.getSimpleName(), () -> {
            Activity a = follow();
            // Exact class match: a subclass of cls does not count.
            return a != null && a.getClass() == cls;
        });
        return top();
    }

    /** Clicks at a person's pace: the app drops a second tap within half a second. */
    public void click(int id) {
        // Looks on the top screen only; an id not found there fails in click(View).
        click(top().findViewById(id));
    }

    /** Launches and logs in as a person through ChooseRoleUI and LoginUI; returns MainUI. */
    public Activity loginPerson(String mobile, String password) {
        launch();
        waitForScreen(com.melmetor.wanchang.business.common.ChooseRoleUI.class);
        click(R.id.tv_user);
        waitForScreen(com.melmetor.wanchang.business.common.LoginUI.class);
        type(R.id.et_mobile, mobile);
        type(R.id.et_pwd, password);
        click(R.id.btn_ok);
        return waitForScreen(com.melmetor.wanchang.business.common.MainUI.class);
    }

    /** Launches and logs in as a company (user name or e-mail) through CompanyLoginUI; returns MainUI. */
    public Activity loginCompany(String user, String password) {
        launch();
        waitForScreen(com.melmetor.wanchang.business.common.ChooseRoleUI.class);
        click(R.id.tv_company);
        waitForScreen(com.melmetor.wanchang.business.company.CompanyLoginUI.class);
        type(R.id.et_username, user);
        type(R.id.et_pwd, password);
        click(R.id.btn_login);
        return waitForScreen(com.melmetor.wanchang.business.common.MainUI.class);
    }

    /** Clicks a view, or its nearest clickable parent, or the list row it sits in, at a person's pace. */
    public void click(View v) {
        // Moving 600 ms on first puts more than half a second between this tap and the last, so
        // the app's double-tap guard lets it through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // A row with no click handling of its own is clicked as a list item at its position, as a
        // real tap would be; the item id passed is 0.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else if (!v.performClick()) {
            // performClick returns false when nothing handled the click, for example a text whose
            // view and parents have no listener.
            throw new AssertionError("nothing handles a click on " + v);
        }
        // Runs what the click posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the visible text on the top screen (or on a dialog's root, when given). */
    public void clickText(String text) {
        // The text must match exactly and be visible; if none does, click gets null and fails with
        // a NullPointerException.
        click(find(top().getWindow().getDecorView(), text));
    }

    /** The first visible TextView under root whose text is text, or null. */
    public static TextView find(View root, String text) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!root.isShown()) return null;
        // Matches the whole text only: 保存 does not match 保存中.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // Depth first in child order, so the first match in layout order wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Sets the text directly rather than through key events; TextWatchers still fire, and an id
     * that is not an EditText throws ClassCastException.
     */
    public void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    /** The texts of the visible views of the top screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /**
     * Buttons and EditTexts are TextViews too, so their texts are collected; empty texts are left
     * out.
     */
    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Logs out on the 我的 tab through 设置 → 退出登录 → 是; the new task closes the old screens. */
    public Activity logout() {
        click(R.id.iv_setting);
        waitForScreen(com.melmetor.wanchang.business.user.UserSettingUI.class);
        click(R.id.btn_logout);
        clickInDialog("是");
        Activity role = waitForScreen(com.melmetor.wanchang.business.common.ChooseRoleUI.class);
        // Finishing without destroying is enough, since top and the other lookups skip finishing
        // activities.
        for (ActivityController<? extends Activity> c : started) if (c.get() != role) c.get().finish();
        return role;
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    public void waitForToast(String text) {
        waitFor("the toast " + text, () -> org.robolectric.shadows.ShadowToast.showedToast(text));
        // showedToast looks at every toast shown so far, so without the reset a later wait for the
        // same text would pass on the old toast.
        org.robolectric.shadows.ShadowToast.reset();
    }

    /** The screen on top, resumed as the system resumes it when the screen above it has finished. */
    public Activity resumeTop() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            // Pausing then resuming makes the activity run onPause and onResume, so code that
            // refreshes on resume runs.
            if (!c.get().isFinishing() && !c.get().isDestroyed()) return c.pause().resume().get();
        }
        return null;
    }

    /** Clicks the visible text on the dialog shown last that is still open. */
    public void clickInDialog(String text) {
        click(find(openDialog().getWindow().getDecorView(), text));
    }

    /** Clicks the view with this id on the dialog shown last that is still open. */
    public void clickInDialog(int id) {
        click(openDialog().findViewById(id));
    }

    /** The dialog shown last that is still open: HomeUI shows and shuts an ImgDialog whenever its sliders load. */
    public static android.app.Dialog openDialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Newest first; dialogs already closed are skipped, and null means none is open.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Hands the result of a finished screen to the screen that started it for a result, as Android does. */
    public void handBack(Activity from, Activity to) {
        // receiveResult looks up, by the finished screen's intent, the request code the caller
        // started it with, then delivers the result code and data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back on the screen on top: it finishes, and the system destroys it. */
    public void back() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                // finish alone only marks the activity; pause, stop and destroy then run the
                // lifecycle the system would. With nothing open, back does nothing.
                c.get().finish();
                c.pause().stop().destroy();
                return;
            }
        }
    }

    /** The user leaves the app (Home): the system pauses and stops the screens still open. */
    public void home() {
        // Finishing or destroyed screens are left alone; the rest get onPause and onStop but stay
        // in the list to be resumed.
        for (ActivityController<? extends Activity> c : started) if (!c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop();
    }

    /**
     * Plays the device's part for the pickers: storage and camera granted, n small photos that a
     * provider for the media authority lists (the first one's Uri is returned, as the gallery hands it
     * back), and a file "contract.txt" in the storage's root.
     */
    public static android.net.Uri deviceFiles(int n) throws java.io.IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
        java.io.File root = android.os.Environment.getExternalStorageDirectory();
        // Rewritten on every call, so there is always one contract.txt with the same text.
        java.nio.file.Files.write(new java.io.File(root, "contract.txt").toPath(), "合同草稿".getBytes());
        // photos is static, so clearing first makes n the exact count after a repeated call.
        Media.photos.clear();
        for (int i = 0; i < n; i++) {
            java.io.File f = new java.io.File(root, "photo" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                // Each photo is a real 8 by 8 PNG file, so readers and uploads see valid image
                // bytes.
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            Media.photos.add(f);
        }
        Robolectric.setupContentProvider(Media.class, "media");
        // Media.query ignores the Uri, so this one lists all photos with photo0 first.
        return android.net.Uri.parse("content://media/external/images/media/1");
    }

    /** The gallery that the screen started last hands back this picture, as Android does. */
    public void galleryAnswers(Activity caller, android.net.Uri picked) {
        // The request is the caller's latest started intent, taken off its queue; the answer is
        // RESULT_OK with picked as data, and the looper is not turned here.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), Activity.RESULT_OK, new android.content.Intent().setData(picked));
    }

    /** Taps 获取验证码 (tb_code) and types the code the backend sends to the address into et_sms_code. */
    public void smsCode(String address) {
        // Both the tap and the typing act on the top screen.
        click(top().findViewById(R.id.tb_code));
        // lastCode stays null until the backend has sent a code to that address.
        waitFor("the code", () -> backend().lastCode(address) != null);
        type(R.id.et_sms_code, backend().lastCode(address));
    }

    /** The photos of deviceFiles, as MediaStore lists them. */
    public static final class Media extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; deviceFiles fills the list and
         * query reads it.
         */
        static final List<java.io.File> photos = new ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String order) {
            // One row per photo with only the columns asked for, in the order asked; uri,
            // selection and order are ignored.
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            for (java.io.File f : photos) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    String k = columns[i];
                    // _data gives the path, _display_name the name, _size the length in bytes,
                    // mime_type image/png, orientation 0; any other column, such as width or
                    // height, reads 8, the side of the photos deviceFiles writes.
                    row[i] = k.equals("_data") ? f.getPath() : k.equals("_display_name") ? f.getName() : k.equals("_size") ? f.length()
                            : k.equals("mime_type") ? "image/png" : k.equals("orientation") ? 0 : 8;
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The provider only answers queries: insert, delete and update store and change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(android.net.Uri uri) { return null; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** In the picker on top, taps the first n photos and 完成, then the file contract.txt, handing both back to the caller. */
    public void attach(Activity caller, int n) {
        // The first cell of rv_img opens the image picker.
        click(((android.support.v7.widget.RecyclerView) caller.findViewById(R.id.rv_img)).getChildAt(0));
        pickPhotos(caller, n, 9);
        android.support.v7.widget.RecyclerView files = caller.findViewById(R.id.rv_file);
        // The last cell of rv_file opens the file manager.
        click(files.getChildAt(files.getChildCount() - 1));
        Activity fm = waitForScreen(com.melmetor.androidfilemanage.activity.MainFragmentActivity.class);
        // Waits for the list to load; contract.txt is the file deviceFiles wrote.
        waitFor("the file list", () -> find(fm.getWindow().getDecorView(), "contract.txt") != null);
        click(find(fm.getWindow().getDecorView(), "contract.txt"));
        // iv_back_left is tapped on the file manager, then on top, before its result is handed
        // back.
        click(R.id.iv_back_left);
        handBack(fm, caller);
    }

    /** In the image picker the caller opened, taps the first n photos and 完成 (n of at most max), handing them back. */
    public void pickPhotos(Activity caller, int n, int max) {
        Activity picker = waitForScreen(com.lzy.imagepicker.ui.ImageGridActivity.class);
        // The grid is the second child of the content view's first child, so the lookup depends on
        // the picker's layout.
        android.widget.GridView grid = (android.widget.GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Each of positions 0 to n−1 is clicked with a freshly built cell, so the grid need not
        // have laid out its cells.
        for (int i = 0; i < n; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // The done label counts the picks: 2 of at most 9 reads 完成(2/9).
        clickText("完成(" + n + "/" + max + ")");
        handBack(picker, caller);
    }

    /** On UserInfoUI: taps 所在地区 and picks the first province, city and district. */
    public void pickRegion() {
        click(R.id.ll_address);
        for (String level : new String[]{"选择省份", "选择城市", "选择区县"}) {
            // Waits until the latest alert dialog has this level's title, so each step waits for
            // the next list to load.
            waitFor(level, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                    && level.equals(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
            // Always the first entry of each list.
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
    }

    /** Taps the row, types the value into UserEditUI and saves it; a saved value goes back to the screen that asked. */
    public Activity edit(int row, String value) {
        Activity caller = top();
        // row is a view id on the caller screen.
        click(row);
        Activity editor = waitForScreen(com.melmetor.wanchang.business.user.UserEditUI.class);
        type(R.id.et_data, value);
        clickText("保存");
        // A refused value keeps the editor open and nothing is handed back; the returned editor
        // lets the test see which happened.
        if (editor.isFinishing()) handBack(editor, caller);
        return editor;
    }

    /** The text of the view with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with this id on the screen. */
    public static String text(Activity a, int id) {
        // Searches the activity's window only; views on a dialog are not found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of the view with this id on the top screen. */
    public String text(int id) {
        return text(top(), id);
    }

    /** A legal question the account has paid for by WeChat (ORDER_CREATE, then the wallet's notice): a conversation with a lawyer. */
    public static String paidConsult(String account, String problem) {
        // Creates the order on the backend as account with these fields, then marks it paid
        // without the app taking part; returns the order number.
        String sn = backend().request(account, "order/create", "pid", "2", "problem", problem, "pay_type", "1");
        backend().markPaid(sn);
        return sn;
    }

    /** A failed request of an image or icon inside the page, as the WebView reports it. */
    public static android.webkit.WebResourceRequest failedIcon() {
        // Every method of the proxy answers false, so isForMainFrame reports false: the failure is
        // of something inside the page, not the page itself.
        return (android.webkit.WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(AppDriver.class.getClassLoader(),
                new Class<?>[]{android.webkit.WebResourceRequest.class}, (proxy, m, args) -> false);
    }

    /** MainUI as the person: with the login the app stored in an earlier test of the class, else after logging in. */
    public Activity mainAs(String mobile, String password) {
        // An empty stored token means no login is kept; otherwise the stored one is reused.
        if (com.melmetor.wanchang.util.SpManager.Companion.getInstance().getToken().isEmpty()) return loginPerson(mobile, password);
        launch();
        return waitForScreen(com.melmetor.wanchang.business.common.MainUI.class);
    }

    /** Waits until the text shows on the top screen or on the open dialog shown last. */
    public void waitForText(String text) {
        // Reads as: on the top screen, or else a dialog is open and the text is on it.
        waitFor(text, () -> find(top().getWindow().getDecorView(), text) != null || openDialog() != null
                && find(openDialog().getWindow().getDecorView(), text) != null);
    }

    /** WeChat hands its pay result to the app's WXPayEntryActivity, as no wallet app here can. */
    public void wechatAnswers() {
        // setup creates the activity, which builds its own API object; onResp is then called
        // directly and broadcasts only for COMMAND_PAY_BY_WX, the type a PayResp reports.
        Robolectric.buildActivity(com.melmetor.wanchang.wxapi.WXPayEntryActivity.class).setup().get()
                .onResp(new com.tencent.mm.opensdk.modelpay.PayResp());
        // Runs the broadcast receivers and whatever they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 去支付 in the pay dialog on top: the dialog closes once the app holds the order it hands to WeChat. */
    public void toWechat(java.util.function.Supplier<String> orderSn) {
        clickInDialog(R.id.btn_go);
        // orderSn is read on every turn: it must become non-empty and the latest dialog must be
        // closed.
        waitFor("the WeChat order", () -> !orderSn.get().isEmpty() && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Pays in the pay dialog on top by WeChat: unpaid while no wallet pays, paid after Backend.markPaid. */
    public void payByWechat(java.util.function.Supplier<String> orderSn) {
        toWechat(orderSn);
        wechatAnswers();
        // This answer comes before the backend marks the order paid, so the app's check reports
        // unpaid; only the latest toast is read.
        waitFor("the unpaid check", () -> "订单未支付".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Once the backend has the order paid, the same answer makes the app's check report 支付成功.
        backend().markPaid(orderSn.get());
        wechatAnswers();
        waitFor("the paid check", () -> "支付成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
