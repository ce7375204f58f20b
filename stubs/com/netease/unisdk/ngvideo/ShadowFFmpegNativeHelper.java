// Stand-in for the native FFmpeg library (libngffmpeg.so) that FFmpegNativeHelper binds, as a Robolectric shadow.
package com.netease.unisdk.ngvideo;

import com.coremedia.iso.boxes.Box;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.srt.SrtParser;
import com.googlecode.mp4parser.util.Matrix;
import com.netease.unisdk.ngvideo.helper.FFmpegNativeHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Under Robolectric the library is absent; this runs the command lines the SDK gives it with mp4parser.
 * Streams are copied, never encoded (codec options are taken and left aside): inputs (-i) are MP4/M4A,
 * MP3 or ADTS AAC; -map N, N:v:I, N:a:I pick streams; -metadata:s:v:0 rotate=D sets the video track's
 * matrix; -vf subtitles=SRT adds the lines as a timed-text track, as long as the video (not burnt into
 * the picture); -shortest cuts every stream to the shortest; -af apad makes the sound count as endless there
 * (it is left unpadded, silent after its end). Exit code 0 on success, 1 on an error.
 */
@Implements(className = "com.netease.unisdk.ngvideo.helper.FFmpegNativeHelper")
public class ShadowFFmpegNativeHelper {

    @Implementation
    protected static boolean loadLibrary() {
        return true;
    }

