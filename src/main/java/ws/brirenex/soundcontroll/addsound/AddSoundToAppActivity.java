/*
 * Lets the user pick an installed app and link a notification tone to it. On create it starts
 * GetPackagesTask, and when the task calls onLoaded the app list is shown. A row click stores the
 * app's name and package. A two-item dialog then either saves "silent" at once or opens the system
 * ringtone picker, whose result arrives in onActivityResult. Both save paths end with saveToneInDB
 * and finish, so the stored pair must be set before either runs.
 */
package ws.brirenex.soundcontroll.addsound;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.List;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.models.AppInfo;
import ws.brirenex.soundcontroll.utils.AdViewUtil;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;
import ws.brirenex.soundcontroll.utils.OnRecyclerViewItemClicked;

/**
 * Activity with a RecyclerView which displays all available apps on the smartphone
 * After clicking on one of the app, the user can choose a ringtone which should be linked with the selected app
 */
public class AddSoundToAppActivity extends AppCompatActivity implements OnPackageLoadedListener,
        OnRecyclerViewItemClicked {

    /**
     * Identifies the picker's reply in onActivityResult; other request codes are ignored there.
     */
    private static final int REQUEST_CODE_RINGTONE_PICKER = 20;
    /**
     * Bundle keys under which the cached names survive recreation.
     */
    private static final String KEY_CACHED_APP_NAME = "cached_app_name";
    private static final String KEY_CACHED_PACKAGE_NAME = "cached_package_name";
    /**
     * Both names are set when an item is clicked and read only later, when the tone is saved after
     * the dialog or the picker. They are kept in the saved state, as the picker's result can
     * reach a recreated activity.
     */
    private String mCachedAppName;
    private String mCachedPackageName;
    private RecyclerView mAddAppRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before the views are built means a picker result delivered to a new instance
        // still finds the app it belongs to.
        if (savedInstanceState != null) {
            mCachedAppName = savedInstanceState.getString(KEY_CACHED_APP_NAME);
            mCachedPackageName = savedInstanceState.getString(KEY_CACHED_PACKAGE_NAME);
        }
        setContentView(R.layout.activity_add_sound);
        setupToolBar();
        // Must run before startTaskToGetPackages, as onLoaded sets the adapter on
        // mAddAppRecyclerView.
        setupRecyclerView();
        startTaskToGetPackages();
        loadAd();
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void loadAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdViewUtil.setupAdView(adView);
    }

    private void setupRecyclerView() {
        mAddAppRecyclerView = (RecyclerView) findViewById(R.id.add_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mAddAppRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void startTaskToGetPackages() {
        // The task scans packages off the main thread and calls back onLoaded on it, with this
        // activity as the listener.
        new GetPackagesTask(getPackageManager(), this).execute();
    }

    private void hideLoadingLayout() {
        findViewById(R.id.add_loading_apps).setVisibility(View.GONE);
    }

    private void createNotificationDialog(final AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // setting title and items
        builder.setTitle(mCachedAppName);
        builder.setItems(new String[]{getString(R.string.dialog_notification), getString(R.string.dialog_silent)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int dialogPosition) {
                        // Indexes match the order of the items array above: 0 is the notification
                        // entry, 1 the silent entry.
                        switch (dialogPosition) {
                            case 0:
                                startNotificationChooser(appInfo);
                                break;
                            case 1:
                                // The literal "silent" is the same value stored when the picker
                                // returns no URI, so both paths record the same marker.
                                String chosenRingtone = "silent";
                                saveToneInDB(chosenRingtone);
                                finish();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    private void startNotificationChooser(AppInfo appInfo) {
        // Getting the current tone if one was set
        DatabaseHelper db = new DatabaseHelper(this);
        // Looks up the tone already stored for this package so the picker can open with it
        // selected.
        String toneUriString = db.getToneUri(appInfo.getPackageName());
        Uri toneUri = Uri.parse(toneUriString);

        // Creating the notification intent
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_notification));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, toneUri);

        startActivityForResult(intent, REQUEST_CODE_RINGTONE_PICKER);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CACHED_APP_NAME, mCachedAppName);
        outState.putString(KEY_CACHED_PACKAGE_NAME, mCachedPackageName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent skips both saving and finishing, so the app list stays open.
        if (requestCode == REQUEST_CODE_RINGTONE_PICKER && intent != null) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            String chosenRingtone;
            // The picker returns a null picked URI when its silent entry is chosen; that case is
            // stored as "silent", otherwise the URI's string form is saved.
            if (uri != null) {
                chosenRingtone = uri.toString();
            } else {
                chosenRingtone = "silent";
            }
            saveToneInDB(chosenRingtone);
            finish();
        }
    }

    private void saveToneInDB(String chosenRingtone) {
        DatabaseHelper db = new DatabaseHelper(this);
        // Uses the cached names, not an AppInfo, which is why onRecyclerItemClicked must have run,
        // or the state been restored, before any save.
        db.addPackage(mCachedAppName, mCachedPackageName, chosenRingtone);
    }

    private void databaseTesting() {
        DatabaseHelper db = new DatabaseHelper(this);
        List<String> content = db.getAll();

        if (content.size() <= 0) {
            Log.e("database", "no content");
        }

        for (int i = 0; i < content.size(); i ++) {
            Log.e("DATABASE CONTENT", content.get(i) + " ");
        }
    }

    @Override
    public void onLoaded(@NonNull List<AppInfo> appInfos) {
        // The adapter gets the task's list and this activity as its click listener; the loading
        // view is hidden only after the adapter is in place.
        AdapterAddSound adapter = new AdapterAddSound(appInfos, this);
        mAddAppRecyclerView.setAdapter(adapter);
        hideLoadingLayout();
    }

    @Override
    public void onRecyclerItemClicked(@NonNull AppInfo appInfo, int position) {
        // Cached here because the dialog and picker callbacks run later, and only the picker path
        // still has the AppInfo.
        mCachedAppName = appInfo.getName();
        mCachedPackageName = appInfo.getPackageName();
        createNotificationDialog(appInfo);
    }
}
