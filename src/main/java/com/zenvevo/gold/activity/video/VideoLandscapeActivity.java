/*
 * Full-screen player for a grid of one device's channels, opened for a result. The caller's
 * VideoIntent picks the device, the grid size and the starting page. Each way out returns an
 * Intent through setResult, and the grid view is resumed and paused along with the activity.
 */
package com.zenvevo.gold.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;
import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.widget.VideoGridPagerView;

import java.util.List;

/**
 * Full-screen video of the VideoIntent's current channel (else its first device) in its grid.
 * Back returns the channel and grid shown; the playback button asks MainActivity for playback.
 */
public class VideoLandscapeActivity extends BaseActivity {

    VideoGridPagerView mVideoGridPagerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_landscape);
        VideoIntent videoIntent = VideoIntent.from(getIntent());

        mVideoGridPagerView = (VideoGridPagerView) findViewById(R.id.video_grid);
        mVideoGridPagerView.setVideoType(mAccount.getConfig().getVideoType(40));
        mVideoGridPagerView.setSound(mAccount.getConfig().getEnableSound());
        mVideoGridPagerView.setAutoPlayPreviewVideo(true);

        Channel channel = videoIntent.getCurrentChannel();
        // With no current channel, the first device entry of the intent is used, so the intent
        // must then hold at least one entry for get(0).
        Device device = channel != null ? channel.getParentDevice()
                : videoIntent.getDeviceChannels().get(0).device;
        mVideoGridPagerView.setDevice(device);
        mVideoGridPagerView.setGridSize(videoIntent.getGridRowCount(), videoIntent.getGridColumnCount());
        // Without a current channel, the page is left as the view sets it.
        if (channel != null) {
            mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageOfChannel(channel));
        }

        // The title button goes through onBackPressed below, so the result matches the system back
        // key. setBackButton is not called here, so no slide animation is added.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.playback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This exit returns only the isComeFromPlayBack flag, with no channel or grid, so
                // the caller can tell it apart from back.
                Intent data = new Intent();
                data.putExtra("isComeFromPlayBack", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoGridPagerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoGridPagerView.onPause();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The first channel on the shown page becomes the caller's current channel, and the row
        // count is saved in Config under that channel's device serial. On an empty page neither is
        // set, but the grid size is still returned.
        List<Channel> channels = mVideoGridPagerView.getCurrentPageChannels();
        if (!channels.isEmpty()) {
            VideoIntent.setCurrentChannel(data, channels.get(0));
            mAccount.getConfig().setDeviceGridSize(channels.get(0).getParentDevice().getDeviceSn(),
                    mVideoGridPagerView.getGridRowCount());
        }
        VideoIntent.setGridSize(data, mVideoGridPagerView.getGridRowCount(), mVideoGridPagerView.getGridColumnCount());
        // Must come before super.onBackPressed, which finishes the activity and delivers this
        // result.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
