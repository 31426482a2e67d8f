// A stand-in for an ad network (none is linked into this build): see the class comment.
package standin.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for an ad network: no ad network is linked into this build. It lets the app's ad paths
 * run: a banner is a plain labelled strip, a full-screen, rewarded or app-open ad is a dialog that
 * reports when it is closed. {@link #fill} says whether the network has ads to give.
 */
public final class StandInAds {
    public static boolean fill = true;

    private StandInAds() {
    }

    public static View banner(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad (stand-in banner)");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.LTGRAY);
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** Shows a full-screen ad of the given kind; onClosed runs when the user closes it. */
    public static void show(Activity activity, String kind, Runnable onClosed) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad (stand-in " + kind + ")")
                .setMessage("An ad would show here.")
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> onClosed.run())
                .show();
    }
}
