package com.qualarix.tonanapps;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The base of the app's activities. onCreate lets the subclass set its content view before it
 * looks its views up, and shows Up in the action bar where a parent activity is reachable. There
 * is no analytics service and no custom window colour: those hooks are only declared.
 */
public abstract class AndromoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate and then look their views up, so the layout must be set
        // before this returns.
        setContentView();
        ActionBar actionBar = getActionBar();
        // getActionBar is null for themes without an action bar.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentLinkHelper.parentClass(this);
            if (parent != null) {
                // CLEAR_TOP brings back a parent already in the task, dropping what sits above it,
                // rather than stacking a new one.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        // With no loadable parent, Up is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(int titleId) {
        ActionBar actionBar = getActionBar();
        if (isToolbarEnabled() && actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public static class ParentLinkHelper {

        /** Whether one of the activity's parent classes exists, whatever the theme. */
        public boolean isReachable(AndromoActivity activity, String theme) {
            return parentClass(activity) != null;
        }

        static Class<?> parentClass(AndromoActivity activity) {
            // The first name that loads wins; an empty array gives null.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException e) {
                    // try the next parent
                }
            }
            return null;
        }
    }
}
