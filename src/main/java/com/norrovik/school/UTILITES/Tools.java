package com.norrovik.school.UTILITES;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.norrovik.school.R;

/**
 * Static helpers shared by the screens.
 */
public class Tools {

    /**
     * Makes the layout's Toolbar (R.id.toolbar) the activity's action bar, with the given title
     * and, when showHomeAsUp is true, the up arrow (AC__MASTER finishes on android.R.id.home).
     */
    public static void CREATE_ADV_TOOLBAR(AppCompatActivity activity, String title, boolean showHomeAsUp) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /**
     * Tints the Toolbar's navigation icon (the up arrow), if it has one.
     */
    public static void SET_NavigationIconColor(Activity activity, int color) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Drawable icon = toolbar.getNavigationIcon();
        if (icon != null) {
            icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Colours the status bar.
     */
    public static void setSystemBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }

    /**
     * Tints the icon of every item of the menu that has one.
     */
    public static void SET_MenuIconColor(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Width of the screen in pixels in its current orientation.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the screen in pixels in its current orientation.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean IS_RTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * "NOT_CONNECTED" without an active connected network, otherwise the kind of the active
     * network: "WIFI", "MOBILE" or "CONNECTED" for any other kind.
     */
    public static String CHECK_CONNECTIVITY(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "NOT_CONNECTED";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return "CONNECTED";
    }

    public static String GET_ANDROID_ID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * An error dialog with the message, as AC__MASTER.SHOW_ERROR_ALERT shows it.
     */
    public static void SHOW_ERROR_ALERT(Context context, String Message) {
        AlertDialog.Builder ADB = new AlertDialog.Builder(context);
        ADB.setPositiveButton("موافق", null);
        ADB.setTitle("خطأ");
        ADB.setMessage(Message);
        try {
            ADB.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_error_outline));
        } catch (Exception ignored) {
        }
        ADB.create().show();
    }

    /**
     * Decodes a drawable resource scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight, which saves memory on large images.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First read only the size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // The largest power of two that keeps both sides at least the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
