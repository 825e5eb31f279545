/*
 * Holds the display data for one app. Setters fill it and getters read it back, and the only logic
 * is the case-insensitive ordering by name.
 */
package ws.brirenex.soundcontroll.models;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * An app as the lists show it: its name, icon, package name and the URI of its stored tone.
 * Apps sort by name.
 */
public class AppInfo implements Comparable<AppInfo> {

    private String mName;
    private Drawable mIcon;
    private String mPackageName;
    private String mToneUri;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getToneUri() {
        return mToneUri;
    }

    public void setToneUri(String toneUri) {
        mToneUri = toneUri;
    }

    @Override
    public int compareTo(@NonNull AppInfo other) {
        // compareToIgnoreCase puts "chat" before "Zoo", although a plain comparison would put the
        // capital letter first. A null name on either side throws NullPointerException.
        return mName.compareToIgnoreCase(other.mName);
    }
}
