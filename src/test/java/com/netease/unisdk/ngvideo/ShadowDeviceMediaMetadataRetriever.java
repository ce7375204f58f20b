package com.netease.unisdk.ngvideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;

/**
 * The device's frame reader: an MP4 file with a video track gives a frame of the track's size (the
 * camera's grey picture) at any time; other sources give what Robolectric's retriever was told.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        this.path = path;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        return frame != null || path == null ? frame : videoFrame(path);
    }

    private static Bitmap videoFrame(String path) {
        Bitmap frame = null;
        try {
            Movie movie = MovieCreator.build(path);
            for (Track track : movie.getTracks()) {
                if (frame == null && track.getHandler().equals("vide") && !track.getSamples().isEmpty()) {
                    frame = Bitmap.createBitmap((int) Math.max(1, track.getTrackMetaData().getWidth()),
                            (int) Math.max(1, track.getTrackMetaData().getHeight()), Bitmap.Config.ARGB_8888);
                    frame.eraseColor(Color.GRAY);
                }
                track.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return frame;
    }
}
