/*
 * Counts app launches in a private preferences file and shows a three-button rating prompt. The
 * prompt appears on the first launch and then on every third launch, until the user either rates
 * the app or declines. The launch bookkeeping and the opt-out flag go through one
 * SharedPreferences editor. The button handlers reuse that same editor, so a later tap writes the
 * opt-out flag with a second commit.
 */
package com.elravel.nuked;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NukedRatings {
    private final static int DAYS_UNTIL_PROMPT = 0;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    private final static String APP_TITLE = "Nuked";
    private final static String APP_PNAME = "com.elravel.nuked";

    private final static String NoMoreRatings = "noMoreRatings";

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once either "Yes" or "Nope" has stored this flag, the counter is no longer touched and
        // the prompt never appears again.
        if (prefs.getBoolean(NoMoreRatings, false)) {
            return;
        }
        
        SharedPreferences.Editor editor = prefs.edit();
        
        // Increment launch counter
        long launch_count = prefs.getLong("TrRatings_count", 0) + 1;
        editor.putLong("TrRatings_count", launch_count);
        
        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("TrRatings_firstlaunch", 0);
        // A stored value of 0 means no first-launch time has been saved yet. The dialog therefore
        // shows on launch 1 even though 1 % 3 is not 0. After that, launches 3, 6, 9 and so on
        // show it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("TrRatings_firstlaunch", date_firstLaunch);
            
            showRateDialog(mContext, editor);
        } else if (launch_count % LAUNCHES_UNTIL_PROMPT == 0) {
            showRateDialog(mContext, editor);
        }
        
        // Dialog.show does not block, so this commit runs while the dialog is still open. The
        // buttons commit their own change later through the same editor.
        editor.commit();
    }   
    
    /**
     * With a null editor the dialog still works, but neither "Yes" nor "Nope" can store the
     * opt-out flag.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.Nuked_activity);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(R.string.wanna_rate);
        tv.setWidth(280);
        tv.setPadding(14, 14, 14, 14);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(R.string.Yes);
        b1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The market: URI is handed to whatever activity handles it. If no app resolves
                // it, startActivity throws before the dialog is dismissed.
                mContext.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + NukedRatings.APP_PNAME)));
                
                dialog.dismiss();
                
                if (editor != null) {
                    editor.putBoolean(NukedRatings.NoMoreRatings, true);
                    editor.commit();
                }
            }
        });        
        ll.addView(b1);

        Button b2 = new Button(mContext);
        // "Later" only closes the dialog, so the launch counter keeps deciding when the prompt
        // shows again.
        b2.setText(R.string.Later);
        b2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(R.string.Nope);
        b3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(NukedRatings.NoMoreRatings, true);
                    editor.commit();
                }
                
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

}
