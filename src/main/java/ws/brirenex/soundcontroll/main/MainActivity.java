/*
 * Main screen listing each app that has a linked tone. formatDataFromDB reads the database into
 * mAppInfos and shows an info text when nothing is stored, and AdapterMain displays that list. The
 * add screen is started for a result; its return, like a confirmed delete, reloads the data and
 * swaps it into the adapter. On a fresh start it may show a first-use dialog and ask for storage
 * write permission. A long press on the fab calls AdViewUtil to toggle and set up the ad view.
 */
package ws.brirenex.soundcontroll.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import ws.brirenex.soundcontroll.R;
import ws.brirenex.soundcontroll.addsound.AddSoundToAppActivity;
import ws.brirenex.soundcontroll.models.AppInfo;
import ws.brirenex.soundcontroll.settings.SettingsActivity;
import ws.brirenex.soundcontroll.utils.AdViewUtil;
import ws.brirenex.soundcontroll.utils.DatabaseHelper;
import ws.brirenex.soundcontroll.utils.DialogHelper;
import ws.brirenex.soundcontroll.utils.OnRecyclerViewItemClicked;
import ws.brirenex.soundcontroll.utils.PreferencesHelper;

public class MainActivity extends AppCompatActivity implements OnRecyclerViewItemClicked {

    /**
     * The permission request and the add-screen result use separate codes. onActivityResult
     * reloads only for REQUEST_CODE_ADD_ACTIVITY.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1001;
    private static final int REQUEST_CODE_ADD_ACTIVITY = 5;
    /**
     * Default used when the first-time preference has never been written, so the dialog shows on
     * the first launch.
     */
    private static final boolean SHOW_FIRST_TIME_USER = true;
    private List<AppInfo> mAppInfos;
    /**
     * The platform name of the storage write permission, passed both to the check and to the
     * request.
     */
    public static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private AdView mAdView;
    private AdapterMain adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolBar();
        setupFab();
        // Fills mAppInfos and creates the adapter, which the later reload paths rely on.
        setupRecyclerView();
        // Sets mAdView, which the permission Snackbar and the fab long press both use.
        loadAd();

        // the dialogs are only displayed when the activity is not restored from a saved state
        if (savedInstanceState == null) {
            showFirstTimeUseDialog();
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        int havePermission = ContextCompat.checkSelfPermission(this, STORAGE_PERMISSION);

        // Nothing is shown when the permission is already granted. Otherwise the dialog's positive
        // button sends the request, which is answered in onRequestPermissionsResult.
        if (havePermission != PackageManager.PERMISSION_GRANTED) {
            DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String[] permissions = {STORAGE_PERMISSION};
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, PERMISSIONS_REQUEST_WRITE_STORAGE);
                }
            };

            createPermissionDialog(positiveClickListener).show();
        }
    }

    /**
     * Only a positive button is set, so the listener passed in is the single path to the
     * permission request.
     */
    private AlertDialog.Builder createPermissionDialog(@Nullable DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(R.string.dialog_permission_message)
                .setPositiveButton(R.string.dialog_permission_positive, onClickListener);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_STORAGE) {
            // An empty result array, as when the request is interrupted, is handled like a denial
            // and shows the Snackbar.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
            } else {
                // Permission Denied
                Snackbar.make(mAdView, R.string.permission_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void showFirstTimeUseDialog() {
        // When the flag reads true, DialogHelper shows its dialog, with false as the second
        // argument.
        boolean showFirstTimeUser = PreferencesHelper.readBoolean(this, getString(R.string.preference_first_time_user), SHOW_FIRST_TIME_USER);

        if (showFirstTimeUser) {
            DialogHelper.showImportantDialog(this, false);
        }
    }

    private void setupFab() {
        View fab = findViewById(R.id.main_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAddActivity();
            }
        });

        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The toggle runs first and mAdView is then set up again, so the view is set up
                // under whatever state the toggle left.
                AdViewUtil.toggleVisibility(MainActivity.this);
                AdViewUtil.setupAdView(mAdView);
                return true;
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView mainRecyclerView = (RecyclerView) findViewById(R.id.main_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(linearLayoutManager);

        formatDataFromDB();
        adapter = new AdapterMain(mAppInfos, this);
        mainRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result code is not checked; any return from the add screen reloads the list.
        if (requestCode == REQUEST_CODE_ADD_ACTIVITY) {
            formatDataFromDB();
            adapter.swap(mAppInfos);
        }
    }

    private void formatDataFromDB() {
        // Formatting db content
        DatabaseHelper db = new DatabaseHelper(this);
        List<String> content = db.getAll();

        boolean visibility = false;

        // Reads as (holds "default_0" and has exactly one entry) or is empty, since && binds
        // tighter than ||. For example, ["default_0"] or [] shows the info text with an empty
        // list, while ["default_0", "x"] hides it and loads the app infos.
        if (content.contains("default_0") && content.size() == 1 || content.size() <= 0) {
            visibility = true;
        }

        // A new list object on each call, which is why callers pass mAppInfos to adapter.swap
        // afterwards instead of relying on the old reference.
        mAppInfos = new ArrayList<>();
        TextView tvInfo = (TextView) findViewById(R.id.main_add_info);
        // Visibility of the center info
        if (visibility) {
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
            // The app infos are read only in this non-empty case, with this activity as context.
            mAppInfos = db.getAppInfos(this);
        }
    }

    private void startAddActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AddSoundToAppActivity.class);
        startActivityForResult(intent, REQUEST_CODE_ADD_ACTIVITY);
    }

    private void startSettingsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void loadAd() {
        mAdView = (AdView) findViewById(R.id.adView);

        // Defaults to false, so ads load unless the remove preference is stored as true.
        boolean isAdRemoved = PreferencesHelper.readBoolean(this, getString(R.string.preference_remove_ad), false);

        if(isAdRemoved) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_settings:
                startSettingsActivity();
                handled = true;
                break;
            default:
                // Items other than settings fall back to the default handling.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRecyclerItemClicked(@NonNull AppInfo appInfo, int position) {
        showDeleteAppDialog(appInfo);
    }

    private void showDeleteAppDialog(@NonNull final AppInfo appInfo) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(appInfo.getName());
        aBuilder.setMessage(getString(R.string.dialog_delete_message));

        aBuilder.setPositiveButton(getString(R.string.dialog_delete_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatabaseHelper db = new DatabaseHelper(MainActivity.this);
                // The row is removed by package name, then the list is rebuilt from the database
                // and swapped in, so the screen shows the stored state instead of being edited in
                // place.
                db.deletePackage(appInfo.getPackageName());

                formatDataFromDB();
                adapter.swap(mAppInfos);
            }
        });
        // A null listener means the no button only closes the dialog.
        aBuilder.setNegativeButton(getString(R.string.dialog_delete_no), null);
        aBuilder.create().show();
    }
}
