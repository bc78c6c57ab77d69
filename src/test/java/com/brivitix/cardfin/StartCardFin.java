package com.brivitix.cardfin;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: does the phone's part. Launches the app as the launcher does, through the package's
 * launch intent, and prints what the screen shows. Run it with
 * {@code mvn -q test -Dtest=StartCardFin -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCardFin {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ListActivity screen = (ListActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(ListActivity.class), launch)
                .setup().get();

        StringBuilder shown = new StringBuilder("== " + screen.getTitle() + " ==\n");
        List<List<String>> rows = ScreenDriver.rows(screen);
        for (List<String> row : rows) {
            shown.append(String.join(" | ", row)).append('\n');
        }
        if (rows.isEmpty()) {
            shown.append(((TextView) screen.getListView().getEmptyView()).getText()).append('\n');
        }
        System.out.print(shown);
    }
}
