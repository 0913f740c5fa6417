/*
 * Drives the app's screens under Robolectric. Each test launches real activities, taps their views
 * and checks what they store through SwitchConfig, which dialogs or popups show, and which intents
 * they start. launch runs the start-up lifecycle, next reads the next started intent, and tapItem
 * waits for list rows before clicking. Every test starts with the shared link state reset, so no
 * device counts as connected.
 */
package com.ralvator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.doon.R;
import com.ralvator.Loop;
import com.ralvator.config.SwitchConfig;
import com.ralvator.images.AgreementDialog;
import com.ralvator.images.ConnectHUD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Apps holds static fields that one test's actions could leave set, so each test starts from
     * the disconnected state.
     */
    @Before
    public void noDevice() {
        Loop.resetLink();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and becoming visible,
     * and the focus event then completes what a shown screen receives.
     */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
    }

    private static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * Pops the next queued start. An explicit intent gives its target class name and an implicit
     * one, such as a settings page, gives its action, so one assertEquals covers both kinds.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * A ListView creates its rows only when it lays out on the main looper, so the loop waits
     * until the row at position exists; the id passed is the position.
     */
    private static void tapItem(ListView list, int position) {
        Loop.until("the list's rows", () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * A first launch finds the first flag unset, so the agreement shows. Its first clickable span
     * must cover exactly the privacy string, and clicking it must start the policy screen and
     * finish the loading screen.
     */
    @Test
    public void firstLaunchShowsTheAgreementWhoseLinkOpensThePolicy() {
        LoadingActivity loading = launch(LoadingActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(loading.getString(R.string.str_Privacy),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals(PolicyActivity.class.getName(), next(loading));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void agreeingIsSavedAndAsksForPermissionsRefusingCloses() {
        LoadingActivity loading = launch(LoadingActivity.class);
        // OK closes the dialog, stores first as false and requests permissions. A second launch
        // neither finishes nor shows a new dialog, since getLatestDialog still returns the
        // dismissed agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SwitchConfig.readFirst(loading));
        assertNotNull(shadowOf(loading).getLastRequestedPermission());
        assertFalse(launch(LoadingActivity.class).isFinishing() || ShadowDialog.getLatestDialog().isShowing());

        // Setting the flag back to true shows the agreement again; refusing it finishes the screen
        // and leaves the flag true.
        SwitchConfig.writeFirst(loading, true);
        LoadingActivity again = launch(LoadingActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_no).performClick();
        assertTrue(again.isFinishing());
        assertTrue(SwitchConfig.readFirst(again));
    }

    @Test
    public void deniedPermissionsShowTheTipsWhoseSettingOpensTheAppsDetails() {
        LoadingActivity loading = launch(LoadingActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(loading).getLastRequestedPermission();
        // Every requested permission is answered as denied, which brings up the tips alert checked
        // next.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // Clearing the queue drops earlier starts, so the intent read after the click is the one
        // the button started.
        shadowOf(loading).clearNextStartedActivities();
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An AlertDialog button delivers its click through a message on the main looper, so the
        // looper is idled before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(loading).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.jd.doon", details.getDataString());
    }

    @Test
    public void theLanguagePopupSavesTheChoiceAndShowsTheDeviceChoice() {
        LoadingActivity loading = launch(LoadingActivity.class);
        // Before any choice the language holds the "null" default and the device row is hidden.
        // Choosing the popup's third row, Dutch, stores the name, closes the popup, shows the
        // device row and hides language_back.
        assertEquals("null", SwitchConfig.getDefaultLanguage(loading));
        assertEquals(View.GONE, loading.findViewById(R.id.select_layou).getVisibility());
        loading.findViewById(R.id.iv_drop_down).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(2).performClick();
        assertEquals("Dutch", SwitchConfig.getDefaultLanguage(loading));
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.select_layou).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.language_back).getVisibility());
        // A screen launched afterwards reads the Dutch version label, so the choice was applied to
        // the resources and not only stored.
        assertEquals("Versie: ", launch(HomePagerActivity.class).getString(R.string.txt_version));
    }

    @Test
    public void theDeviceChoiceIsSavedAndOpensTheHomePage() {
        LoadingActivity loading = launch(LoadingActivity.class);
        // Choosing K20 stores device 1 and starts the home page. A later launch shows the K20 icon
        // in its selected drawable, and K22 then stores 2.
        loading.findViewById(R.id.language_back).performClick();
        loading.findViewById(R.id.iv_k20).performClick();
        assertEquals(1, SwitchConfig.readdevice(loading));
        assertEquals(HomePagerActivity.class.getName(), next(loading));
        LoadingActivity again = launch(LoadingActivity.class);
        assertEquals("iv_k20_select", Loop.image(again.findViewById(R.id.iv_k20)));
        again.findViewById(R.id.iv_k22).performClick();
        assertEquals(2, SwitchConfig.readdevice(loading));
    }

    @Test
    public void homeStartWithoutTheDeviceTellsToJoinItsWifi() {
        // With the link reset, Start shows the connect dialog. The settings icon opens the system
        // Wi-Fi settings, and the last permission request holds CHANGE_WIFI_STATE at index 4.
        HomePagerActivity home = launch(HomePagerActivity.class);
        home.findViewById(R.id.iv_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectHUD && ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.iv_home_seting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(home));
        assertEquals(Manifest.permission.CHANGE_WIFI_STATE, shadowOf(home).getLastRequestedPermission().requestedPermissions[4]);
    }

    @Test
    public void theHomePagesNetworkReceiverIsRegisteredOnlyWhileResumed() {
        ActivityController<HomePagerActivity> home = Robolectric.buildActivity(HomePagerActivity.class).setup();
        // A pause and resume must leave exactly one connectivity receiver, so resuming does not
        // register twice; after destroy none remain.
        home.pause().resume();
        assertEquals(1, networkReceivers());
        home.pause().stop().destroy();
        assertEquals(0, networkReceivers());
    }

    private static long networkReceivers() {
        // Counts the receivers registered with the application whose filter includes
        // CONNECTIVITY_ACTION.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    @Test
    public void theLiveViewsBackOpensTheHomePage() {
        // Return runs onBackPressed, which finishes the live view and starts the home page.
        MainActivity live = launch(MainActivity.class);
        live.findViewById(R.id.iv_Return).performClick();
        assertTrue(live.isFinishing());
        assertEquals(HomePagerActivity.class.getName(), next(live));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        int[] rows = {R.id.language_layout, R.id.about_layout, R.id.iv_title_setting, R.id.iv_set_help,
                R.id.iv_set_photo, R.id.iv_set_version};
        Class<?>[] screens = {LanguageActivity.class, autoActivity.class, ResolutionActivity.class, HpleActivity.class,
                SelectActivity.class, VersionActivity.class};
        // rows[i] pairs with screens[i]. A fresh settings screen for each row makes next() read
        // only the start made by that row's click.
        for (int i = 0; i < rows.length; i++) {
            SetingActivity settings = launch(SetingActivity.class);
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(settings));
        }
    }

    @Test
    public void theLanguageScreenSavesAndAppliesTheChoiceAndReturnsToSettings() {
        LanguageActivity language = launch(LanguageActivity.class);
        // Row 1 is "中文". Its queued intent is relaunched, so the settings screen is inflated after
        // the locale change and its language row's first child reads "语言".
        tapItem(language.findViewById(R.id.list), 1);
        assertEquals("中文", SwitchConfig.getDefaultLanguage(language));
        Intent back = shadowOf(language).getNextStartedActivity();
        assertEquals(SetingActivity.class.getName(), back.getComponent().getClassName());
        SetingActivity settings = launch(SetingActivity.class, back);
        assertEquals("语言", ((TextView) ((ViewGroup) settings.findViewById(R.id.language_layout)).getChildAt(0)).getText());
    }

    @Test
    public void aResolutionIsConfirmedAndReturnsToSettings() {
        ResolutionActivity resolution = launch(ResolutionActivity.class);
        // The second resolution option toasts the set-ok message and starts the settings screen.
        resolution.findViewById(R.id.iv_set_resolution2).performClick();
        assertEquals(resolution.getString(R.string.str_set_setok), ShadowToast.getTextOfLatestToast());
        assertEquals(SetingActivity.class.getName(), next(resolution));
    }

    @Test
    public void playbackListsTheFilesOfTheChosenKindAndOpensOne() throws Exception {
        // The launched policy screen serves only as a Context for creating one picture and one
        // movie in the app's external directories.
        Activity context = launch(PolicyActivity.class);
        assertTrue(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.jpg").createNewFile());
        assertTrue(new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "b.mp4").createNewFile());
        SelectActivity select = launch(SelectActivity.class);
        select.findViewById(R.id.iv_to_media).performClick();
        Intent media = shadowOf(select).getNextStartedActivity();
        PlaybackActivity playback = launch(PlaybackActivity.class, media);
        ListView list = playback.findViewById(R.id.list);
        assertEquals("b.mp4", list.getAdapter().getItem(0));
        assertEquals(1, list.getAdapter().getCount());
        tapItem(list, 0);
        Intent view = shadowOf(playback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("a.jpg", ((ListView) launch(PlaybackActivity.class).findViewById(R.id.list)).getAdapter().getItem(0));
    }

    @Test
    public void helpPicturesFollowTheDeviceAndLanguage() {
        // Device 1 with Dutch gives three help pages, and device 2 with English gives six. The
        // final wait checks that the pager lays out its first picture.
        SwitchConfig.writeDevice(RuntimeEnvironment.getApplication(), 1);
        SwitchConfig.setDefaultLanguage(RuntimeEnvironment.getApplication(), "Dutch");
        assertEquals(3, ((ViewPager) launch(HpleActivity.class).findViewById(R.id.banner)).getAdapter().getCount());
        SwitchConfig.writeDevice(RuntimeEnvironment.getApplication(), 2);
        SwitchConfig.setDefaultLanguage(RuntimeEnvironment.getApplication(), "English");
        HpleActivity help = launch(HpleActivity.class);
        assertEquals(6, ((ViewPager) help.findViewById(R.id.banner)).getAdapter().getCount());
        Loop.until("the first picture", () -> ((ViewGroup) help.findViewById(R.id.banner)).getChildCount() > 0);
    }

    @Test
    public void theSelectScreenNamesTheDeviceAndOpensPhotos() {
        // With device 1 stored, the select screen shows K20, and the photo button passes the flag
        // "photo".
        SwitchConfig.writeDevice(RuntimeEnvironment.getApplication(), 1);
        SelectActivity select = launch(SelectActivity.class);
        assertEquals("K20", ((TextView) select.findViewById(R.id.text_k22)).getText().toString());
        select.findViewById(R.id.iv_to_photo).performClick();
        assertEquals("photo", shadowOf(select).getNextStartedActivity().getStringExtra("flag"));
    }
}
