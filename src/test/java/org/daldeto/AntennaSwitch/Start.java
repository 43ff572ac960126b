/*
 * Runs MainActivity under Robolectric against a live server picked through system properties, then
 * dumps the visible text of its window and of any open dialog to standard output. The preferences
 * are written first because the activity reads them when it starts. Each wait for the server comes
 * before a dump, so the screen shows its answers.
 */
package org.daldeto.AntennaSwitch;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host, Robolectric (left out of the plain test run):
 * mvn test -Dtest=Start -Daddress=127.0.0.1 -Dport=12059 [-Dclick=Yagi]
 * Sets the server as Settings would, starts MainActivity, lets it talk to the server for some
 * seconds and prints what the screen shows; with -Dclick, then clicks the button showing that text
 * and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        // commit() writes synchronously, so both values are stored before the activity is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_address", System.getProperty("address", ""))
                .putString("server_port", System.getProperty("port", "12059")).commit();
        // setup() drives the activity through create, start and resume, so its views exist before
        // the first dump.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle(3000);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        print(activity.getWindow().getDecorView());
        String click = System.getProperty("click");
        if (click != null)
        {
            System.out.println("Click on " + click);
            AppHarness.find(activity.getWindow().getDecorView(), click, false).performClick();
            // The screen is dumped only after this wait, so it shows what the server sent back for
            // the click.
            AppHarness.idle(3000);
            print(activity.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already have been dismissed, so only one still showing is dumped,
        // after the activity's views.
        if (dialog != null && dialog.isShowing())
            print(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, printing each shown TextView (buttons included) before its
     * children; for example, an AFRButton reading Yagi with TX 2 and RX 1 prints "AFRButton: Yagi
     * [TX 2, RX 1]".
     */
    private static void print(View view)
    {
        // isShown() is false when this view or any ancestor is hidden, so hidden parts of the
        // screen are left out.
        if (view instanceof TextView && view.isShown())
        {
            AntFunc item = view instanceof AFRButton ? ((AFRButton) view).getAntFunc() : null;
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (item == null ? "" : "  [TX " + item.getTx() + ", RX " + item.getRx() + "]"));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
