/*
 * Shows one image from the "path" argument full screen in a zoomable PhotoView, and tapping the
 * photo closes the host activity. Paths starting with "http" load through Glide wrapped in
 * ImageModel, with a loading view and an error drawable. Any other path is passed to Glide as is,
 * with a cross-fade.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.base.glidemodule.ImageModel;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MagnifyPictrueFragment extends FragmentBase {
    private View rootView;
    private PhotoView photoView;
    private LinearLayout loadingView;
    private String imagePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imagePath = getArguments().getString("path");
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_magnify_picture, container, false);
        // The views must exist before loadImage, which uses photoView and loadingView.
        initViews();
        loadImage(imagePath);
        return rootView;
    }

    private void initViews() {
        photoView = (PhotoView) rootView.findViewById(AppResources.IdRes.iv_person_picture);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A tap on the photo finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
        loadingView = (LinearLayout) rootView.findViewById(AppResources.IdRes.loading);
    }

    private boolean isRemoteUrl(String url) {
        // A prefix test only, so "https" addresses count as remote too.
        return url.startsWith("http");
    }

    private void loadImage(String url) {
        if (isRemoteUrl(url)) {
            // The loading view stays until one of the listener callbacks hides it.
            loadingView.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(new ImageModel(url))
                    .dontAnimate()
                    .error(AppResources.DrawableRes.img_default)
                    .listener(new RequestListener<ImageModel, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, ImageModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                            loadingView.setVisibility(View.GONE);
                            // The fragment may be detached when the callback runs, so the toast is
                            // skipped when there is no activity.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "加载错误", Toast.LENGTH_SHORT).show();
                            }
                            // Returning false lets Glide go on to show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, ImageModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            loadingView.setVisibility(View.GONE);
                            // Returning false lets Glide put the image into the view.
                            return false;
                        }
                    })
                    .into(photoView);
        } else {
            Glide.with(this).load(url).crossFade().into(photoView);
        }
    }
}
