/*
 * Settings screen built from a preference XML resource: a checkbox for a default notification
 * sound, two entries that open DialogHelper dialogs, and an app-info line. Checking the box
 * launches the system ringtone picker. onActivityResult stores the pick in DatabaseHelper under
 * the "default_0" package key, which NotificationListener reads, and unchecking deletes that row.
 * The checkbox summary is refreshed from the database after each change.
 */
package ws.brirenex.soundcontroll.settings;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import ws.brirenex.soundcontroll.BuildConfig;
import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;
import ws.brirenex.soundcontroll.utils.DialogHelper;

public class SettingsFragment extends PreferenceFragment {

    /**
     * onActivityResult matches this code to recognise the picker's result.
     */
    private final static int REQUEST_CODE_RINGTONE_PICKER = 15;
    private CheckBoxPreference mDefaultSound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.fragment_settings);

        setupDefaultSoundClick();
        setupMoreInformationClick();
        setupContactMeClick();
        setupAppInfo();
    }

    private void setupAppInfo() {
        String prefKey = getString(R.string.preference_app_info_key);
        Preference appInfoPref = getPreferenceByKey(prefKey);

        String appInfo = getString(R.string.preferences_app_info);
        // The resource text is used as the format prefix, so the summary reads that text followed
        // by the version name, a dash and the build date.
        String s_version = String.format(appInfo + "%s - %s", BuildConfig.VERSION_NAME, BuildConfig.BUILD_DATE);

        appInfoPref.setSummary(s_version);
    }

    private void setupDefaultSoundClick() {
        String prefKey = getString(R.string.preference_default_sound_key);
        // Found under the same key NotificationListener reads to decide whether the default tone
        // fills in for apps without their own tone.
        mDefaultSound = (CheckBoxPreference) getPreferenceByKey(prefKey);
        setupDefaultSoundSummary();
        mDefaultSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean newBoolValue = (Boolean) newValue;
                // Returning true below lets the checkbox take the new value in both branches. When
                // it is checked, the row is written later in onActivityResult, and a cancelled
                // picker unchecks the box there.
                if (newBoolValue) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.dialog_notification));
                    startActivityForResult(intent, REQUEST_CODE_RINGTONE_PICKER);
                } else {
                    new DatabaseHelper(getActivity()).deletePackage("default_0");
                    setupDefaultSoundSummary();
                }
                return true;
            }
        });
    }

    private void setupDefaultSoundSummary() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        String uri = databaseHelper.getToneUri("default_0");
        String sum;
        sum = getString(R.string.preferences_default_sound_summary);
        // An empty string from getToneUri means there is no row, so the generic summary stays.
        // Otherwise the summary shows the stored ringtone's title.
        if (!uri.equals("")) {
            Ringtone r = RingtoneManager.getRingtone(getActivity(), Uri.parse(uri));
            sum = r.getTitle(getActivity());
        }
        mDefaultSound.setSummary(sum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RINGTONE_PICKER && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            DatabaseHelper db = new DatabaseHelper(getActivity());
            // The picker returns a null URI when its silent choice is picked, and that is stored
            // as "silent", which NotificationListener does not play. The "default" app name keeps
            // this row out of DatabaseHelper's app lists.
            if (uri != null) {
                db.addPackage("default", "default_0", uri.toString());
            } else {
                db.addPackage("default", "default_0", "silent");
            }
            setupDefaultSoundSummary();
        } else if (data == null) {
            mDefaultSound.setChecked(false);
        }
    }

    private void setupMoreInformationClick() {
        String prefKey = getString(R.string.preference_important_information_key);
        Preference moreInfo = getPreferenceByKey(prefKey);
        moreInfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogHelper.showImportantDialog(getActivity(), true);
                return true;
            }
        });
    }

    private void setupContactMeClick() {
        Preference contactMe = getPreferenceByKey(getString(R.string.preference_contact_me_key));
        contactMe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogHelper.showContactMeDialog(getActivity());
                return true;
            }
        });
    }

    private Preference getPreferenceByKey(String key) {
        return findPreference(key);
    }
}
