/*
 * Shows one carousel page: a single image loaded through the CoreLibrary media pool, at screen
 * width and 15/32 of that height, with a spinner until it arrives. The arguments give the media
 * type, the image URL and, for video pages, the URL that opens when the image is tapped. The
 * fragment is its own media callback. A resource returned at once is shown in onCreateView;
 * otherwise onMedia shows it later on the UI thread.
 */
package fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import me.actv8.core.actv8_ui.R;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.CLog;

import module.MediaPool.AbstractResource;
import module.MediaPool.MediaPoolInterface;
import module.MediaPool.impl.Resource;

public class SimpleCarousselFragment extends Fragment implements MediaPoolInterface.MediaPoolCallbackInterface {

    /**
     * Both views are created in onCreateView and updated later from onMedia.
     */
    ProgressBar mProgress;
    ImageView mImage;

    public SimpleCarousselFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ArrayList<String> urls = new ArrayList<String>();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        // Integer arithmetic: a screen 1080 px wide gives 1080*15/32 = 506 px of height. When
        // there is a container, it is resized to this size.
        int h = w * 15 / 32;
        if (container != null) {
            container.getLayoutParams().width = w;
            container.getLayoutParams().height = h;
        }

        // Missing arguments leave all three values null; even a null URL is still added to the
        // list sent to the media pool.
        String type = getArguments() != null ? getArguments().getString("type") : null;
        String url = getArguments() != null ? getArguments().getString("url") : null;
        String videoURL = getArguments() != null ? getArguments().getString("videoURL") : null;
        urls.add(url);

        // Falls back to the activity when the fragment has no container.
        final Context c = container == null ? getActivity() : container.getContext();
        // The spinner and the play overlay are squares a quarter of the width wide, centred.
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(w / 4, w / 4);

        RelativeLayout rootView = new RelativeLayout(getActivity());
        l.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgress = new ProgressBar(getActivity());
        mProgress.setLayoutParams(l);
        mProgress.setIndeterminate(true);
        mImage = new ImageView(c);
        mImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        rootView.addView(mProgress);
        rootView.addView(mImage);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The type match ignores case. Both video types add a play overlay above the image and
        // show the play drawable until the picture loads.
        if ("video".equalsIgnoreCase(type) || "video_url".equalsIgnoreCase(type)) {
            ImageView playButton = new ImageView(getActivity());
            playButton.setImageResource(R.drawable.play);
            playButton.setLayoutParams(l);
            rootView.addView(playButton);
            mImage.setImageResource(R.drawable.play);
            // Tapping a video page opens its video.
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoURL)));
                }
            });
        }

        // Starts empty, so if the media-pool call fails, the code falls to the loading branch
        // below, and the image appears only if onMedia is called.
        Resource[] onlineResources = new Resource[0];
        try {
            onlineResources = CoreLibrary.getInstance().getResources(this, urls, new MediaPoolInterface.ImageResource(w, h), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Exactly one resource means an immediate result: the spinner is hidden and the bitmap, or
        // the unavailable drawable, is shown. Any other count shows the spinner and hides the
        // image until onMedia.
        if (onlineResources != null && onlineResources.length == 1) {
            mProgress.setVisibility(View.GONE);
            CLog.w(this.getClass().getSimpleName(), "get direct res image : " + onlineResources[0].getResource());
            if (onlineResources[0].getResource() != null) {
                mImage.setImageBitmap((Bitmap) onlineResources[0].getResource());
            } else {
                mImage.setImageResource(R.drawable.unavailable);
            }
        } else {
            CLog.w(this.getClass().getSimpleName(), "Set loading image");
            mProgress.setVisibility(View.VISIBLE);
            mImage.setImageResource(R.drawable.unavailable);
            mImage.setVisibility(View.GONE);
        }


        return rootView;
    }

    @Override
    public void onMediaProgress(int progress) {

    }

    @Override
    public void onMedia(final AbstractResource<?> imageRes) {
        // A callback after detach is dropped, because there is no activity left to post the update
        // to.
        if (getActivity() == null)
            return;

        final Resource res = (Resource) imageRes;

        // Runs on the UI thread before it touches the views. A null bitmap shows the unavailable
        // drawable, and in both cases the spinner is hidden and the image is shown.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (res.getResource() != null) {
                    mImage.setImageBitmap((Bitmap) res.getResource());
                } else {
                    mImage.setImageResource(R.drawable.unavailable);
                }
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                mImage.setVisibility(View.VISIBLE);
            }
        });
    }


}
