/*
 * Click handler that ignores which view was clicked and asks the presenter to open the location
 * picker.
 */
package com.pelmebex.publish;

import android.view.View;

public class PublishClickListener implements View.OnClickListener
{
    private PublishPresenter listener;
    
    public PublishClickListener(PublishPresenter listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v)
    {
        listener.openLocationPicker();
    }
    
}
