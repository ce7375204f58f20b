// Stand-in for the GL face detection SDK's input (the server's detection token).
package com.netease.glfacedetect.bean;

public class FaceDetectData {
    private final String token;

    private FaceDetectData(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static class Builder {
        private String token;

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public FaceDetectData build() {
            return new FaceDetectData(token);
        }
    }
}
