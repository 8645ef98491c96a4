/*
 * Grid adapter over photo paths. When showAddButton is set and the list is not at maxCount, it
 * reports one extra trailing cell. getItem goes through getPhotoPath, so that extra cell yields an
 * empty string, which bindPhoto treats as the add slot: the placeholder drawable is shown and the
 * delete icon is hidden. A real path is loaded through Glide and shows a delete icon whose click
 * calls the presenter's removePhoto.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.util.BaseListAdapter;
import com.pelmebex.common.util.ViewHolder;
import com.pelmebex.core.AppResources;

import java.util.List;

public class PhotoGridAdapter extends BaseListAdapter
{
    private Context context;
    
    private PublishPresenter listener;
    
    /**
     * Once the list holds exactly this many photos, the trailing add cell is dropped.
     */
    private int maxCount;
    
    /**
     * Drawable resource that Glide loads into the add cell.
     */
    private int placeholderRes;
    
    private boolean showAddButton;
    
    public PhotoGridAdapter(Context context, List<String> photoPaths, int itemLayoutRes,
        PublishPresenter listener, int maxCount, int placeholderRes, boolean showAddButton)
    {
        super(context, photoPaths, itemLayoutRes);
        this.context = context;
        this.listener = listener;
        this.maxCount = maxCount;
        this.placeholderRes = placeholderRes;
        this.showAddButton = showAddButton;
    }
    
    /**
     * Example: with maxCount 9 and 3 photos, getCount is 4 and index 3 returns ""; with 9 photos,
     * each index maps straight to a path.
     */
    public String getPhotoPath(int index)
    {
        int size = super.getCount();
        if (showAddButton)
        {
            if(size == maxCount){
                return (String)super.getItem(index);
            }
            // 末尾的添加按钮位置
            if (index == size)
            {
                return "";
            }
            
            return (String)super.getItem(index);
        }
        else
        {
            return (String)super.getItem(index);
        }
    }
    
    @Override
    public int getCount()
    {
        int count = super.getCount();
        if (showAddButton && count != maxCount)
        {
            
            return count + 1;
        }
        return count;
    }
    
    public void bindPhoto(final ViewHolder holder, String photoPath)
    {
        ImageView photoImage = (ImageView)holder.findView(AppResources.id.sv_publish_photo);
        
        // An empty path marks the add cell, not a photo.
        if (TextUtils.isEmpty(photoPath))
        {
            holder.setVisibility(AppResources.id.iv_publish_delete, View.GONE);
            Glide.with(context).load(Integer.valueOf(placeholderRes)).crossFade().into(photoImage);
        }
        else
        {
            holder.setVisibility(AppResources.id.iv_publish_delete, View.VISIBLE);
            holder.setOnClickListener(AppResources.id.iv_publish_delete, new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The position is read from the holder when clicked, not captured at bind
                    // time.
                    listener.removePhoto(holder.getPosition());
                }
            });
            Glide.with(context).load(photoPath).crossFade().into(photoImage);
        }
    }
    
    @Override
    public void bindView(ViewHolder holder, Object object)
    {
        bindPhoto(holder, (String)object);
    }
    
    @Override
    public Object getItem(int position)
    {
        return getPhotoPath(position);
    }
    
}
