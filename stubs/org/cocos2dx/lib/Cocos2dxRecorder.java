// Stand-in for the game engine's cocos2d-x voice recorder: AMR files through android.media.MediaRecorder.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records one AMR file at a time from the microphone. recordType 1 is narrow band (8 kHz, AMR-NB),
 * 2 is wide band (16 kHz, AMR-WB). encodeType 0..8 is the AMR mode: for narrow band MR475..MR122
 * give their bit rates and MRDTX the top rate; for wide band the same index picks the AMR-WB mode.
 */
public class Cocos2dxRecorder {
    private static final String TAG = "Cocos2dxRecorder";
    private static final int[] NB_BIT_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200, 12200};
    private static final int[] WB_BIT_RATES = {6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};

    private MediaRecorder recorder;

    /** The context is not needed: files are written by path. */
    public Cocos2dxRecorder(Context context) {
    }

    /** Starts recording to filename, creating its folder; a recording under way is stopped first. */
    public synchronized void startRecorder(String filename, int recordType, int encodeType) {
        stopRecorder();
        File parent = new File(filename).getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
            return;
        }
        boolean wide = recordType == 2;
        int mode = encodeType >= 0 && encodeType < NB_BIT_RATES.length ? encodeType : 0;
        MediaRecorder mr = new MediaRecorder();
        try {
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(wide ? MediaRecorder.OutputFormat.AMR_WB : MediaRecorder.OutputFormat.AMR_NB);
            mr.setAudioEncoder(wide ? MediaRecorder.AudioEncoder.AMR_WB : MediaRecorder.AudioEncoder.AMR_NB);
            mr.setAudioChannels(1);
            mr.setAudioSamplingRate(wide ? 16000 : 8000);
            mr.setAudioEncodingBitRate(wide ? WB_BIT_RATES[mode] : NB_BIT_RATES[mode]);
            mr.setOutputFile(filename);
            mr.prepare();
            mr.start();
            recorder = mr;
        } catch (Exception e) {
            Log.e(TAG, "cannot record to " + filename, e);
            mr.release();
        }
    }

    /** Ends the recording and closes the file; does nothing when not recording. */
    public synchronized void stopRecorder() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured yet; the file is then empty.
                Log.w(TAG, "stop: " + e);
            }
            recorder.release();
            recorder = null;
        }
    }

    /** The highest amplitude (0..32767) since the last call, 0 when not recording. */
    public synchronized int getPowerForRecord() {
        if (recorder == null) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
