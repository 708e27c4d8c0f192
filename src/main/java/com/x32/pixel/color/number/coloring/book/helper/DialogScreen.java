/*
 * Builds the app's prompt dialogs from an integer id. Every button and cancel path first records
 * the user's choice through MainPreferences and then dismisses the dialog. The rate prompt can
 * open the store page, open SendActivity, or postpone itself by storing a remind interval. The
 * Facebook prompt opens the page and disables itself. IDD_RATE and IDD_FACEBOOK share the values 1
 * and 2 with Message's ID constants.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.x32.pixel.color.number.coloring.book.R;
import com.x32.pixel.color.number.coloring.book.SendActivity;
import com.x32.pixel.color.number.coloring.book.settings.MainPreferences;

public class DialogScreen {
    //Identifiers dialogs
    public static final int IDD_FACEBOOK = 2;
    public static final int IDD_RATE = 1;
    public static final int IDD_NOADS = 10;
    public static final int IDD_PAID_UPDATE = 11;

    /**
     * Returns a created but unshown dialog, or null for IDD_NOADS, IDD_PAID_UPDATE and any unknown
     * id. Callers must check for null before calling show().
     */
    public static AlertDialog getDialog(final Activity activity, int id) {
        AlertDialog alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // поиск диалога по переданному идентификатору
        switch (id) {
            case IDD_NOADS:
                return null;
            case IDD_PAID_UPDATE:
                return null;
            case IDD_RATE:
                builder.setTitle(R.string.rate_dialog_title);
                builder.setMessage(R.string.rate_dialog_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.rate_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The preference flag is cleared before the store is opened, so
                                // the prompt is marked done even if both launches fail.
                                MainPreferences.getInstance(activity).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                                String appPackageName = activity.getPackageName();
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_market, appPackageName))));
                                } catch (ActivityNotFoundException anfe) {
                                    // If no app can handle the market link, the same package name
                                    // is opened through the http link. An
                                    // ActivityNotFoundException from this second call is not
                                    // caught.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.link_http, appPackageName))));
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(R.string.rate_dialog_problem,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Choosing the problem button also turns the rate prompt off, then
                                // opens SendActivity.
                                MainPreferences.getInstance(activity).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                                Intent sendActivity = new Intent(activity, SendActivity.class);
                                activity.startActivity(sendActivity);
                                dialog.dismiss();
                            }
                        });
                // No reminder interval stored yet: offer to be reminded later
                if (MainPreferences.getInstance(activity).getRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL) == 0) {
                    // This button stores a remind interval and leaves the prompt enabled.
                    builder.setNeutralButton(R.string.rate_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainPreferences.getInstance(activity).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
                                    dialog.dismiss();
                                }
                            });
                } else
                    builder.setNeutralButton(R.string.rate_dialog_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MainPreferences.getInstance(activity).setIsDialog(MainPreferences.PREF_IS_RATE_DIALOG, false);
                                    dialog.dismiss();
                                }
                            });
                alert = builder.create();
                // Cancelling with back or an outside tap postpones the prompt in the same way as
                // the remind button, rather than disabling it.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MainPreferences.getInstance(activity).setRemindInterval(MainPreferences.PREF_REMIND_RATE_INTERVAL);
                    }
                });
                break;
            case IDD_FACEBOOK:
                builder.setTitle(R.string.facebook_follow_title);
                builder.setMessage(R.string.facebook_follow_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.drawer_item_facebook,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainPreferences.getInstance(activity).setIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG, false);
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_page))));
                                dialog.dismiss();
                            }
                        });
                alert = builder.create();
                // For the Facebook prompt, cancelling disables the prompt just as following does.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        MainPreferences.getInstance(activity).setIsDialog(MainPreferences.PREF_IS_FACEBOOK_DIALOG, false);
                    }
                });
                break;
            default:
                alert = null;
        }
        return alert;

    }
}
