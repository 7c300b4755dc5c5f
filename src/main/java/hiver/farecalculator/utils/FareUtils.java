package hiver.farecalculator.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import hiver.farecalculator.R;

import java.util.Locale;

/**
 * Small shared helpers: logging, connectivity, toasts and dialogs, the app language and intent
 * checks.
 */
public class FareUtils {
    private static final String TAG = "FareUtils";

    public static void printStackTrace(Exception e) {
        Log.w(TAG, e);
    }

    public static void printLogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.internet_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the locale of the context's and the application's resources, so that later getString
     * and setText(R.string...) use that language. The default Locale, which formatting uses, is
     * left alone.
     */
    public static void setCurrentLanguage(Context context, String lang) {
        Locale locale = new Locale(lang);
        setLocale(context.getResources(), locale);
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Writes the message into the TextView tvErrorMessage inside the screen's rlErrorState.
     */
    public static void setEmptyStateMessage(Activity activity, String message) {
        TextView tvErrorMessage = activity.findViewById(R.id.rlErrorState).findViewById(R.id.tvErrorMessage);
        tvErrorMessage.setText(message);
    }

    /**
     * True when some installed activity can handle the intent.
     */
    public static boolean isAppAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty() || intent.resolveActivity(packageManager) != null;
    }
}
