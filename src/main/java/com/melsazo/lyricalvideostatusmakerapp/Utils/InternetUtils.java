package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.a_2;
import android.widget.Toast;

import com.afollestad.materialdialogs.b;
import com.afollestad.materialdialogs.f;
import com.melsazo.lyricalvideostatusmakerapp.R;

public class InternetUtils {
    /**
     * A null context reports the network as available. Otherwise the active network must be both
     * available and connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable=true;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
                isAvailable = false;
            }
        }
        return isAvailable;
    }

    /**
     * The dialog's button callback finishes the given activity.
     */
    public static void showNoInternetAndExit(final Activity context) {
        new f.a_2(context).a("No Internet")
                .a(a_2.c(context, R.color.colorPrimary))
                .b("Please check internet Connection")
                .b(a_2.c(context, R.color.colorBlack))
                .b(false)
                .a(false)
                .c( context.getResources().getString( android.R.string.ok))
                .c(a_2.c(context, R.color.colorPrimary))
                .a(new f.j() {
                    @Override
                    public void a(f dialog, b which) {
                        if (context != null) {
                            context.finish();
                        }
                    }
                }).b().show();
    }
    /**
     * Despite the name, nothing here retries: the button shows a toast and dismisses the dialog.
     */
    public static void showNoInternetAndRetry(final Context context ) {
        new f.a_2(context).a("No Internet")
                .a(a_2.c(context, R.color.colorPrimary))
                .b("Please check internet Connection")
                .b(a_2.c(context, R.color.colorBlack))
                .b(false)
                .a(false)
                .c( context.getResources().getString( android.R.string.ok))
                .c(a_2.c(context, R.color.colorPrimary))
                .a(new f.j() {
                    @Override
                    public void a(f dialog, b which) {
                        if(context!=null){
                            Toast.makeText(context,"Check Your Internet And Restart Application",Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    }
                }).b().show();

    }

}
