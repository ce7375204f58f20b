/*
 * Runs a face verification in two stages. It first requests a token through RealnameVerifyTask,
 * then passes that token to the GLFaceDetect SDK and reports pass or failure to a
 * FaceVerifyCallback. Chainable setters choose the scene sent with the request (verify by default,
 * register, or game custom verify) along with identity face data, and they must run before verify
 * because the request reads them then. SceneInfo turns a JSON scene string into a scene name and,
 * for registration, identity fields.
 */
package com.netease.mpay.realname;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.glfacedetect.GLFaceDetectSDK;
import com.netease.glfacedetect.bean.FaceDetectData;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.server.response.AlipayOrderResponse;
import com.netease.mpay.task.RealnameVerifyTask;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifier {

    private final Activity activity;
    private final String productId;
    private final String userId;

    private String scene;
    private GLFaceDetectData faceData;
    
    public FaceVerifier(Activity activity, String productId, String userId) {
        this.activity = activity;
        this.productId = productId;
        this.userId = userId;
        
        // The default scene carries no face data, so the request gets no verify data unless a
        // setter runs.
        this.scene = "on_verify";
        this.faceData = null;
    }

    public FaceVerifier setRegisterData(GLFaceDetectData faceData) {
        this.scene = "on_register";
        this.faceData = faceData;
        return this;
    }
    
    public FaceVerifier applyScene(SceneInfo scene) {
        // Switches to register only for a register scene that has face data; a verify scene or a
        // register scene without data leaves the verifier unchanged.
        if ((SceneInfo.ON_REGISTER_SCENE.equals(SceneInfo.getScene(scene))
                && SceneInfo.getFaceData(scene) != null)) {
            return setRegisterData(SceneInfo.getFaceData(scene));
        } else {
            return this;
        }
    }

    public FaceVerifier setCustomVerifyData(GLFaceDetectData faceData) {
        this.scene = "on_game_custom_verify";
        this.faceData = faceData;
        return this;
    }

    public void verify(final FaceVerifyCallback callback) {
        // Without the face SDK, verify fails at once with code 8 and sends no request.
        if (!SdkFeatureChecker.hasFaceDetectSdk()) {
            callback.onFailure(8, "not support");
            return;
        }
        RealnameVerifyTask task = new RealnameVerifyTask(
                activity,
                productId,
                userId, new TaskCallback() {
            @Override
            public void onSuccess(Object callbackData) {
                onTokenResult((AlipayOrderResponse) callbackData);
            }

            @Override
            public void onError(TaskError error, String msg) {
                Logger2.log("GLFaceTokenTask onFailure: " + error + " " + msg);
                // Task errors are mapped to MpayApi error codes before they are reported.
                int errorCode = MpayApi.ErrorCode.convertErrCode(error);
                callback.onFailure(errorCode, msg);
            }

            public void onTokenResult(AlipayOrderResponse result) {
                Logger2.log("GLFaceTokenTask onSuccess: " + result.data);
                // An empty token is reported as code 5 and the face SDK is never started.
                if (TextUtils.isEmpty(result.data)) {
                    callback.onFailure(5, "server error");
                } else {
                    startFaceDetect(result.data, callback);
                }
            }
        });

        // Face data is attached together with the scene chosen by the last setter called.
        if (faceData != null) {
            task.setVerifyData(scene, faceData);
        }

        task.enableProgress().withCancel().execute();
    }

    private void startFaceDetect(final String token, final FaceVerifyCallback callback) {
        // The SDK is initialised before each start.
        GLFaceDetectSDK.init(activity);
        FaceDetectData data = new FaceDetectData.Builder().setToken(token).build();
        GLFaceDetectSDK.start(activity, data, new GLFaceDetectProfile.FaceDetectResultCallBack() {
            @Override
            public void onResult(int ret, boolean pass, String message) {
                Logger2.log("GLFaceDetectHandler: " + "ret = " + String.valueOf(ret) + ", pass = " + String.valueOf(pass) + ", ext = " + message);
                // Both outcomes hand back the token; a failure also passes the SDK's ret code and
                // message.
                if (pass) {
                    callback.onSuccess(token);
                } else {
                    callback.onFaceDetectError(token, ret, message);
                }
            }
        }, 0);
    }

    public static class SceneInfo {
        private static final String ON_VERIFY_SCENE = "on_verify";
        private static final String ON_REGISTER_SCENE = "on_register";

        private final String sceneName;
        private final GLFaceDetectData sceneFaceData;

        public SceneInfo(String scene, GLFaceDetectData faceData) {
            this.sceneName = scene;
            this.sceneFaceData = faceData;
        }

        public static String getScene(SceneInfo scene) {
            return scene.sceneName;
        }

        public static GLFaceDetectData getFaceData(SceneInfo scene) {
            return scene.sceneFaceData;
        }

        /**
         * 校验scene场景的合法性
         * @return 返回解析出来的SceneInfo
         */
        public static SceneInfo parse(String sceneInfo) {
            // Returns null for an empty string, malformed JSON, an unknown scene, or a register
            // scene missing any of its three identity fields.
            if (TextUtils.isEmpty(sceneInfo)) {
                return null;
            }
            try {
                JSONObject sceneObj = new JSONObject(sceneInfo);
                // optString yields an empty string when the key is absent, so a missing scene
                // matches neither case and ends in null.
                String scene = sceneObj.optString("scene");
                if (ON_VERIFY_SCENE.equals(scene)) {
                    return new SceneInfo(scene, null);
                } else if (ON_REGISTER_SCENE.equals(scene)) {
                    String realname = sceneObj.optString("realname");
                    String regionCode = sceneObj.optString("id_region");
                    String idNum = sceneObj.optString("id_num");
                    if (TextUtils.isEmpty(realname)
                            || TextUtils.isEmpty(regionCode)
                            || TextUtils.isEmpty(idNum)) {
                        return null;
                    }
                    // Face data is built from the name, region code and id number, in that order.
                    GLFaceDetectData faceData = new GLFaceDetectData(realname, regionCode, idNum);
                    return new SceneInfo(scene, faceData);
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
            return null;
        }
    }
}
