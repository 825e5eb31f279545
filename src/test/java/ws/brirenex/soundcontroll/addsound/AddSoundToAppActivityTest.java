/*
 * Drives the add-sound screen the way a user reaches it from the main screen. Setup installs fake
 * packages, launches MainActivity, taps the add button and keeps the intent that tap started, and
 * each test then opens the screen from that intent. The tests cover the app list (launchable apps
 * only, sorted without regard to case), the choice dialog after a row tap, storing the choice
 * through DatabaseHelper, delivering the picker result across a recreation, the result handed back
 * to the main screen, and the up arrow.
 */
package ws.brirenex.soundcontroll.addsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.main.MainActivity;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;

import static ws.brirenex.soundcontroll.TestHelpers.shows;
import static ws.brirenex.soundcontroll.TestHelpers.sound;
import static ws.brirenex.soundcontroll.TestHelpers.start;

@RunWith(RobolectricTestRunner.class)
public class AddSoundToAppActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private Intent addIntent;

    @Before
    public void openFromMainScreen() throws Exception {
        // AsyncTask work runs on the calling thread, so the app loading finishes at once. Its
        // results still post to the main looper, which is why the tests idle it after start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two launchable packages and "Hidden", which gets no launcher activity and so must never
        // appear in the list.
        install("com.example.zoo", "Zoo");
        install("com.example.chat", "chat");
        install("com.example.hidden", "Hidden");
        // The app itself is launchable too, so the list later counts three rows: chat, the app's
        // own name and Zoo.
        main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.findViewById(R.id.main_fab).performClick();
        // Robolectric only records the started intent. Keeping it lets each test start the add
        // screen itself and later hand the main screen its result.
        addIntent = shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsLaunchableAppsSortedAndSilentIsStored() throws Exception {
        AddSoundToAppActivity activity = start(addIntent);
        // Lets the loaded list reach the adapter and the loading indicator be hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.add_loading_apps).getVisibility());
        RecyclerView list = activity.findViewById(R.id.add_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // The order ignores case: "chat" comes first even though a lowercase letter sorts after
        // "Z" in a plain comparison.
        assertEquals("chat", name(list, 0));
        assertEquals(app.getString(R.string.app_name), name(list, 1));
        assertEquals("Zoo", name(list, 2));

        // Row 2 is Zoo. Item 1 of the dialog that follows stores the literal "silent" instead of a
        // sound URI.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        choose(1);
        assertEquals("silent", new DatabaseHelper(app).getToneUri("com.example.zoo"));
        // Making a choice finishes the add screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationOpensPickerAndStoresThePick() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        String stored = sound("stored.ogg");
        // chat already has a tone, so the picker must open on it through
        // EXTRA_RINGTONE_EXISTING_URI.
        db.addPackage("chat", "com.example.chat", stored);
        // Built through a controller rather than start, so that this same activity can be
        // recreated later.
        ActivityController<AddSoundToAppActivity> controller =
                Robolectric.buildActivity(AddSoundToAppActivity.class, addIntent).setup();
        AddSoundToAppActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.add_list);
        // Row 0 is chat, first in the sorted list. Item 0 of the dialog opens the system ringtone
        // picker.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        choose(0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(Uri.parse(stored), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // Turning the phone while the picker is open recreates this screen before the result.
        activity = controller.recreate().get();
        String picked = sound("picked.ogg");
        // The result reaches the recreated instance, so the tapped package must survive the
        // recreation for the pick to be stored under com.example.chat.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(picked)));
        assertEquals(picked, db.getToneUri("com.example.chat"));
        assertTrue(activity.isFinishing());

        // Even a cancelled result with no data makes the main screen reload. Its adapter has the
        // new row at once, and the row's name and tone title appear after the looper runs.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.main_list)).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main, "chat") && shows(main, "picked.ogg"));
    }

    @Test
    public void upArrowGoesBack() throws Exception {
        AddSoundToAppActivity activity = start(addIntent);
        // android.R.id.home is the toolbar's up arrow; selecting it must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Taps a list entry of the latest dialog by position, then runs the work the click posted. The
     * latest dialog must be a support AlertDialog with a list.
     */
    private static void choose(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView list, int position) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null and this
        // throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.list_add_text)).getText().toString();
    }

    /** Installs a package; all but "Hidden" get a launcher activity. */
    private void install(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package manager reports nonLocalizedLabel as the label, so these strings become the
        // names shown in the list.
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        // Without this resolve info, no launcher activity is found for the package; that is what
        // keeps Hidden out of the list.
        if (!label.equals("Hidden")) {
            ResolveInfo resolveInfo = new ResolveInfo();
            resolveInfo.activityInfo = new ActivityInfo();
            resolveInfo.activityInfo.packageName = packageName;
            resolveInfo.activityInfo.name = packageName + ".Main";
            resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
            // Matched only for the launcher intent restricted to this one package.
            packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), resolveInfo);
        }
    }
}
