/*
 * Helpers shared by the SDK's networks: a check for whether a class can be loaded, and the
 * yes-or-no dialog that comes before a rewarded ad.
 */
package com.sysafen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AdsorbUtils {

    public static boolean doesClassExist(String className) {
        try {
            // The one-argument forName also initialises the class; only ClassNotFoundException
            // turns into false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Asks the player whether to watch a rewarded ad: the button runs onAccept, declining or
     * cancelling runs onDecline. When the game uses its own GUI it has asked already, so onAccept
     * runs without a dialog.
     */
    public static void showRewardedAdDialog(final Activity activity, final String title, final String message,
            final String buttonLabel, final Runnable onAccept, final Runnable onDecline, boolean usesGameGUI) {
        if (usesGameGUI) {
            // Even without a dialog, onAccept runs on the UI thread, matching the dialog path.
            activity.runOnUiThread(onAccept);
            return;
        }
        // The dialog has to be built and shown on the UI thread, so the whole builder runs inside
        // runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onAccept.run();
                            }
                        })
                        .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onDecline.run();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                onDecline.run();
                            }
                        })
                        .show();
            }
        });
    }
}
