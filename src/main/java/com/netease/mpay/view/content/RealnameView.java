package com.netease.mpay.view.content;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.AlipayRealnameResult;
import com.netease.mpay.server.response.RealnameVerifyResponse;
import com.netease.mpay.task.UploadTask;
import com.netease.mpay.task.VerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.SafeClickListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native real-name form. The name and number the player types for a mainland id card are sent
 * as the card's identity data (with its SHA-256 hash); when the server asks for a face check, the
 * face is detected, reported where the server says and the check sent again with it. Alipay and
 * the customer-service real-name page are offered when the config lists them ("alipay", "gm").
 */
public class RealnameView extends ContentBase {
    private static final String ID_REGION = "CN";

    /**
     * skippable: the player may leave without verifying; gmOnly: the real name can only be set
     * through customer service; the form shows when realnameEnabled and nativeEnabled are both set.
     */
    public static class ContentParams {
        final boolean skippable;
        final boolean gmOnly;
        final String message;
        final String notice;
        final List<String> options;
        final String tips;
        final boolean realnameEnabled;
        final boolean nativeEnabled;

        public ContentParams(boolean skippable, boolean gmOnly, String message, String notice, List<String> options,
                             String tips, boolean realnameEnabled, boolean nativeEnabled) {
            this.skippable = skippable;
            this.gmOnly = gmOnly;
            this.message = message;
            this.notice = notice;
            this.options = options;
            this.tips = tips;
            this.realnameEnabled = realnameEnabled;
            this.nativeEnabled = nativeEnabled;
        }
    }

    public interface ContentListener {
        void onUploadFace(String url, String faceId, String bizLogId, UploadTask.UploadCallback callback);

        void onOpenLink(String url);

        void onGmRealname();

        void onAlipayVerify();

        void onFaceVerify(String sessionId, String faceId, String faceData, String ocrNationalHash, String ocrNationalData,
                          VerifyTask.VerifyCallback callback);

        void onFaceDetect(GLFaceDetectData data, FaceDetectCallback callback);

        void onMessage(String msg);

        void onComplete(boolean isSuccess, boolean needGm);

        void onError(TaskCallback.TaskError error, String msg);

        void onClose();

        void onCancel();

        void onContactGm(boolean isSuccess, boolean needGm);
    }

    private final ContentParams params;
    private final ContentListener contentListener;
    private GLFaceDetectData identity;
    private boolean destroyed;

    public RealnameView(Activity activity, ContentParams params, ContentListener listener) {
        super(activity, params, null, R.layout.netease_mpay__realname_native);
        this.params = params;
        this.contentListener = listener;
    }

    @Override
    public void show() {
        TextView messageView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_native_message);
        messageView.setText(TextUtils.isEmpty(params.message)
                ? ResourceUtils.getString(activity, R.string.netease_mpay__realname_native_msg) : params.message);
        showText(R.id.netease_mpay__realname_native_tips, params.tips);

