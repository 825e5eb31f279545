/*
 * Builds two alert dialogs. The first explains the notification access the app needs; its positive
 * button opens the system notification-listener settings and clears the first-time-user flag. The
 * second lists three contact subjects, and picking one opens an email chooser whose body carries
 * device and build details.
 */
package ws.brirenex.soundcontroll.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import ws.brirenex.soundcontroll.BuildConfig;
import ws.brirenex.soundcontroll.R;

public class DialogHelper {

    /**
     * Intent action for the system screen where notification listener access is granted.
     */
    private static final String ANDROID_NOTIFICATION_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    public static void showImportantDialog(final Context context, boolean canBeCancelled) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        aBuilder.setTitle(context.getString(R.string.dialog_title));
        // Passing false makes the dialog close only through its buttons.
        aBuilder.setCancelable(canBeCancelled);
        aBuilder.setMessage(context.getString(R.string.dialog_content));
        aBuilder.setPositiveButton(context.getString(R.string.dialog_positive_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intentPermission = new Intent(ANDROID_NOTIFICATION_SETTINGS);
                        context.startActivity(intentPermission);
                        // The flag is cleared only after the settings screen is opened, so leaving
                        // through the negative button keeps it as it was.
                        String key = context.getString(R.string.preference_first_time_user);
                        PreferencesHelper.saveBoolean(context, key, false);
                    }
                });
        aBuilder.setNegativeButton(
                context.getString(R.string.dialog_negative_button), null);
        AlertDialog alertDialog = aBuilder.create();
        alertDialog.show();
    }

    public static void showContactMeDialog(final Context context) {
        final String[] subjects = {
                context.getString(R.string.contact_subject_bug),
                context.getString(R.string.contact_subject_improvement),
                context.getString(R.string.contact_subject_hi)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.menu_contact_me));
        builder.setItems(subjects,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                        // The index of the tapped row picks the subject from the same array shown
                        // as items.
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjects[which]);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, createMailText(context));
                        context.startActivity(Intent.createChooser(emailIntent,
                                context.getString(R.string.contact_chooser_title)));
                    }
                });
        builder.create().show();
    }

    @NonNull
    private static String createMailText(Context context) {
        String signature = context.getString(R.string.contact_content);
        String phoneVersionInfo = createPhoneVersionInfo();
        // The body is the device block, a newline, then the signature text from resources.
        return phoneVersionInfo + '\n' + signature;
    }

    private static String createPhoneVersionInfo() {
        // Starts with a newline, then has one line each for manufacturer, model, device name, API
        // level and release name, and ends with the app version name, build date and version code.
        return "\n" + "Manufacturer: " + Build.MANUFACTURER + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "Device: " + Build.DEVICE + "\n" +
                "Android: " + Build.VERSION.SDK_INT + "\n" +
                "Release: " + Build.VERSION.RELEASE + "\n" +
                "MegaSound Version: " + BuildConfig.VERSION_NAME + " - " + BuildConfig.BUILD_DATE + " / " +
                BuildConfig.VERSION_CODE;
    }
}
