/*
 * Robolectric tests of the first-run flow, each starting from Host.start(false). CqwvhActivity is
 * built from the package's launch intent and shows a notice dialog whose buttons and links the
 * tests find by their visible text. Agreeing writes isFirst = 1 to the "loginUser" preferences and
 * starts MainActivity. Disagreeing finishes the launcher with no start and no flag. The two links
 * start SActivity with flg 1 or 2. Its WebView is found by position in the layout, and the tests
 * drive its WebViewClient and the back key directly.
 */
package com.ralnoro.iwawadraw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnoro.iwawadraw.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private Application app;

    @Before
    public void setUp() {
        // Storage is not granted; nothing in the first-run flow needs it.
        app = Host.start(false);
    }

    private CqwvhActivity launch() {
        // The intent is the one a home screen would send, while buildActivity is given the
        // activity class itself.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(CqwvhActivity.class, launch).setup().get();
    }

    private static void click(Dialog dialog, String text) {
        // findByText returns null when no view shows the text, so a renamed button fails here with
        // a NullPointerException.
        Host.findByText(dialog.getWindow().getDecorView(), text).performClick();
    }

    private SharedPreferences prefs() {
        // The file name must match the one the launcher writes, or the isFirst checks read an
        // empty file.
        return app.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
    }

    private static void assertStartsMain(CqwvhActivity launcher) {
        // getNextStartedActivity removes the intent from the queue, so each launch is checked
        // against its own start.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    private static SActivity page(Intent intent) {
        return Robolectric.buildActivity(SActivity.class, intent).setup().get();
    }

    private static WebView webView(SActivity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // The cast relies on the WebView being the first child of the first child under content; a
        // change to SActivity's layout breaks it.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void back(Activity activity) {
        // Both key actions are sent so the back handling runs whether it reacts to the press or
        // the release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void agreeStoresFlagAndLaterLaunchSkipsNotice() {
        CqwvhActivity launcher = launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        click(notice, "Agree");
        assertFalse(notice.isShowing());
        // The default 0 makes a missing key fail the check.
        assertEquals(1, prefs().getInt("isFirst", 0));
        assertStartsMain(launcher);

        CqwvhActivity later = launch();
        // Shown dialogs are counted since the test began, so still one means the later launch
        // showed no notice.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertStartsMain(later);
    }

    @Test
    public void noticeAnswersOnlyToButtonsAndDisagreeAsksAgain() {
        CqwvhActivity launcher = launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Neither the back key nor a touch outside closes the notice, and the launcher stays open.
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(notice.isShowing());
        assertFalse(launcher.isFinishing());

        click(notice, "Disagree");
        assertFalse(notice.isShowing());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // contains is false, so disagreeing writes no value at all, not even 0.
        assertFalse(prefs().contains("isFirst"));

        launch();
        // A new launch builds a new notice dialog instead of reusing the old one.
        assertNotEquals(notice, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void linksOpenAgreementAndPrivacyPages() {
        CqwvhActivity launcher = launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        click(notice, "User agreement");
        Intent agreement = shadowOf(launcher).getNextStartedActivity();
        click(notice, "Privacy policy");
        Intent privacy = shadowOf(launcher).getNextStartedActivity();
        assertTrue(notice.isShowing());
        assertEquals(SActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(1, agreement.getIntExtra("flg", 0));
        assertEquals(SActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(2, privacy.getIntExtra("flg", 0));

        String first = shadowOf(webView(page(agreement))).getLastLoadedUrl();
        String second = shadowOf(webView(page(privacy))).getLastLoadedUrl();
        // Only the scheme is checked, not the exact page address.
        assertTrue(first.startsWith("http"));
        assertTrue(second.startsWith("http"));
        assertNotEquals(first, second);
        Intent other = new Intent(app, SActivity.class).putExtra("flg", 3);
        // Any other flg loads no page.
        assertNull(shadowOf(webView(page(other))).getLastLoadedUrl());
    }

    @Test
    public void webLinksStayInsideOtherSchemesGoOut() {
        SActivity page = page(new Intent(app, SActivity.class).putExtra("flg", 1));
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The upper-case scheme shows the web check ignores case; web links load in the same
        // WebView and the call returns true.
        for (String url : new String[] {"http://a.example/x", "HTTPS://b.example/y"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        // Web links start no outside activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        String mail = "mailto:someone@c.example";
        // Other schemes go to an outside VIEW intent with no component, marked browsable and
        // NEW_TASK, and the page stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, mail));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse(mail), out.getData());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(out.getComponent());
        assertFalse(page.isFinishing());

        // No app takes the scheme: the page closes and the WebView handles the link.
        shadowOf(app).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backGoesThroughPageHistoryBeforeLeaving() {
        SActivity page = page(new Intent(app, SActivity.class).putExtra("flg", 2));
        WebView web = webView(page);
        String first = shadowOf(web).getLastLoadedUrl();
        // Two history entries make canGoBack true exactly once.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory("http://a.example/next");
        // A key other than back is not taken as a way to leave.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("other keys stay", page.isFinishing());

        back(page);
        // The first back goes one step back in the page history.
        assertEquals(first, web.getUrl());
        assertFalse(page.isFinishing());

        back(page);
        // With no history left, the second back finishes the page without another goBack.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }
}
