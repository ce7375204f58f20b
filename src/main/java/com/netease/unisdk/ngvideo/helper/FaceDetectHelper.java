/*
 * Finds one face in a camera frame with Android's FaceDetector and gives back its midpoint and eye
 * distance in the coordinates of the frame as passed in. detectFaceUnit rotates the frame first
 * when the display orientation is 90, so the face is upright for detection. It runs detectFace on
 * that upright copy, and DetectUnit then maps the midpoint back through the inverse rotation.
 * Bitmaps are recycled only by the method that created them, so the caller's bitmap is never
 * recycled here.
 */
package com.netease.unisdk.ngvideo.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.netease.unisdk.ngvideo.log.NgLog;

public class FaceDetectHelper {
    private static final String TAG = "FaceDetectHelper";

    /**
     * Returns null for a null bitmap or a maxFace of 0, and also when no face is found; otherwise
     * it returns an array trimmed to exactly the faces found.
     */
    private static FaceDetector.Face[] detectFace(Bitmap bitmap, int maxFace) {
        if (bitmap == null || maxFace == 0) {
            return null;
        } // if

        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();

        // FaceDetector only accepts RGB_565 bitmaps
        boolean ro = false;
        // ro true means the bitmap is the caller's and must be left alone; false means it is a
        // local copy, which both return paths recycle.
        if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
            ro = true;
        } else {
            ro = false;
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }


        FaceDetector fd = new FaceDetector(imgW, imgH, maxFace);
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFace];

        int count = fd.findFaces(bitmap, faces);
        if (0 == count) {
            if(!ro) {
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            return null;
        } else {
            // findFaces fills only the first count slots, so the rest of faces stays null and is
            // dropped here.
            FaceDetector.Face[] out = new FaceDetector.Face[count];

            for (int i = 0; i != count; ++i) {
                out[i] = faces[i];
            }
            if(!ro) {
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            return out;
        }
    }

    /**
     * deal 0 means no rotation, 1 means the frame was rotated 90 degrees (cameraFacing 0), and 2
     * means it was rotated 270 degrees; width and height are those of the unrotated frame.
     */
    public static class DetectUnit {
        public int  deal;
        public float midX;
        public float midY;
        public float dist;

        public DetectUnit(int deal, PointF point, float dist, int width, int height) {
            this.deal = deal;
            this.dist = dist;

            // 处理旋转
            midX = point.x;
            midY = point.y;
            // Inverts the rotation. For a 640x480 frame with deal 1, rotated point (100, 200) maps
            // to (200, 480 - 100) = (200, 380); with deal 2 it maps to (640 - 200, 100) = (440,
            // 100).
            if(1 == this.deal) {
                float tempX = midX;
                midX = midY;
                midY = height - tempX;
            } else if(2 == this.deal) {
                float tepmY = midY;
                midY = midX;
                midX = width-tepmY;
            }
        }
    }

    public static DetectUnit detectFaceUnit(int displayOrientation, int cameraFacing, Bitmap bitmap) {
        DetectUnit ret = null;

        int deal = 0;
        Bitmap rotabmp = bitmap;

        boolean doRota = false;
        // Any orientation other than 90 is detected as is, with deal 0.
        if(90 == displayOrientation) {
            doRota = true;
            Matrix matrix = new Matrix();
            if(0 == cameraFacing) {
                matrix.preRotate(90.0f);
                deal = 1;
            } else {
                matrix.preRotate(270.0f);
                deal = 2;
            }

            rotabmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        FaceDetector.Face[] faces = detectFace(rotabmp, 1);

        // The rotated bitmap is needed only for detection, so it is freed before the result is
        // built.
        if(doRota) {
            if(!rotabmp.isRecycled()) {
                rotabmp.recycle();
            }
        }

        if(null == faces) {
            return null;
        }

        if(faces.length > 0) {
            FaceDetector.Face face = faces[0];
            PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            float dist = face.eyesDistance();
            float conf = face.confidence();

            String out = String.format("mid:%s / dist=%f / conf=%f", midPoint.toString(), dist, conf);
            NgLog.i(TAG, out);

            // Passes the original bitmap's size, because DetectUnit maps back into the unrotated
            // frame.
            ret = new DetectUnit(deal, midPoint, dist, bitmap.getWidth(), bitmap.getHeight());
        }

        return ret;
    }
}
