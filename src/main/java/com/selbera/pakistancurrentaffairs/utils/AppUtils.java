/*
 * Static helpers used across the app's screens: a SHA-256 request token, snackbars, toasts and
 * dialogs, a random badge colour, a timestamp string, status-bar tinting, saving a column's image
 * and a share chooser. The only state is the fixed colour palette and one Random shared by every
 * call. Most helpers act at once on the caller's thread. downloadImage returns before anything is
 * written and reports the outcome later by toast from the image loader's callbacks.
 */
package com.selbera.pakistancurrentaffairs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selbera.pakistancurrentaffairs.R;
import com.selbera.pakistancurrentaffairs.model.Column;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the screens: the API token, messages and dialogs, colours, dates, saving a
 * column image and sharing a video.
 */
public class AppUtils {

    /**
     * Palette that getRandomColor draws from uniformly; with eight entries, two badges can get the
     * same colour.
     */
    private static final int[] COLORS = {0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF00897B, 0xFF43A047, 0xFFF4511E, 0xFF6D4C41, 0xFF546E7A};
    /**
     * One Random for the whole class, so successive calls continue one sequence instead of each
     * building a new generator.
     */
    private static final Random random = new Random();

    /**
     * The pca-token header: a SHA-256 hex digest of the endpoint URL and the request's payload.
     */
    public static String createAuthToken(Context context, String url, String payload) {
        try {
            // The URL and payload are joined with no separator, so url "a" with payload "bc"
            // hashes the same as "ab" with "c"; the digest is always 32 bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((url + payload).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                // %02x writes each byte as two lowercase, zero-padded hex digits, negative bytes
                // included ((byte) -1 gives "ff", 10 gives "0a"), so the token is always 64
                // characters.
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are both required on every Java platform, so this only turns
            // checked exceptions into an unchecked one and callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The callers pass a fragment's getView(), which is null once the user has left the screen
     * before the reply came: then there is nothing to show it on.
     */
    public static void showSnackbar(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * The first character of the text that is not a space, as a string; empty when there is none.
     */
    public static String firstNonSpaceChar(String text) {
        // trim() strips every leading char up to U+0020, tabs and newlines included: "  Ayesha"
        // gives "A", "   " gives "", and a null text throws.
        String trimmed = text.trim();
        return trimmed.isEmpty() ? "" : trimmed.substring(0, 1);
    }

    public static int getRandomColor(Context context) {
        return COLORS[random.nextInt(COLORS.length)];
    }

    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device language; the time is 24-hour,
        // zero-padded, in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the window does not paint the system bar background, and the
            // colour set below would not show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // colorRes is a colour resource id, not a colour value; ContextCompat resolves it
            // against the activity's theme.
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void showErrorDialog(Context context, String message) {
        // A null click listener makes OK simply dismiss the dialog.
        new AlertDialog.Builder(context).setTitle("Error").setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showAboutDialog(Context context) {
        // Stays empty if the package lookup fails, and the dialog then shows the app name followed
        // by a lone space.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(context).setTitle("About")
                .setMessage(context.getString(R.string.app_name) + " " + version
                        + "\nTalk shows, live TV channels and daily newspaper columns from Pakistan.")
                .setPositiveButton("OK", null).show();
    }

    /**
     * Loads the column's image and writes it as a JPEG into the device's pictures folder.
     */
    public static void downloadImage(final Context context, final Column column) {
        // Loading is asynchronous, so the file only exists once onLoadingComplete has run.
        ImageLoader.getInstance().loadImage(column.getImageUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The name depends only on the column id, so saving column 30 twice overwrites
                // column_30.jpg.
                File file = new File(dir, "column_" + column.getId() + ".jpg");
                try {
                    // The result of mkdirs is not checked; if the folder cannot be made, opening
                    // the stream throws and the catch shows the failure toast.
                    dir.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90 of 100.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // The toast carries the full path after a fixed prefix; ColumnsTest cuts that
                    // prefix off to find the file.
                    Toast.makeText(context, "Column saved to " + file.getPath(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Column could not be saved.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed download shows the same text as a failed write.
                Toast.makeText(context, "Column could not be saved.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static Intent createShareVideoIntent(String talkshowName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Watch " + talkshowName + " on the Pakistan Current Affairs app.");
        // createChooser makes the user pick the target app each time; the caller still has to
        // start the returned intent.
        return Intent.createChooser(intent, "Share via");
    }
}
