/*
 * Builds a sorted list of launchable installed apps off the main thread and hands it to an
 * optional listener on the main thread. doInBackground does the scanning. onPostExecute then
 * delivers the result, or drops it when no listener was given.
 */
package ws.brirenex.soundcontroll.addsound;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ws.brirenex.soundcontroll.models.AppInfo;

class GetPackagesTask extends AsyncTask<Void, Void, List<AppInfo>> {

    @Nullable
    private OnPackageLoadedListener mLoadedListener;
    private PackageManager mPackageManager;
    /**
     * Zero flags ask the package manager for the basic application data only.
     */
    private final static int NO_FLAGS = 0x000000;

    /**
     * Task that collects all installed apps on the smartphone which can be launched
     * @param packageManager the packageManager
     * @param listener must implement the {@link OnPackageLoadedListener} interface
     */
    GetPackagesTask(@NonNull PackageManager packageManager, @Nullable OnPackageLoadedListener listener) {
        mPackageManager = packageManager;
        mLoadedListener = listener;
    }

    @Override
    protected List<AppInfo> doInBackground(Void... params) {
        ArrayList<AppInfo> appInfos = new ArrayList<>();

        List<ApplicationInfo> apps = mPackageManager.getInstalledApplications(NO_FLAGS);
        for(int i = 0; i < apps.size(); i++) {
            ApplicationInfo applicationInfo = apps.get(i);

            // Apps without a launch intent are left out, so only apps that can be opened from a
            // launcher appear in the list.
            if(mPackageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                AppInfo appInfo = new AppInfo();
                appInfo.setName(mPackageManager.getApplicationLabel(applicationInfo).toString());
                appInfo.setIcon(mPackageManager.getApplicationIcon(applicationInfo));
                appInfo.setPackageName(applicationInfo.packageName);

                appInfos.add(appInfo);
            }
        }

        // Ordered by AppInfo's own comparison, so the list comes out in whatever order that class
        // defines.
        Collections.sort(appInfos);
        return appInfos;
    }

    @Override
    protected void onPostExecute(List<AppInfo> appInfos) {
        super.onPostExecute(appInfos);

        if(mLoadedListener != null) {
            mLoadedListener.onLoaded(appInfos);
        }
    }
}
