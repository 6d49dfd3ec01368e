/*
 * Robolectric tests that drive the account screens by typing and clicking as a user would, then
 * check toasts, dialog texts, stored preferences and what the test server itself answers. Server
 * state is set up through the app's own request classes or /stub/admin calls, and tearDown logs
 * out after every test. Helpers wrap the repeated moves: tap clicks and returns the next screen,
 * phoneThenCode walks the two SMS steps, handles registers gallery and crop activities so implicit
 * image intents resolve, and choose turns an option index into a grid position below the question
 * header.
 */
package com.pelritec.ypk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritec.ypk.app.App;
import com.pelritec.ypk.app.Constant;
import com.pelritec.ypk.entity.cxobject.CXAnswer;
import com.pelritec.ypk.entity.cxobject.CXUser;
import com.pelritec.ypk.request.authentication.CXRCheckSmsCode;
import com.pelritec.ypk.request.authentication.CXRPassWordLogin;
import com.pelritec.ypk.request.authentication.CXRSendSmsSignup;
import com.pelritec.ypk.request.user.CXRMdfPassword;
import com.pelritec.ypk.ui.activity.EvaluationActivity;
import com.pelritec.ypk.ui.activity.InfoModifyActivity;
import com.pelritec.ypk.ui.activity.IntroActivity;
import com.pelritec.ypk.ui.activity.MainActivity;
import com.pelritec.ypk.ui.activity.SplashActivity;
import com.pelritec.ypk.ui.activity.UiLoginActivity;
import com.pelritec.ypk.ui.activity.UiMeInfoActivity;
import com.pelritec.ypk.ui.activity.UiRegisterActivity;
import com.pelritec.ypk.ui.adapter.evaluation.QuestionAdapter;
import com.pelritec.ypk.ui.fragment.QuestionFragment;
import com.pelritec.ypk.utils.SpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: online settings at start, log in, sign up, reset, profile, questionnaire, an expired token. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test, whatever state the test ended in, so a login made by one test is not
     * carried into the next.
     */
    @After
    public void tearDown() {
        Ui.logout();
    }

    // ---- helpers ----

    /** The main screen as the app opens it (logged in or not), on the personal tab. */
    private static MainActivity main() {
        // The server is started before the main screen opens because opening it makes requests;
        // the expired-token test depends on that request being made. Tab index 2 is the personal
        // tab whose login, register, avatar and evaluate views these tests tap.
        TestServer.start();
        return Ui.mainTab(2);
    }

    private static Activity tap(Activity screen, int id) {
        // Click, then take the Activity that the click started; callers cast it to the screen they
        // expect next.
        Ui.click(screen, id);
        return Ui.follow();
    }

    private static List<String> dialogTexts() {
        // Every text in the shown dialog's window, so an assertion can check title, message and
        // button together, as the notice test does.
        return Ui.texts(Ui.dialog().getWindow().getDecorView());
    }

    private static void confirm() {
        ((AlertDialog) Ui.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    private static String newPhone() {
        // An 11-digit phone: 139 plus the microsecond clock modulo 10^8, zero-padded to eight
        // digits. Example: nanoTime 12345678901234 gives 12345678901 microseconds, modulo gives
        // 45678901, so 13945678901. A fresh value per call keeps sign-ups off already registered
        // phones.
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** An account made through the app's own requests, logged in with its password. */
    private static CXUser newUser(String phone, String password) throws Exception {
        // Same order the sign-up screens use: send a code, check it (which returns a user carrying
        // a token), set the password with that token, then log in by password to get the user
        // returned.
        TestServer.start();
        TestServer.run(new CXRSendSmsSignup(phone));
        CXUser user = TestServer.run(new CXRCheckSmsCode(phone, TestServer.smsCode(phone))).value;
        TestServer.run(new CXRMdfPassword(user.getToken(), password));
        user = TestServer.run(new CXRPassWordLogin(phone, password)).value;
        // Makes this user the app's current login, so the main screen opened next shows the
        // logged-in personal tab.
        user.updateAndLogin();
        return user;
    }

    /** The SMS screen's steps: phone, code (step two), as the user types them. */
    private static void phoneThenCode(Activity sms, String phone) throws Exception {
        Ui.type(sms, R.id.et_phone, phone);
        Ui.click(sms, R.id.btn_confirm);
        // Waits for the send-code request; step two only shows after it, which the assertion
        // checks before a code is typed.
        Ui.settle();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.rl_step2).getVisibility());
        // The code is read back from the test server for this phone, so nothing is guessed.
        Ui.type(sms, R.id.et_verify_code, TestServer.smsCode(phone));
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
    }

    /** The system delivers a new intent to a singleTop screen on top of its task. */
    private static void deliver(Activity screen, Intent intent) {
        // onNewIntent is protected, so it is reached by reflection; the screen then switches its
        // flow in place, which smsScreenOffersTheOtherFlowInPlace checks.
        ReflectionHelpers.callInstanceMethod(screen, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        Ui.idle();
    }

    private static void handles(String action, String type, String pkg) {
        // A component in another package is added to Robolectric's package manager with a filter
        // for the given action and MIME type, so the screen's implicit intent has a target to
        // resolve to.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter must list it to
        // match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // A bad type here is a setup error in the test itself, so it fails the test rather
            // than being declared.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    // ---- jobs ----

    /** At start the upload address and token are stored, and a notice the server sets is shown once. */
    @Test
    public void startStoresUploadSettingsAndShowsTheNotice() throws Exception {
        // The notice is switched on at the server before the splash screen runs; the finally block
        // switches it off again (mode 0) so later tests see no dialog.
        TestServer.call("POST", "/stub/admin/notice", "{\"mode\":1,\"info\":\"春节期间 2 月 1 日至 7 日暂停发货\"}");
        try {
            // The static flag lives as long as the JVM and is shared by every test; resetting it
            // makes this run behave like a process that has not shown the notice yet.
            Constant.GlobalData.hasShowedNotice = false;   // a new process
            Ui.open(SplashActivity.class, null);
            Ui.settle();
            // Moves the main looper 1.3 s ahead so the splash screen's delayed step to the intro
            // screen runs before follow is called.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            IntroActivity intro = (IntroActivity) Ui.follow();
            ViewPager pages = intro.findViewById(R.id.vp_intro);
            // Only the last intro page is where tv_start is tapped to reach the main screen.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            MainActivity main = (MainActivity) tap(intro, R.id.tv_start);
            Ui.settle();
            Dialog notice = Ui.dialog();
            assertEquals(Arrays.asList("系统通知", "春节期间 2 月 1 日至 7 日暂停发货", "确定"), dialogTexts());
            // Opening main a second time must not build a new dialog: the current dialog is still
            // the very same object.
            Ui.open(MainActivity.class, null);   // main again (as after a login): once per process
            Ui.settle();
            assertSame(notice, Ui.dialog());

            // Reads the same online params the app fetched at start and checks what was stored
            // under qiniu_url (the url with a trailing slash appended) and qiniu_token (unchanged)
            // in the default preferences file.
            JSONObject qiniu = TestServer.call("GET", "/v2/Share/OnlineParams", null).getJSONObject("data").getJSONObject("qntoken");
            SpUtils prefs = new SpUtils(main);
            assertEquals(qiniu.getString("url") + "/", prefs.getValue("qiniu_url", null));
            assertEquals(qiniu.getString("token"), prefs.getValue("qiniu_token", null));
        } finally {
            TestServer.call("POST", "/stub/admin/notice", "{\"mode\":0}");
        }
    }

    /** The phone and password checks, an unknown phone offered sign-up, a wrong password, then in. */
    @Test
    public void logInWithPassword() throws Exception {
        MainActivity main = main();
        Activity login = tap(main, R.id.tv_login);
        assertTrue(login instanceof UiLoginActivity);
        // Ten digits: the local phone check refuses it before any request, so the toast is read
        // without settling.
        Ui.type(login, R.id.et_phone, "1380000000");
        Ui.type(login, R.id.et_password, "123456");
        Ui.click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号", Ui.toast());
        String unknown = newPhone();
        Ui.type(login, R.id.et_phone, unknown);
        // A password of one space is refused locally, before the unknown phone ever reaches the
        // server.
        Ui.type(login, R.id.et_password, " ");
        Ui.click(login, R.id.btn_login);
        assertEquals("请输入密码", Ui.toast());

        Ui.type(login, R.id.et_password, "123456");
        Ui.click(login, R.id.btn_login);
        // Now the unknown phone reaches the server. Its answer offers sign-up, and confirming
        // opens the sign-up screen with the phone filled in and a code already sent: step two is
        // visible and the server holds a 4-digit code for that phone.
        Ui.settle();
        assertTrue(dialogTexts().contains("用户不存在，是否前往注册?"));
        confirm();
        Activity signUp = Ui.follow();
        Ui.settle();
        assertEquals("注册", Ui.text(signUp, R.id.tv_toolbar_title));
        assertEquals(unknown, Ui.text(signUp, R.id.et_phone));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_step2).getVisibility());
        assertEquals(4, TestServer.smsCode(unknown).length());

        // The login screen is still open beneath sign-up. The demo phone with a wrong password
        // gets the 密码错误 dialog; the right password logs in and leads back to main.
        Ui.type(login, R.id.et_phone, Ui.DEMO_PHONE);
        Ui.type(login, R.id.et_password, "654321");
        Ui.click(login, R.id.btn_login);
        Ui.settle();
        assertTrue(dialogTexts().contains("密码错误"));
        Ui.type(login, R.id.et_password, Ui.DEMO_PASSWORD);
        Ui.click(login, R.id.btn_login);
        Ui.settle();
        assertTrue(App.hasLogin());
        MainActivity again = (MainActivity) Ui.follow();
        Ui.settle();
        // The personal area of the new main screen shows the logged-in user's name.
        assertTrue(Ui.texts(again.findViewById(R.id.ll_about_user)).contains(App.getCurrentUser().getName()));
    }

    /** Quick login with an SMS code: a wrong code, then the right one. */
    @Test
    public void logInWithSmsCode() throws Exception {
        MainActivity main = main();
        Activity sms = tap(tap(main, R.id.tv_login), R.id.tv_quick_login);
        assertEquals("快速登录", Ui.text(sms, R.id.tv_toolbar_title));
        Ui.type(sms, R.id.et_phone, Ui.DEMO_PHONE);
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        // After a send, the resend label counts down from 70 seconds.
        assertEquals("70 秒后重新发送", Ui.text(sms, R.id.tv_send_again));
        String code = TestServer.smsCode(Ui.DEMO_PHONE);
        // A wrong code that can never equal the real one: 1111 when the real code is 0000,
        // otherwise 0000.
        Ui.type(sms, R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertTrue(dialogTexts().contains("验证码错误"));
        Ui.type(sms, R.id.et_verify_code, code);
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertEquals("登录成功", Ui.toast());
        assertEquals(Ui.DEMO_PHONE, App.getCurrentUser().getPhone());
        assertTrue(Ui.follow() instanceof MainActivity);
    }

    /** Sign up: code, a too short then a good password, the profile screen with the default avatar, then the questionnaire. */
    @Test
    public void signUp() throws Exception {
        MainActivity main = main();
        Activity sms = tap(main, R.id.tv_register);
        assertEquals("注册", Ui.text(sms, R.id.tv_toolbar_title));
        String phone = newPhone();
        phoneThenCode(sms, phone);
        assertEquals(View.VISIBLE, sms.findViewById(R.id.et_password).getVisibility());
        // Five characters is under the 6-15 range, so the local check toasts without a request.
        Ui.type(sms, R.id.et_password, "12345");
        Ui.click(sms, R.id.btn_confirm);
        assertEquals("密码必须是6-15位", Ui.toast());
        Ui.type(sms, R.id.et_password, "abc12345");
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertTrue(App.hasLogin());

        Activity info = Ui.follow();
        assertTrue(info instanceof UiMeInfoActivity);
        // A fresh account gets a generated default nickname, so only its fixed prefix is checked.
        assertTrue(Ui.text(info, R.id.tv_nick).startsWith("优品库用户"));
        Ui.settle();
        // The avatar is loaded after settling, so the drawable is read only then.
        assertNotNull("the default avatar is drawn", ((ImageView) info.findViewById(R.id.iv_avatar)).getDrawable());
        // tv_right on the profile screen goes on to the questionnaire, which starts at question 1
        // of 4.
        Activity evaluation = tap(info, R.id.tv_right);
        Ui.settle();
        assertEquals("个人评测 第1题/共4题", Ui.text(evaluation, R.id.titlebar_tv_title_name));
        Ui.click(evaluation, R.id.titlebar_btn_back);
        assertTrue(Ui.follow() instanceof MainActivity);
        // The password set during sign-up is accepted by the server directly.
        assertEquals(phone, TestServer.run(new CXRPassWordLogin(phone, "abc12345")).value.getPhone());
    }

    /** The SMS screen (singleTop) turns into the other flow in place: sign-up for an unknown phone, quick login for a known one. */
    @Test
    public void smsScreenOffersTheOtherFlowInPlace() throws Exception {
        TestServer.start();
        Bundle quick = new Bundle();
        // Type 0 opens the SMS screen in its quick-login flow; with no extras it opens in sign-up,
        // as the second half of this test shows.
        quick.putInt("to_ui_register_type", 0);
        Activity sms = Ui.open(UiRegisterActivity.class, quick);
        String phone = newPhone();
        Ui.type(sms, R.id.et_phone, phone);
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertTrue(dialogTexts().contains("该手机号还没有注册"));
        confirm();
        // Confirming starts an intent for this same screen. Handing it to onNewIntent switches the
        // screen to sign-up while keeping the typed phone, so only the code is typed next.
        deliver(sms, Ui.nextStarted());
        Ui.settle();
        assertEquals("注册", Ui.text(sms, R.id.tv_toolbar_title));
        Ui.type(sms, R.id.et_verify_code, TestServer.smsCode(phone));
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertEquals(View.VISIBLE, sms.findViewById(R.id.et_password).getVisibility());

        // A second instance with no extras starts in sign-up; the demo phone is already
        // registered, so the dialog offers quick login instead.
        Activity signUp = Ui.open(UiRegisterActivity.class, null);
        Ui.type(signUp, R.id.et_phone, Ui.DEMO_PHONE);
        Ui.click(signUp, R.id.btn_confirm);
        Ui.settle();
        assertTrue(dialogTexts().contains("该手机号已经注册过了"));
        confirm();
        deliver(signUp, Ui.nextStarted());
        Ui.settle();
        assertEquals("快速登录", Ui.text(signUp, R.id.tv_toolbar_title));
        Ui.type(signUp, R.id.et_verify_code, TestServer.smsCode(Ui.DEMO_PHONE));
        Ui.click(signUp, R.id.btn_confirm);
        Ui.settle();
        assertEquals(Ui.DEMO_PHONE, App.getCurrentUser().getPhone());
        assertTrue(Ui.follow() instanceof MainActivity);
    }

    /** Reset a forgotten password by SMS code. */
    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = newPhone();
        newUser(phone, "old123456");
        // Logged out, main shows the personal tab with tv_login, from which the forgotten-password
        // screen is reached.
        CXUser.doLogout();
        MainActivity main = main();
        Activity sms = tap(tap(main, R.id.tv_login), R.id.tv_forget_password);
        assertEquals("忘记密码", Ui.text(sms, R.id.tv_toolbar_title));
        Ui.type(sms, R.id.et_phone, phone);
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        // Two digits is refused locally as a malformed code, before any request.
        Ui.type(sms, R.id.et_verify_code, "12");
        Ui.click(sms, R.id.btn_confirm);
        assertEquals("请输入正确的验证码", Ui.toast());
        Ui.type(sms, R.id.et_verify_code, TestServer.smsCode(phone));
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        Ui.type(sms, R.id.et_password, "new123456");
        Ui.click(sms, R.id.btn_confirm);
        Ui.settle();
        assertTrue(Ui.follow() instanceof MainActivity);
        // After the reset the server refuses the old password with 403 and accepts the new one.
        assertEquals(403, TestServer.run(new CXRPassWordLogin(phone, "old123456")).errorCode);
        assertEquals(phone, TestServer.run(new CXRPassWordLogin(phone, "new123456")).value.getPhone());
    }

    /** Nickname (blank first), password (too short first), and an avatar picked, cropped and uploaded. */
    @Test
    public void editNicknamePasswordAndAvatar() throws Exception {
        String phone = newPhone();
        newUser(phone, "123456");
        MainActivity main = main();
        Activity info = tap(main, R.id.iv_avatar);
        assertTrue(info instanceof UiMeInfoActivity);

        Activity nick = tap(info, R.id.btn_modify_nick);
        assertTrue(nick instanceof InfoModifyActivity);
        // Spaces only count as a blank nickname.
        Ui.type(nick, R.id.et_nick, "  ");
        Ui.click(nick, R.id.btn_save);
        assertEquals("请输入正确的昵称", Ui.toast());
        Ui.type(nick, R.id.et_nick, "小王的店");
        Ui.click(nick, R.id.btn_save);
        Ui.settle();
        assertEquals("修改成功", Ui.toast());
        // A saved nickname closes the modify screen, and the profile screen beneath already shows
        // the new name.
        assertTrue(nick.isFinishing());
        assertEquals("小王的店", Ui.text(info, R.id.tv_nick));

        Activity password = tap(info, R.id.btn_modify_password);
        Ui.type(password, R.id.et_password, "abc");
        Ui.click(password, R.id.btn_save);
        assertEquals("密码必须是6-15位", Ui.toast());
        Ui.type(password, R.id.et_password, "new654321");
        Ui.click(password, R.id.btn_save);
        Ui.settle();
        assertEquals("修改成功", Ui.toast());
        // Logging in with the new password shows that both changes reached the server: the
        // nickname comes back with that login.
        assertEquals("小王的店", TestServer.run(new CXRPassWordLogin(phone, "new654321")).value.getName());

        // the sheet's 相册 tile, the gallery's pick, the system crop: each hands its result back as the system would
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        handles(Intent.ACTION_PICK, "image/*", "com.example.gallery");
        handles("com.android.camera.action.CROP", "image/*", "com.example.crop");
        Ui.click(info, R.id.btn_modify_avatar);
        assertTrue(Ui.texts(info.findViewById(R.id.bs_root)).containsAll(Arrays.asList("请选择头像", "拍照", "相册")));
        GridView tiles = findGrid(info.findViewById(R.id.bs_root));
        // Position 1 of the sheet's grid is the gallery tile, whose click starts the ACTION_PICK
        // intent asserted next.
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        Ui.idle();
        Intent pick = Ui.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery's result is a content URI, and the screen answers it by starting a crop on
        // that same URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = Ui.nextStarted();
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        // A solid 300x300 bitmap goes back in the crop result's data extra; that picture is what
        // gets uploaded.
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xffcc3333);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload finishes off the main thread, so the test polls until the success toast
        // appears.
        TestServer.waitFor(() -> "头像更改成功".equals(Ui.toast()));
        String avatar = App.getCurrentUser().getAvatar();
        // The stored avatar URL starts with the qiniu_url saved at start-up, the server returns
        // the same URL on login, and reading at least one byte from it shows the picture is really
        // there.
        assertTrue(avatar, avatar.startsWith(new SpUtils(info).getValue("qiniu_url", null)));
        assertEquals(avatar, TestServer.run(new CXRPassWordLogin(phone, "new654321")).value.getAvatar());
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(in.read() >= 0);
        }

        // a crop that hands back no picture is tried again on the same picture; that one
        // cancelled, the next pick's crop is uploaded
        Uri eight = Uri.parse("content://media/external/images/media/8");
        // A crop result without a data extra gets the error toast and a new crop started on the
        // same picture; cancelling that one drops it, and the crop after picking picture 9 then
        // uploads.
        shadowOf(info).receiveResult(pickFromGallery(info, eight), Activity.RESULT_OK, new Intent());
        assertEquals("系统裁剪出现异常，请重试", Ui.toast());
        Intent again = Ui.nextStarted();
        assertEquals(eight, again.getData());
        shadowOf(info).receiveResult(again, Activity.RESULT_CANCELED, null);
        crop = pickFromGallery(info, Uri.parse("content://media/external/images/media/9"));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Only a change of avatar URL is awaited, because the new upload replaces the one stored
        // above.
        TestServer.waitFor(() -> !avatar.equals(App.getCurrentUser().getAvatar()));
    }

    /** 相册 on the avatar sheet, and the gallery hands back the image; returns the crop the screen started. */
    private static Intent pickFromGallery(Activity info, Uri image) {
        // Repeats the sheet-then-gallery steps for one picture; the intent started after the
        // gallery result is the crop that callers answer.
        Ui.click(info, R.id.btn_modify_avatar);
        GridView tiles = findGrid(info.findViewById(R.id.bs_root));
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        Ui.idle();
        shadowOf(info).receiveResult(Ui.nextStarted(), Activity.RESULT_OK, new Intent().setData(image));
        return Ui.nextStarted();
    }

    /**
     * Depth-first: each child is tested for being a GridView before its own children are searched.
     * The view passed in is never tested itself, and null comes back when no GridView lies below
     * it.
     */
    private static GridView findGrid(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                GridView grid = child instanceof GridView ? (GridView) child : findGrid(child);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** The questionnaire: no answer first, single and multiple choice, back one question, fill-in, sent. */
    @Test
    public void takeTheQuestionnaire() throws Exception {
        Ui.loginDemo();
        MainActivity main = main();
        EvaluationActivity screen = (EvaluationActivity) tap(main, R.id.btn_evaluate);
        Ui.settle();
        assertEquals("个人评测 第1题/共4题", Ui.text(screen, R.id.titlebar_tv_title_name));
        // Lays the screen out so that view positions and widths are real numbers for the check
        // below.
        Ui.layout(screen);
        TextView question = page(screen).findViewById(R.id.evaluationheader_tv_text);
        int[] at = new int[2];
        question.getLocationInWindow(at);
        // The question must start right of x 0 and end left of 720 pixels, so it is not clipped at
        // either side.
        assertTrue("the question shows whole", at[0] > 0 && at[0] + question.getWidth() < 720);
        // Next with no option chosen is refused by a dialog, which is dismissed so the later
        // dialog checks read a new one.
        Ui.click(screen, R.id.evaluation_btn_next);
        assertTrue(dialogTexts().contains("请先选择答案"));
        Ui.dialog().dismiss();

        choose(screen, 1);                                  // single choice moves on by itself
        assertEquals("个人评测 第2题/共4题", Ui.text(screen, R.id.titlebar_tv_title_name));
        // Question 2 takes several answers: options 0 and 2 are both kept and the page waits for
        // next instead of moving on.
        choose(screen, 0);
        choose(screen, 2);
        assertEquals("点击进入下一题", Ui.text(screen, R.id.evaluation_btn_next));
        Ui.click(screen, R.id.evaluation_btn_next);
        // Question 3 is single choice again and moves on to 4. Going back and choosing option 1
        // replaces that answer, as the single entry sent for question 3 shows.
        choose(screen, 0);
        assertEquals("个人评测 第4题/共4题", Ui.text(screen, R.id.titlebar_tv_title_name));
        Ui.click(screen, R.id.evaluation_btn_pre);
        assertEquals("个人评测 第3题/共4题", Ui.text(screen, R.id.titlebar_tv_title_name));
        choose(screen, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.evaluation_btn_submit).getVisibility());
        // The fill-in text is trimmed before it is sent: " 保温杯 " goes out as 保温杯.
        Ui.type(screen, R.id.questionfill_et_text, " 保温杯 ");
        // a submit that fails (no network), then one that goes: each answer is sent once
        TestServer.offline();
        // The failed submit must hide the loading bar again; the retry must not send any answer
        // twice, so exactly four answers are pushed.
        Ui.click(screen, R.id.evaluation_btn_submit);
        TestServer.waitFor(() -> screen.findViewById(R.id.evaluation_pb_loading).getVisibility() == View.GONE);
        TestServer.start();
        Ui.click(screen, R.id.evaluation_btn_submit);
        Ui.settle();
        assertTrue(dialogTexts().contains("评测完成,感谢您的参与!"));

        // The answers pushed are read from the screen's private field by reflection.
        List<CXAnswer> sent = ReflectionHelpers.getField(screen, "mAnswersToPush");
        assertEquals(4, sent.size());
        assertEquals(Arrays.asList(Arrays.asList("鞋包"), Arrays.asList("实体店", "朋友圈"), Arrays.asList("5000-20000 元"),
                Arrays.asList("保温杯")), Arrays.asList(sent.get(0).getResult(), sent.get(1).getResult(), sent.get(2).getResult(), sent.get(3).getResult()));
        confirm();
        assertTrue(screen.isFinishing());
    }

    /** The system recreates the questionnaire (a turn, or the app back from the background): the page shows its question again and answers on. */
    @Test
    public void recreatedQuestionnaireShowsItsQuestion() {
        Ui.loginDemo();
        Ui.click(main(), R.id.btn_evaluate);
        // Built through a controller from the started intent, so recreate can run the same
        // save-and-restore cycle a rotation does.
        ActivityController<EvaluationActivity> screen = Robolectric.buildActivity(EvaluationActivity.class, Ui.nextStarted()).setup();
        Ui.settle();
        screen.recreate();
        Ui.settle();
        assertEquals("个人评测 第1题/共4题", Ui.text(screen.get(), R.id.titlebar_tv_title_name));
        assertEquals("您的店铺主要卖什么?", Ui.text(screen.get(), R.id.evaluationheader_tv_text));
        GridView grid = screen.get().findViewById(R.id.questionchoice_gv_options);  // the page shown, as a tap reaches it
        // Position numColumns + 1 is the second option, because the header fills the first row
        // (see choose).
        int position = grid.getNumColumns() + 1;
        // getChildAt counts visible children only, so the first visible position is subtracted
        // from the adapter position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        Ui.idle();
        assertEquals("个人评测 第2题/共4题", Ui.text(screen.get(), R.id.titlebar_tv_title_name));
    }

    /** The current question's view. */
    private static View page(EvaluationActivity screen) {
        ViewPager pager = screen.findViewById(R.id.evaluation_vp_content);
        // The adapter's item at the current index is the fragment on screen; its view holds the
        // question header and the option grid.
        return ((QuestionFragment) ((QuestionAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
    }

    /** Taps option index on the current question's grid (the header takes the first row). */
    private static void choose(EvaluationActivity screen, int option) {
        GridView grid = page(screen).findViewById(R.id.questionchoice_gv_options);
        // The header fills the first row, so options start at numColumns. Example: in a 2-column
        // grid option 1 is adapter position 3.
        int position = grid.getNumColumns() + option;
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        Ui.idle();
    }

    /** A token the server no longer accepts (401) logs the user out, and the main screen asks to log in again. */
    @Test
    public void expiredTokenLogsOutAndAsksToLogInAgain() {
        Ui.loginDemo();
        // A token the server does not accept; opening main makes a request that gets 401 back and
        // ends the login.
        App.getCurrentUser().setToken("expired");
        main();
        assertFalse(App.hasLogin());
        // The logout starts a new main intent flagged main_dialog; opening it shows the re-login
        // dialog.
        Intent again = Ui.nextStarted();
        assertTrue(again.getBooleanExtra("main_dialog", false));
        MainActivity main = (MainActivity) Ui.open(again);
        assertTrue(dialogTexts().contains("您的登录信息已经过期,是否重新登录 ？"));
        confirm();
        assertTrue(Ui.follow() instanceof UiLoginActivity);
        // Main, still beneath the login screen, shows its logged-out panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_logout_scen).getVisibility());
    }
}
