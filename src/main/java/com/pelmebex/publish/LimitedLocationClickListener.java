/*
 * Handles a click by showing the location dialog from DialogHelper, and that dialog's button opens
 * the system location-source settings screen. The context stored at construction is used both to
 * show the dialog and to start the settings activity.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.pelmebex.common.util.DialogHelper;

public class LimitedLocationClickListener implements View.OnClickListener {

    private Context context;

    public LimitedLocationClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        promptLocationSettings();
    }

    private void promptLocationSettings() {
        DialogHelper.showLocationDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent action = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(action);
            }
        });
    }
}
