package com.selbero.azimov.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A share menu item whose sub menu lists the apps that take the share intent. The chosen app
 * gets the intent unless the listener handles it.
 */
public class AzimovShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {

        /**
         * @param intent the share intent addressed to the chosen app
         * @return true when the listener has handled the share
         */
        boolean onShareTargetSelected(AzimovShareActionProvider source, Intent intent);
    }

    private Intent mShareIntent;

    private OnShareTargetSelectedListener mListener;

    public AzimovShareActionProvider(Context context) {
        super(context);
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Read again each time the sub menu is prepared and each time an item is tapped, so a new
     * intent applies to the next menu shown; null gives an empty menu.
     */
    public void setShareIntent(Intent shareIntent) {
        mShareIntent = shareIntent;
    }

    /**
     * No view of its own: the item shows as a plain menu item.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The menu is prepared again on each opening; without clearing, the targets would pile up.
        subMenu.clear();
        if (mShareIntent == null) {
            return;
        }
        PackageManager packageManager = getContext().getPackageManager();
        for (final ResolveInfo target : packageManager.queryIntentActivities(mShareIntent, 0)) {
            subMenu.add(target.loadLabel(packageManager))
                    .setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // A copy, so setting the component leaves the shared intent unchanged
                            // for the other items.
                            Intent intent = new Intent(mShareIntent);
                            intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
                            // The app starts the chosen target itself only when no listener is set
                            // or the listener returns false.
                            if (mListener == null || !mListener.onShareTargetSelected(AzimovShareActionProvider.this, intent)) {
                                getContext().startActivity(intent);
                            }
                            // The click is always consumed, whoever started the activity.
                            return true;
                        }
                    });
        }
    }
}