    @Implementation
    protected static int run(String[] argv, FFmpegNativeHelper.OnProgressListener listener) {
        List<List<Track>> inputs = new ArrayList<>();
        try {
            List<String> maps = new ArrayList<>();
            String srt = null;
            int rotate = -1;
            boolean overwrite = false;
            boolean shortest = false;
            boolean apad = false;
            String out = argv[argv.length - 1];
            for (int i = 0; i < argv.length - 1; i++) {
                String opt = argv[i];
                if (opt.equals("-y")) {
                    overwrite = true;
                } else if (opt.equals("-shortest")) {
                    shortest = true;
                } else if (opt.equals("-i")) {
                    inputs.add(open(argv[++i]));
                } else if (opt.equals("-map")) {
                    maps.add(argv[++i]);
                } else if (opt.equals("-vf")) {
                    String filter = argv[++i];
                    if (!filter.startsWith("subtitles=")) {
                        throw new IOException("No such filter: '" + filter + "'");
                    }
                    srt = filter.substring("subtitles=".length()).split(":")[0];
                } else if (opt.equals("-af")) {
                    String filter = argv[++i];
                    if (!filter.equals("apad")) {
                        throw new IOException("No such filter: '" + filter + "'");
                    }
                    apad = true;
                } else if (opt.equals("-metadata:s:v:0")) {
                    String tag = argv[++i];
                    if (!tag.startsWith("rotate=")) {
                        throw new IOException("Unsupported metadata '" + tag + "'");
                    }
                    rotate = Integer.parseInt(tag.substring("rotate=".length()));
                } else if (opt.equals("-c") || opt.startsWith("-c:") || opt.equals("-preset")) {
                    i++;
                } else {
                    throw new IOException("Unrecognized option '" + opt + "'");
                }
            }
            if (!overwrite && new File(out).exists()) {
                throw new IOException("File '" + out + "' already exists");
            }
            if (maps.isEmpty()) {
                maps.add("0:v:0");
                maps.add("0:a:0");
            }
            Movie movie = new Movie();
            for (String map : maps) {
                select(inputs, map, movie);
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("Output file does not contain any stream");
            }
            Track video = first(movie.getTracks(), "vide");
            if (rotate >= 0) {
                if (video == null) {
                    throw new IOException("no video stream to rotate");
                }
                video.getTrackMetaData().setMatrix(matrix(rotate));
            }
            double seconds = shortest ? Double.MAX_VALUE : 0;
            for (Track track : movie.getTracks()) {
                if (apad && track.getHandler().equals("soun")) {
                    continue;
                }
                seconds = shortest ? Math.min(seconds, seconds(track)) : Math.max(seconds, seconds(track));
            }
            if (shortest) {
                List<Track> cut = new ArrayList<>();
                for (Track track : movie.getTracks()) {
                    cut.add(cut(track, seconds));
                }
                movie.setTracks(cut);
            }
            if (srt != null) {
                if (video == null) {
                    throw new IOException("no video stream for the subtitles");
                }
                try (InputStream in = new FileInputStream(srt)) {
                    movie.addTrack(cut(SrtParser.parse(in), seconds(first(movie.getTracks(), "vide"))));
                }
            }
            DefaultMp4Builder builder = new DefaultMp4Builder();
            // mp4parser's default fragmenter leaves a video of a second or less without chunks.
            builder.setFragmenter(new DefaultFragmenterImpl(2));
            write(builder.build(movie), out, seconds, listener);
            return 0;
        } catch (Exception e) {
            System.err.println("ffmpeg: " + e);
            return 1;
        } finally {
            for (List<Track> tracks : inputs) {
                for (Track track : tracks) {
                    try {
                        track.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /** The streams of a file, told apart by its first bytes as FFmpeg's probe does. */
    private static List<Track> open(String path) throws IOException {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) < head.length) {
                throw new IOException(path + ": Invalid data found when processing input");
            }
        }
        List<Track> tracks = new ArrayList<>();
        int b0 = head[0] & 0xFF;
        int b1 = head[1] & 0xFF;
        if (new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
            tracks.addAll(MovieCreator.build(path).getTracks());
        } else if (b0 == 0xFF && (b1 & 0xF6) == 0xF0) {
            tracks.add(new AACTrackImpl(new FileDataSourceImpl(path)));
        } else if (b0 == 0xFF && (b1 & 0xE0) == 0xE0) {
            tracks.add(new MP3TrackImpl(new FileDataSourceImpl(path)));
        } else {
            throw new IOException(path + ": Invalid data found when processing input");
        }
        return tracks;
    }

    /** Adds the streams a -map spec names: "N" (all of input N) or "N:v:I" / "N:a:I" (the I-th of a kind). */
    private static void select(List<List<Track>> inputs, String map, Movie movie) throws IOException {
        String[] parts = map.split(":");
        int input = Integer.parseInt(parts[0]);
        if (input >= inputs.size()) {
            throw new IOException("Invalid input file index: " + input);
        }
        if (parts.length == 1) {
            for (Track track : inputs.get(input)) {
                movie.addTrack(track);
            }
            return;
        }
        String handler = parts[1].equals("v") ? "vide" : parts[1].equals("a") ? "soun" : parts[1];
        int index = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        for (Track track : inputs.get(input)) {
            if (track.getHandler().equals(handler) && index-- == 0) {
                movie.addTrack(track);
                return;
            }
        }
        throw new IOException("Stream map '" + map + "' matches no streams");
    }

    private static Track first(List<Track> tracks, String handler) {
        for (Track track : tracks) {
            if (track.getHandler().equals(handler)) {
                return track;
            }
        }
        return null;
    }

    private static Matrix matrix(int degrees) throws IOException {
        switch (degrees % 360) {
            case 0:
                return Matrix.ROTATE_0;
            case 90:
                return Matrix.ROTATE_90;
            case 180:
                return Matrix.ROTATE_180;
            case 270:
                return Matrix.ROTATE_270;
            default:
                throw new IOException("rotate=" + degrees + " is not a quarter turn");
        }
    }

    private static double seconds(Track track) {
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    /** The track's whole samples that end within the seconds. */
    private static Track cut(Track track, double seconds) {
        long limit = Math.round(seconds * track.getTrackMetaData().getTimescale());
        long[] durations = track.getSampleDurations();
        long end = 0;
        int count = 0;
        while (count < durations.length && end + durations[count] <= limit) {
            end += durations[count++];
        }
        return count == durations.length ? track : new CroppedTrack(track, 0, count);
    }

    /** Writes the file, telling the listener each second of output reached (by the bytes written). */
    private static void write(Container container, String out, final double seconds,
                              final FFmpegNativeHelper.OnProgressListener listener) throws IOException {
        long total = 0;
        for (Box box : container.getBoxes()) {
            total += box.getSize();
        }
        final long size = total;
        try (FileOutputStream stream = new FileOutputStream(out)) {
            final FileChannel file = stream.getChannel();
            container.writeContainer(new WritableByteChannel() {
                private long written;
                private int second = -1;

                @Override
                public int write(ByteBuffer src) throws IOException {
                    int n = file.write(src);
                    written += n;
                    int reached = (int) (seconds * written / size);
                    if (listener != null && reached != second) {
                        second = reached;
                        listener.onProgress(reached);
                    }
                    return n;
                }

                @Override
                public boolean isOpen() {
                    return file.isOpen();
                }

                @Override
                public void close() {
                }
            });
        }
    }
}
