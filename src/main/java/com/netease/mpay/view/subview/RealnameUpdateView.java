/*
 * Shows a user's stored real-name record, offers to keep it or resubmit it, and drives the
 * resubmission through the listener. The positive button starts submitRealname with no liveness
 * id. The VerifyTask callback then reports an error, asks for a face check, offers an overseas
 * help link, or passes the response to handleSubmitResult. A face check goes through
 * showFaceDialog and detectFace, and an accepted result calls submitRealname again with the
 * liveness id, so a submission can pass once through face detection. handleSubmitResult then picks
 * submitDomestic or submitOversea, asking the user first when the record is mainland-only and its
 * id is not a mainland one.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.ResourceUtils;
import com.netease.mpay.SdkFeatureChecker;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.realname.FaceDetectCallback;
import com.netease.mpay.realname.GLFaceDetectData;
import com.netease.mpay.server.response.RealnameVerifyResponse;
import com.netease.mpay.task.VerifyTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.AlertDialogBuilder;
import com.netease.mpay.widget.AppNameUtil;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.dialog.TwoButtonDialogVariant;

import java.util.List;

public class RealnameUpdateView extends SubView<RealnameUpdateView.RealnameInfo, RealnameUpdateView.RealnameUpdateListener> {
    public interface RealnameUpdateListener extends SubViewListener {
        void onRealnameConfirm();

        void onAboutClick();

        void faceDetect(GLFaceDetectData data, FaceDetectCallback detectCallback);

        void submitVerify(String name, String idNumber, String idCard, String faceToken, String livenessId, final VerifyTask.Callback callback);

        void onClose();

        void openDouyinService(String service);

        void submitDomestic(boolean autoFinish, boolean needCongradulation);

        void submitOversea(boolean autoFinish, boolean needCongradulation);

        void showTaskError(TaskCallback.TaskError taskError, String tr);
    }

    /**
     * Holds the record being shown. Only faceToken can change after construction, through
     * setFaceToken, and it stays null until then. The static getters take the record as an
     * argument instead of being instance methods.
     */
    public static class RealnameInfo {
        private String name;
        private String idType;
        private String idCard;
        private String idNumber;
        private boolean needUpdate;
        private String message;
        private boolean mainlandOnly;
        private String faceToken;

        public RealnameInfo(String name, String idType, String idCard, String idNumber, boolean needUpdate, String message, boolean mainlandOnly) {
            this.name = name;
            this.idType = idType;
            this.idCard = idCard;
            this.idNumber = idNumber;
            this.needUpdate = needUpdate;
            this.message = message;
            this.mainlandOnly = mainlandOnly;
        }

        public static String getMessage(RealnameInfo data) {
            return data.message;
        }

        public static boolean isNeedUpdate(RealnameInfo data) {
            return data.needUpdate;
        }

        public static boolean isMainlandOnly(RealnameInfo data) {
            return data.mainlandOnly;
        }

        public static String getIdCard(RealnameInfo data) {
            return data.idCard;
        }

        public static String getName(RealnameInfo data) {
            return data.name;
        }

        public static String getIdNumber(RealnameInfo data) {
            return data.idNumber;
        }

        public static String getIdType(RealnameInfo data) {
            return data.idType;
        }

        public static String getFaceToken(RealnameInfo data) {
            return data.faceToken;
        }

        /**
         * Returns the same record so the call can be chained after construction.
         */
        public RealnameInfo setFaceToken(String faceToken) {
            this.faceToken = faceToken;
            return this;
        }
    }

    public RealnameUpdateView(Activity activity, RealnameInfo info, RealnameUpdateListener listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__realname_update), info, listener);
    }

    /**
     * True only when the record is marked mainland-only and its id card type is not mainland. For
     * example, mainlandOnly true with a non-mainland id card gives true, while a mainland id card
     * gives false whatever the flag says.
     */
    private boolean needsOverseaVerify() {
        return RealnameInfo.isMainlandOnly(data) && !AppNameUtil.isMainland(RealnameInfo.getIdCard(data));
    }

    @Override
    public void render() {
        final TextView msgView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_msg);
        // An empty or null server message falls back to the default update text from resources.
        String msg = RealnameInfo.getMessage(data);
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_msg);
        }
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, msgView, msg);

        final TextView aboutView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_about);
        // The about link is shown when an update is needed or the id is not a mainland one;
        // otherwise the whole about region is hidden and no click listener is set.
        if (RealnameInfo.isNeedUpdate(data) || !AppNameUtil.isMainland(RealnameInfo.getIdCard(data))) {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.VISIBLE);
            aboutView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.onAboutClick();
                }
            });
        } else {
            rootView.findViewById(R.id.netease_mpay__realname_update_about_region).setVisibility(View.GONE);
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_name);
        // The name, id and id-type views are looked up with null checks, so a layout may leave any
        // of them out and render still completes.
        if (null != nameView) {
            nameView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_name, RealnameInfo.getName(data)));
        }

        TextView idView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_id);
        if (null != idView) {
            // Mainland ids use the id label string and any other id type uses the passport label,
            // both filled with the same id number.
            if (AppNameUtil.isMainland(RealnameInfo.getIdCard(data))) {
                idView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_id, RealnameInfo.getIdNumber(data)));
            } else {
                idView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_passport, RealnameInfo.getIdNumber(data)));
            }
        }

        TextView idTypeView = (TextView) rootView.findViewById(R.id.netease_mpay__realname_update_type);
        if (null != idTypeView) {
            idTypeView.setText(ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_type, RealnameInfo.getIdType(data)));
        }

        TextView mainlandTipView = rootView.findViewById(R.id.netease_mpay__realname_update_no_mainland_tip);
        if (null != mainlandTipView) {
            // The non-mainland tip follows the same rule as the step after submission, so it is
            // visible exactly when handleSubmitResult will ask about overseas verification.
            mainlandTipView.setVisibility(needsOverseaVerify() ? View.VISIBLE : View.GONE);
        }

        // The negative button keeps the current record by calling onRealnameConfirm; no submission
        // is made.
        rootView.findViewById(R.id.netease_mpay__realname_negative).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.onRealnameConfirm();
            }
        });

        rootView.findViewById(R.id.netease_mpay__realname_positive).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The first submission carries no liveness id; one is only added after a face
                // check.
                submitRealnameWith(RealnameUpdateView.this, null);
            }
        });
    }

    /**
     * These static helpers forward to the private instance methods, so the anonymous callbacks
     * below reach them through an explicit view reference.
     */
    public static void submitRealnameWith(RealnameUpdateView view, String faceToken) {
        view.submitRealname(faceToken);
    }

    public static void onSubmitResult(RealnameUpdateView view, RealnameVerifyResponse verifyResponse) {
        view.handleSubmitResult(verifyResponse);
    }

    public static void showFaceDialog(RealnameUpdateView view, String msg, final List<Integer> agreeErrorCodes) {
        view.showFaceDialog(msg, agreeErrorCodes);
    }

    public static void showOverseaDialog(RealnameUpdateView view, String msg, final String guide) {
        view.showOverseaDialog(msg, guide);
    }

    public static void startFaceDetect(RealnameUpdateView view, final List<Integer> agreeErrorCodes) {
        view.detectFace(agreeErrorCodes);
    }

    /**
     * Sends the name, id number, id card and the stored face token, with the argument placed in
     * the livenessId slot; the callback chooses the next step from the server's answer.
     */
    private void submitRealname(String faceToken) {
        listener.submitVerify(RealnameInfo.getName(data), RealnameInfo.getIdNumber(data), RealnameInfo.getIdCard(data), RealnameInfo.getFaceToken(data), faceToken, new VerifyTask.Callback() {
            @Override
            public void onSuccess(RealnameVerifyResponse response) {
                onSubmitResult(RealnameUpdateView.this, response);
            }

            @Override
            public void onTaskError(TaskCallback.TaskError error, String tr) {
                listener.showTaskError(error, tr);
            }

            @Override
            public void onNeedFace(String msg, List<Integer> agreeErrorCodes) {
                // Without the face-detection SDK the request cannot be met, so the listener
                // receives an error text instead of a dialog.
                if (!SdkFeatureChecker.hasFaceDetectSdk()) {
                    listener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_not_support));
                } else {
                    showFaceDialog(RealnameUpdateView.this, msg, agreeErrorCodes);
                }
            }

            @Override
            public void onNeedOverseaGuide(String msg, String guide) {
                showOverseaDialog(RealnameUpdateView.this, msg, guide);
            }
        });

    }

    private void showOverseaDialog(String msg, final String guide) {
        // With no message there is nothing to explain, so no dialog appears and the flow stops
        // here.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        TwoButtonDialogVariant twoButtonDialogVariant = new TwoButtonDialogVariant(activity);
        twoButtonDialogVariant.setActionParams("douyin_transfer_service", "service", "", "cancel");

        String btnTxt = ResourceUtils.getString(activity, R.string.netease_mpay__oversea_realname_gm);
        twoButtonDialogVariant.showWithButtons(msg, btnTxt, null, new TwoButtonDialogVariant.ButtonCallback() {
            @Override
            public void onPositive() {
                // When DouYinProxy reports isCloud, the guide goes to openDouyinService; otherwise
                // it is opened as a URL with ViewUtils.openUrl.
                if (DouYinProxy.getInst().isCloud()) {
                    listener.openDouyinService(guide);
                } else {
                    ViewUtils.openUrl(activity, guide);
                }
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onClose() {
                listener.onClose();
            }
        });
    }

    private void showFaceDialog(String msg, final List<Integer> agreeErrorCodes) {
        // A missing message is replaced by the default face-check text, unlike showOverseaDialog,
        // which shows nothing in that case.
        if (TextUtils.isEmpty(msg)) {
            msg = ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_msg);
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setActionParams("realname_gl_face_detect", "agree", "cancel").showWithTitle(
                ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_title),
                msg,
                ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing starts face detection with the error codes the server listed as
                        // acceptable.
                        startFaceDetect(RealnameUpdateView.this, agreeErrorCodes);
                    }
                }, ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, false, null, R.layout.netease_mpay__login_alert_dialog_with_title
        );
    }

    private void detectFace(final List<Integer> agreeErrorCodes) {
        // Detection uses the same name, id card and id number as the record being resubmitted.
        GLFaceDetectData faceVerifyData = new GLFaceDetectData(RealnameInfo.getName(data), RealnameInfo.getIdCard(data), RealnameInfo.getIdNumber(data));
        listener.faceDetect(faceVerifyData, new FaceDetectCallback() {
            @Override
            public void onResult(String liveNessId, int errorCode, String faceVerifyMsg) {
                // A result is accepted only when its error code is in the server's list. For
                // example, a list of [0, 1] accepts a result with code 1 and resubmits with its
                // liveness id; any other code reports a generic face error.
                if (agreeErrorCodes.contains(errorCode)) {
                    submitRealnameWith(RealnameUpdateView.this, liveNessId);
                } else {
                    listener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure of the detection itself gives the same error text as a rejected code.
                listener.onError(ResourceUtils.getString(activity, R.string.netease_mpay__realname_need_face_gl_face_error));
            }

            @Override
            public void onSuccess(String livenessId) {
                // A plain success resubmits without checking any code.
                submitRealnameWith(RealnameUpdateView.this, livenessId);
            }
        });
    }

    private void handleSubmitResult(final RealnameVerifyResponse response) {
        // Records that need overseas verification get a choice: "submit now" calls submitOversea
        // and "skip" falls back to submitDomestic. Both pass autoFinish as true and the response's
        // needCongratulation flag.
        if (needsOverseaVerify()) {
            new AlertDialogBuilder(activity).show(ResourceUtils.getString(activity, R.string.netease_mpay__realname_update_oversea_verify_msg),
                    ResourceUtils.getString(activity, R.string.netease_mpay__realname_submit_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.submitOversea(true, response.needCongratulation);
                        }
                    }, ResourceUtils.getString(activity, R.string.netease_mpay__skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.submitDomestic(true, response.needCongratulation);
                        }
                    }, false);
        } else {
            // All other records go straight to the domestic submission without a dialog.
            listener.submitDomestic(true, response.needCongratulation);
        }
    }

    /**
     * Replaces the record and redraws everything, click listeners included, so later submissions
     * use the new values.
     */
    public void setInfo(RealnameInfo info) {
        data = info;
        render();
    }
}
