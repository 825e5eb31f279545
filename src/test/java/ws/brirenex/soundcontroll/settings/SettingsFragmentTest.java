/*
 * Opens SettingsActivity and drives its SettingsFragment by tapping preferences through the
 * screen's adapter. It checks that the default-sound box opens the ringtone picker and stores or
 * clears the pick under default_0, that a cancelled picker unchecks the box, that contact-me
 * builds a mail chooser, and that the information dialog and the app-info summary are shown.
 */
package ws.brirenex.soundcontroll.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ws.brirenex.soundcontroll.TestHelpers.sound;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void checkingDefaultSoundStoresThePick() {
        CheckBoxPreference box = (CheckBoxPreference) click(R.string.preference_default_sound_key);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The box is already checked on the tap, before any pick arrives.
        assertTrue(box.isChecked());

        String picked = sound("ding.ogg");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(picked)));
        // The pick is stored under default_0, and the summary shows the tone's title, here the
        // file name.
        assertEquals(picked, db.getToneUri("default_0"));
        assertEquals("ding.ogg", box.getSummary());

        // Tapping again unchecks the box, leaves getToneUri with an empty string and puts back the
        // generic summary.
        click(R.string.preference_default_sound_key);
        assertFalse(box.isChecked());
        assertEquals("", db.getToneUri("default_0"));
        assertEquals(app.getString(R.string.preferences_default_sound_summary), box.getSummary());
    }

    @Test
    public void cancelledPickerUnchecksTheBox() {
        CheckBoxPreference box = (CheckBoxPreference) click(R.string.preference_default_sound_key);
        // A cancelled result carries no data, and nothing must be stored.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(box.isChecked());
        assertEquals("", db.getToneUri("default_0"));
    }

    @Test
    public void contactMeStartsMailChooserWithTheSubject() {
        click(R.string.preference_contact_me_key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The contact dialog lists three entries; item 1 must give the improvement subject.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.contact_subject_improvement), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the SDK level; 35 holds only when Robolectric runs at that level.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: 35"));
    }

    @Test
    public void importantInformationAndAppInfo() {
        click(R.string.preference_important_information_key);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Compared exactly, including its doubled and trailing spaces.
        assertEquals("Version 1.3.0 Beta -  21102016 ",
                fragment.findPreference(app.getString(R.string.preference_app_info_key)).getSummary());
    }

    /** Taps a preference in the list, as the screen does. */
    private Preference click(int keyId) {
        // Finds the preference's position in the root adapter and sends the item click there, the
        // same path a tap in the list takes. A key that is not found gives null, which is returned
        // without any click.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        Preference preference = fragment.findPreference(app.getString(keyId));
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                screen.onItemClick(null, null, i, i);
            }
        }
        return preference;
    }
}