        boolean formShown = params.realnameEnabled && params.nativeEnabled && !params.gmOnly;
        rootView.findViewById(R.id.netease_mpay__realname_native_form).setVisibility(formShown ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.netease_mpay__realname_native_submit).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitForm();
            }
        });

        bindButton(R.id.netease_mpay__realname_native_contact_gm, params.gmOnly, new Runnable() {
            @Override
            public void run() {
                contentListener.onContactGm(false, true);
            }
        });
        bindButton(R.id.netease_mpay__realname_native_alipay, hasOption("alipay"), new Runnable() {
            @Override
            public void run() {
                contentListener.onAlipayVerify();
            }
        });
        bindButton(R.id.netease_mpay__realname_native_gm, hasOption("gm"), new Runnable() {
            @Override
            public void run() {
                contentListener.onGmRealname();
            }
        });
        bindButton(R.id.netease_mpay__realname_native_notice, !TextUtils.isEmpty(params.notice), new Runnable() {
            @Override
            public void run() {
                contentListener.onOpenLink(params.notice);
            }
        });
        bindButton(R.id.netease_mpay__realname_native_skip, params.skippable, new Runnable() {
            @Override
            public void run() {
                contentListener.onCancel();
            }
        });
        bindButton(R.id.netease_mpay__realname_native_close, true, new Runnable() {
            @Override
            public void run() {
                contentListener.onClose();
            }
        });
        rootView.findViewById(R.id.netease_mpay__realname_native_result).setVisibility(View.GONE);
    }

    /**
     * Late task and face results are dropped once the view is destroyed.
     */
    public void destroy() {
        destroyed = true;
        dismiss();
    }

    /**
     * Shows the masked name and id number Alipay verified in place of the form; done completes.
     */
    public void onAlipayVerifyResult(AlipayRealnameResult result) {
        if (destroyed || result == null) {
            return;
        }
        rootView.findViewById(R.id.netease_mpay__realname_native_form).setVisibility(View.GONE);
        rootView.findViewById(R.id.netease_mpay__realname_native_result).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.netease_mpay__realname_native_result_text)).setText(
                ResourceUtils.getString(activity, R.string.netease_mpay__realname_native_alipay_result,
                        result.maskRealname, result.maskIdNum));
        rootView.findViewById(R.id.netease_mpay__realname_native_done).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                contentListener.onComplete(true, false);
            }
        });
    }

    private boolean hasOption(String option) {
        return params.options != null && params.options.contains(option);
    }

    private void showText(int id, String text) {
        TextView view = (TextView) rootView.findViewById(id);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    private void bindButton(int id, boolean shown, final Runnable action) {
        View button = rootView.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                action.run();
            }
        });
    }

    private void submitForm() {
        String name = ((EditText) rootView.findViewById(R.id.netease_mpay__realname_native_name)).getText().toString().trim();
        String idNum = ((EditText) rootView.findViewById(R.id.netease_mpay__realname_native_id)).getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum)) {
            contentListener.onMessage(ResourceUtils.getString(activity, R.string.netease_mpay__realname_native_empty));
            return;
        }
        identity = new GLFaceDetectData(name, ID_REGION, idNum);
        verify(null, null, null);
    }

    private void verify(String sessionId, String faceId, String faceData) {
        String data;
        try {
            data = new JSONObject().put("realname", identity.realname).put("id_region", identity.idRegion)
                    .put("id_num", identity.idNum).toString();
        } catch (JSONException e) {
            Logger2.logException(e);
            return;
        }
        contentListener.onFaceVerify(sessionId, faceId, faceData, sha256(data), data, new VerifyTask.VerifyCallback() {
            @Override
            public void onSuccess(RealnameVerifyResponse response) {
                if (!destroyed) {
                    onVerifyResult(response);
                }
            }

            @Override
            public void onFailure(TaskError error, String message) {
                if (!destroyed) {
                    contentListener.onError(error, message);
                }
            }
        });
    }

    private void onVerifyResult(final RealnameVerifyResponse response) {
        if (!response.needFace) {
            if (response.needCongratulation) {
                Toast.makeText(activity, R.string.netease_mpay__realname_native_success, Toast.LENGTH_SHORT).show();
            }
            contentListener.onComplete(true, false);
            return;
        }
        if (!SdkFeatureChecker.hasFaceDetectSdk()) {
            contentListener.onMessage(ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_not_support));
            return;
        }
        contentListener.onFaceDetect(identity, new FaceDetectCallback() {
            @Override
            public void onSuccess(String livenessId) {
                if (!destroyed) {
                    onFacePassed(response, livenessId);
                }
            }

            @Override
            public void onResult(String liveNessId, int errorCode, String faceVerifyMsg) {
                onFaceFailed();
            }

            @Override
            public void onFailure(int code, String msg) {
                onFaceFailed();
            }
        });
    }

    private void onFaceFailed() {
        if (!destroyed) {
            contentListener.onMessage(ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
        }
    }

    /**
     * The passed face check is reported first when the server named an address for it, then the
     * check is sent again with the face.
     */
    private void onFacePassed(final RealnameVerifyResponse response, final String faceData) {
        if (TextUtils.isEmpty(response.uploadUrl)) {
            verify(response.sessionId, response.faceId, faceData);
            return;
        }
        contentListener.onUploadFace(response.uploadUrl, response.faceId, response.bizLogId, new UploadTask.UploadCallback() {
            @Override
            public void onSuccess(Object result) {
                if (!destroyed) {
                    verify(response.sessionId, response.faceId, faceData);
                }
            }

            @Override
            public void onFailure(TaskError error, String message) {
                if (!destroyed) {
                    contentListener.onError(error, message);
                }
            }
        });
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
