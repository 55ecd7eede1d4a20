/*
 * Checks for an active network connection and shows one of two "No Internet" dialogs. Both dialogs
 * use the same text and colors, cannot be cancelled by back press or by touching outside, and have
 * one OK button. On OK, one dialog finishes the calling Activity; the other shows a long toast and
 * dismisses itself without checking the connection again.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsazo.lyricalvideostatusmakerapp.R;

public class InternetUtils {
    public static boolean isNetworkAvailable(Context context) {
        // Starts as true, so a null context is reported as connected.
        boolean isAvailable=true;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network counts only when there is an active network that is both available and
            // connected.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    public static void showNoInternetAndExit(final Activity context) {
        new MaterialDialog.Builder(context).title("No Internet")
                .titleColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .content("Please check internet Connection")
                .contentColor(ContextCompat.getColor(context, R.color.colorBlack))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText( context.getResources().getString( android.R.string.ok))
                .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // On OK the given Activity is finished, so this version needs an Activity
                        // rather than any Context.
                        if (context != null) {
                            context.finish();
                        }
                    }
                }).build().show();
    }
    public static void showNoInternetAndRetry(final Context context ) {
        new MaterialDialog.Builder(context).title("No Internet")
                .titleColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .content("Please check internet Connection")
                .contentColor(ContextCompat.getColor(context, R.color.colorBlack))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText( context.getResources().getString( android.R.string.ok))
                .positiveColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if(context!=null){
                            // The dialog only tells the user to restart. The caller must check
                            // connectivity again if it wants to retry.
                            Toast.makeText(context,"Check Your Internet And Restart Application",Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                }).build().show();

    }

}
