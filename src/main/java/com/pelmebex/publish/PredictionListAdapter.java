/*
 * Binds each LivePrediction into the LivePredictionView of its row. Clicks on the row's
 * iv_publish_predictionitem view go to the presenter's onItemCheckChanged, with the position read
 * from the holder at click time.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.view.View;

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.LivePredictionView;

import java.util.List;

public class PredictionListAdapter extends BaseListAdapter<LivePrediction>
{
    private PublishPresenter listener;
    
    public PredictionListAdapter(Context context, List<LivePrediction> list, int layoutRes,
        PublishPresenter listener)
    {
        super(context, list, layoutRes);
        this.listener = listener;
    }
    
    @Override
    public void bindView(final ViewHolder holder, LivePrediction data)
    {
        LivePredictionView predictionView = (LivePredictionView)holder
            .findView(AppResources.id.liveprediction_publish_predictionitem);
        predictionView.setLivePrediction(data);
        holder.setOnClickListener(AppResources.id.iv_publish_predictionitem, new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                listener.onItemCheckChanged(holder.getPosition());
            }
        });
    }
    
}
