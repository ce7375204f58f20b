/*
 * Joins recorded MP4 segments into one file, and separately merges a video file with an audio
 * file, using the mp4parser library. Segment paths collect in a static list through addToMuxList,
 * and needMux tells whether any are pending. mux consumes and clears the list after a successful
 * write, and deleteFiles discards it. muxVideoAndAudio uses no shared state and deletes its two
 * inputs once the output is written.
 */
package com.netease.unisdk.ngvideo.helper;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.netease.unisdk.ngvideo.log.NgLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MuxHelper {

  /**
   * Null and empty both mean nothing is pending; the list is recreated on the next add.
   */
  private static List<String> muxVideoPathList = null;

  public static void addToMuxList(String path) {
    if (null == muxVideoPathList) {
      muxVideoPathList = new ArrayList<String>();
    }
    muxVideoPathList.add(path);
  }

  public static void deleteFiles() {
    if (null == muxVideoPathList || muxVideoPathList.size() == 0)
      return;

    for (String file : muxVideoPathList) {
      FileUtils.deleteFile(file);
    }
    muxVideoPathList.clear();
    muxVideoPathList = null;
  }

  public static boolean needMux() {
      return muxVideoPathList != null && muxVideoPathList.size() > 0;
  }

  /**
   * Needs needMux to be true first; with a null list the exception is caught and null is returned.
   */
  public static String mux() {
    try {
      Movie movie = new Movie();
      // collect the first track of every media file.
      List<Track> videoTracks = new ArrayList<Track>();
      for (String videoPath : muxVideoPathList) {
        // Takes only track 0 of each segment and joins them end to end in list order.
        videoTracks.add(MovieCreator.build(videoPath).getTracks().get(0));
      } // for
      // concat all track to one.
      movie.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
      Container container = new DefaultMp4Builder().build(movie);
      String path = muxVideoPathList.get(0);
      // Drops the last six characters of the first path, so "/sd/rec_01.mp4" gives
      // "/sd/rec_output_ad.mp4".
      String outPath = path.substring(0, path.length() - 6) + "output_ad.mp4";
      NgLog.i("MuxHelper", "outPath = " + outPath);
      FileOutputStream fout = new FileOutputStream(outPath);
      container.writeContainer(fout.getChannel());
      fout.close();
      // delete source files
      for (String deleteTemp : muxVideoPathList) {
        StorageHelper.deleteFile(deleteTemp);
      } // for

      // Cleared only on success; after a failure the paths stay listed, for deleteFiles or another
      // mux.
      muxVideoPathList.clear();
      muxVideoPathList = null;

      return outPath;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

  /**
   * Sorts every track of both files by handler, "soun" for audio and "vide" for video, and appends
   * like tracks together. Audio is added before video. Any exception returns null and leaves the
   * inputs in place.
   */
  public static String muxVideoAndAudio(Context context, String videoSrc, String audioSrc) {
    try {
      Movie[] movies = new Movie[2];
      movies[0] = MovieCreator.build(videoSrc);
      movies[1] = MovieCreator.build(audioSrc);
      List<Track> videoTracks = new LinkedList<Track>();
      List<Track> audioTracks = new LinkedList<Track>();
      for (Movie movie : movies) {
        for (Track t : movie.getTracks()) {
          if (t.getHandler().equals("soun")) {
            audioTracks.add(t);
          }

          if (t.getHandler().equals("vide")) {
            videoTracks.add(t);
          }
        } // for
      }// for

      Movie result = new Movie();
      if (audioTracks.size() > 0) {
        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
      }

      if (videoTracks.size() > 0) {
        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
      }

      Container mp4file = new DefaultMp4Builder().build(result);

      File outFile = new File(StorageHelper.getOutputMediaFilePath(context));
      // Removes an old output first, because a "rw" RandomAccessFile writes over a file without
      // cutting off its old tail.
      if (outFile.exists() && outFile.isFile()) {
        outFile.delete();
      }

      FileChannel fc = new RandomAccessFile(outFile, "rw").getChannel();
      mp4file.writeContainer(fc);
      fc.close();

      FileUtils.deleteFile(videoSrc);
      FileUtils.deleteFile(audioSrc);

      return outFile.getAbsolutePath();

    } catch (Exception e) {
      return null;
    }
  }



}
