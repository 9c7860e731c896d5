/*
 * Installs a toolbar as an activity's support action bar, hides its title, lets the window draw
 * under the status bar and grows the toolbar so its content sits just below that bar. The toolbar
 * comes from setToolbar, while activity and insets are package fields a subclass fills. configure
 * must run only after all three are set.
 */
package com.weltedor.weltedor.helper;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weltedor.weltedor.ui.common.DimensionHelper;

public class ActionBarConfigurator {

    private Toolbar toolbar;
    AppCompatActivity activity;
    DimensionHelper insets;

    // Extends the toolbar under the status bar and pushes its content below it
    private void adjustToolbarHeight() {
        // With a 24 px status bar and a 56 px action bar the toolbar becomes 80 px high. Its first
        // child gets 24 px of top padding, so this needs existing layout params and at least one
        // child.
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = insets.getStatusBarHeight() + insets.getActionBarHeight();
        toolbar.setLayoutParams(layoutParams);

        View child = toolbar.getChildAt(0);
        child.setPadding(0, insets.getStatusBarHeight(), 0, 0);
    }

    // Lets the layout draw behind a transparent (or translucent) status bar
    private void applyStatusBarStyle() {
        final View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Lollipop and later get a fully transparent bar, API 19 and 20 get the translucent flag,
        // and older versions get only the layout flags set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Returns this so calls can chain, e.g. create(context).setToolbar(toolbar).configure().
     */
    public ActionBarConfigurator setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public void configure() {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        // Status bar styling and resizing run only when the activity reports an action bar after
        // setSupportActionBar.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            applyStatusBarStyle();
            adjustToolbarHeight();
        }
    }
}
