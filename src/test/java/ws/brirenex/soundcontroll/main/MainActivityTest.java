/*
 * Checks the main screen by launching the app through its launcher intent, so MainActivity runs
 * its full start-up each time. It covers the dialogs and storage request on first start, the list
 * of stored apps read from DatabaseHelper, deleting a row after confirmation, the settings menu
 * item, and the long press on the add button that hides or shows the ad banner on this screen and
 * the next.
 */
package ws.brirenex.soundcontroll.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ws.brirenex.soundcontroll.TestHelpers.shows;
import static ws.brirenex.soundcontroll.TestHelpers.sound;
import static ws.brirenex.soundcontroll.TestHelpers.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.settings.SettingsActivity;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does, through the launch intent of its package. */
    private MainActivity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void firstStartShowsDialogsAndNotificationAccessClearsTheFlag() throws Exception {
        MainActivity activity = launch();
        // On a first start two dialogs are open together: the first one shown is the
        // important-information dialog, and the latest is the permission dialog.
        AlertDialog important = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        AlertDialog permission = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(important.isShowing() && permission.isShowing());
        assertEquals(app.getString(R.string.dialog_title), title(important));

        // Its positive button must lead to the notification listener settings, checked by the
        // action string of the intent that was started.
        important.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // reset clears the dialog record, so the count below covers only the second launch. After
        // the button tap, only the permission dialog appears again.
        ShadowDialog.reset();
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.dialog_permission_title), title(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void deniedStoragePermissionShowsSnackbar() throws Exception {
        MainActivity activity = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.STORAGE_PERMISSION, request.requestedPermissions[0]);

        // Robolectric does not answer a permission request by itself, so the test feeds DENIED
        // back for the request it captured.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity, app.getString(R.string.permission_not_granted)));
    }

    @Test
    public void listShowsStoredAppsAndMenuOpensSettings() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addPackage("Chat", "com.example.chat", sound("chime.ogg"));
        db.addPackage("Mail", "com.example.mail", sound("bell.ogg"));
        // default_0 is not an app, so it must not become a row: three entries are stored but the
        // adapter counts 2, and because rows exist the add hint is hidden.
        db.addPackage("default", "default_0", sound("ding.ogg"));
        MainActivity activity = launch();

        assertEquals(View.GONE, activity.findViewById(R.id.main_add_info).getVisibility());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertTrue(shows(activity, "Chat") && shows(activity, "chime.ogg"));
        assertTrue(shows(activity, "Mail") && shows(activity, "bell.ogg"));
        // Neither package is installed: the rows still get an icon, the default one.
        assertNotNull(((ImageView) list(activity).getChildAt(0).findViewById(R.id.list_main_image)).getDrawable());

        // The settings screen must be started by an explicit intent that names SettingsActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withOnlyTheDefaultSoundTheInfoTextShows() throws Exception {
        // With only the default entry stored, the list is empty and the hint to add a sound is
        // visible.
        new DatabaseHelper(app).addPackage("default", "default_0", sound("ding.ogg"));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_add_info).getVisibility());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappingRowAndYesDeletesIt() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addPackage("Chat", "com.example.chat", sound("chime.ogg"));
        db.addPackage("Mail", "com.example.mail", sound("bell.ogg"));
        MainActivity activity = launch();

        // Row 0 is Chat, and the confirmation dialog carries the app name as its title.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Chat", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the deletion getToneUri gives an empty string, not null.
        assertEquals("", db.getToneUri("com.example.chat"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertTrue(shows(activity, "Mail"));
        // Because shows matches case-insensitive substrings, this also proves that no text
        // containing "chat" is left.
        assertFalse(shows(activity, "Chat"));
    }

    @Test
    public void longPressOnAddButtonTogglesTheAd() throws Exception {
        MainActivity activity = launch();
        View adView = activity.findViewById(R.id.adView);
        View fab = activity.findViewById(R.id.main_fab);
        assertEquals(View.VISIBLE, adView.getVisibility());

        // A long press hides the banner, and the add screen then started hides its own banner too,
        // so the choice carries over to the next screen.
        fab.performLongClick();
        assertEquals(View.GONE, adView.getVisibility());
        fab.performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        Activity addScreen = start(add);
        assertEquals(View.GONE, addScreen.findViewById(R.id.adView).getVisibility());

        // A second long press shows the banner again, so each press toggles it.
        fab.performLongClick();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.main_list);
    }

    private static String title(android.app.Dialog dialog) {
        // Reads the AppCompat alertTitle view, so it works only for support AlertDialogs; another
        // dialog gives a null view and this throws.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }
}
