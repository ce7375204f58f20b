/*
 * Holds a fixed set of face-selection checks: eye, mouth, sharpness, integrity, yaw, nod and roll.
 * Each check has an on/off flag with one threshold or a pair of angle bounds. Instances come from
 * Builder.build(), which copies every builder field into final fields, and newBuilder() goes the
 * other way so a changed copy can be made. Of the Builder's setters only setEyeEnable is public;
 * it checks its threshold and throws LivenessException when the value lies outside 0 to 1.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public final class FaceSelectFilters {
    /**
     * 是否开启闭眼检测选择最佳人脸
     */
    final boolean mEyeEnable;
    /**
     * 闭眼检测阈值
     */
    final float mEye;
    /**
     * 是否开启张嘴检测选择最佳人脸
     */
    final boolean mMouthEnable;
    /**
     * 张嘴检测阈值
     */
    final float mMouth;
    /**
     * 是否开启锐度检测选择最佳人脸
     */
    final boolean mSharpnessEnable;
    /**
     * 模糊检测阈值
     */
    final float mSharpness;
    /**
     * 是否开启遮挡检测选择最佳人脸
     */
    final boolean mIntegrityEnable;
    /**
     * 遮挡检测阈值
     */
    final float mIntegrity;
    /**
     * 是否开启偏航角检测选择最佳人脸
     */
    final boolean mYawEnable;
    /**
     * 偏航角左侧阈值
     */
    final float mYawLeft;
    /**
     * 偏航角右侧阈值
     */
    final float mYawRight;
    /**
     * 是否开启俯仰角检测选择最佳人脸
     */
    final boolean mNodEnable;
    /**
     * 俯仰角上方阈值
     */
    final float mNodUp;
    /**
     * 俯仰角下方阈值
     */
    final float mNodDown;
    /**
     * 是否开启翻滚角检测选择最佳人脸
     */
    final boolean mRollEnable;
    /**
     * 翻滚角左侧阈值
     */
    final float mRollLeft;
    /**
     * 翻滚角右侧阈值
     */
    final float mRollRight;

    /**
     * Builds from a fresh Builder, so the result carries the Builder defaults; because it is
     * private, callers must go through Builder.
     */
    private FaceSelectFilters() {
        this(new Builder());
    }

    /**
     * Copies each builder field one for one; the targets are final, so later changes to the
     * builder don't affect this instance.
     */
    private FaceSelectFilters(Builder builder) {
        mEyeEnable = builder.mEyeEnable;
        mEye = builder.mEye;
        mMouthEnable = builder.mMouthEnable;
        mMouth = builder.mMouth;
        mSharpnessEnable = builder.mSharpnessEnable;
        mSharpness = builder.mSharpness;
        mIntegrityEnable = builder.mIntegrityEnable;
        mIntegrity = builder.mIntegrity;
        mYawEnable = builder.mYawEnable;
        mYawLeft = builder.mYawLeft;
        mYawRight = builder.mYawRight;
        mNodEnable = builder.mNodEnable;
        mNodUp = builder.mNodUp;
        mNodDown = builder.mNodDown;
        mRollEnable = builder.mRollEnable;
        mRollLeft = builder.mRollLeft;
        mRollRight = builder.mRollRight;
    }

    /**
     * Only the eye flag has a public getter; the other flags and all thresholds are
     * package-private.
     */
    public final boolean isEyeEnable() {
        return this.mEyeEnable;
    }

    final boolean isIntegrityEnable() {
        return this.mIntegrityEnable;
    }

    final boolean isMouthEnable() {
        return this.mMouthEnable;
    }

    final boolean isNodEnable() {
        return this.mNodEnable;
    }

    final boolean isRollEnable() {
        return this.mRollEnable;
    }

    final boolean isSharpnessEnable() {
        return this.mSharpnessEnable;
    }

    final boolean isYawEnable() {
        return this.mYawEnable;
    }

    /**
     * Returns a builder preloaded with this instance's values, so a setting can be changed and a
     * new instance built while this one stays as it is.
     */
    public final Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private boolean mEyeEnable;
        private float mEye;
        private boolean mMouthEnable;
        private float mMouth;
        private boolean mSharpnessEnable;
        private float mSharpness;
        private boolean mIntegrityEnable;
        private float mIntegrity;
        private boolean mYawEnable;
        private float mYawLeft;
        private float mYawRight;
        private boolean mNodEnable;
        private float mNodUp;
        private float mNodDown;
        private boolean mRollEnable;
        private float mRollLeft;
        private float mRollRight;

        /**
         * Message template filled with an argument name and its rejected value.
         */
        private String mInvalidTipForOneArgs = " The value of argument '%s' (%s) is invalid ";

        /**
         * The defaults turn every check off, set the single thresholds to 0 and set each angle
         * pair to -90 and 90.
         */
        public Builder() {
            this.mEyeEnable = false;
            this.mEye = 0.0F;
            this.mMouthEnable = false;
            this.mMouth = 0.0F;
            this.mSharpnessEnable = false;
            this.mSharpness = 0.0F;
            this.mIntegrityEnable = false;
            this.mIntegrity = 0.0F;
            this.mYawEnable = false;
            this.mYawLeft = -90F;
            this.mYawRight = 90F;
            this.mNodEnable = false;
            this.mNodUp = -90F;
            this.mNodDown = 90F;
            this.mRollEnable = false;
            this.mRollLeft = -90F;
            this.mRollRight = 90F;
        }

        Builder(FaceSelectFilters filters) {
            this.mEyeEnable = filters.mEyeEnable;
            this.mEye = filters.mEye;
            this.mMouthEnable = filters.mMouthEnable;
            this.mMouth = filters.mMouth;
            this.mSharpnessEnable = filters.mSharpnessEnable;
            this.mSharpness = filters.mSharpness;
            this.mIntegrityEnable = filters.mIntegrityEnable;
            this.mIntegrity = filters.mIntegrity;
            this.mYawEnable = filters.mYawEnable;
            this.mYawLeft = filters.mYawLeft;
            this.mYawRight = filters.mYawRight;
            this.mNodEnable = filters.mNodEnable;
            this.mNodUp = filters.mNodUp;
            this.mNodDown = filters.mNodDown;
            this.mRollEnable = filters.mRollEnable;
            this.mRollLeft = filters.mRollLeft;
            this.mRollRight = filters.mRollRight;
        }

        /**
         * Each private setter stores a flag with its threshold or bounds exactly as given and
         * returns the builder for chaining.
         */
        private Builder setIntegrityEnable(boolean isEnable, float threshold) {
            this.mIntegrityEnable = isEnable;
            this.mIntegrity = threshold;
            return this;
        }

        private Builder setMouthEnable(boolean isEnable, float threshold) {
            this.mMouthEnable = isEnable;
            this.mMouth = threshold;
            return this;
        }

        private Builder setNodEnable(boolean isEnable, float upThreshold, float downThreshold) {
            this.mNodEnable = isEnable;
            this.mNodUp = upThreshold;
            this.mNodDown = downThreshold;
            return this;
        }

        private Builder setRollEnable(boolean isEnable, float leftThreshold, float rightThreshold) {
            this.mRollEnable = isEnable;
            this.mRollLeft = leftThreshold;
            this.mRollRight = rightThreshold;
            return this;
        }

        private Builder setSharpnessEnable(boolean isEnable, float threshold) {
            this.mSharpnessEnable = isEnable;
            this.mSharpness = threshold;
            return this;
        }

        private Builder setYawEnable(boolean isEnable, float leftThreshold, float rightThreshold) {
            this.mYawEnable = isEnable;
            this.mYawLeft = leftThreshold;
            this.mYawRight = rightThreshold;
            return this;
        }

        public final FaceSelectFilters build() {
            return new FaceSelectFilters(this);
        }

        public final Builder setEyeEnable(boolean isEnable, float threshold) throws LivenessException {
            // The flag is set before the threshold is checked, so when this throws, the builder
            // keeps the new flag with its previous mEye.
            this.mEyeEnable = isEnable;
            // Float.compare accepts 0 to 1 inclusive; NaN compares above 1 and -0.0 below 0, so
            // both are rejected. For example, 1.5 yields the message " The value of argument 'Eye
            // open threshold' (1.5) is invalid ".
            if (Float.compare(threshold, 0F) < 0 ||
                    Float.compare(threshold, 1F) > 0) {
                ResultCode code = ResultCode.STID_E_INVALID_ARGUMENTS;
                String message = String.format(
                        this.mInvalidTipForOneArgs,
                        "Eye open threshold",
                        threshold
                );
                ResultStatus status = new ResultStatus(code, message, null);
                throw new LivenessException(status);
            } else {
                this.mEye = threshold;
                return this;
            }
        }
    }
}
