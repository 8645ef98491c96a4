/*
 * Menu entry whose click takes the context from the clicked view, stores it in the shared
 * OnlineSettings instance, and only then asks that instance for an update with true.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.fragment.more.MoreEntry;
import com.pelmebex.core.datahandler.OnlineSettings;

public class LogoutItem extends MoreEntry
{
    private Context context;

    public LogoutItem(String title, int iconId)
    {
        super(title, null, iconId);
    }

    @Override
    public void onClick(View self)
    {
        context = self.getContext();
        OnlineSettings.getInstance().setUiContext(context);
        OnlineSettings.getInstance().requestUpdate(true);
    }
}
