package com.netease.mpay.server.response;

/**
 * The server took the uploaded mobile authorization; the reply carries nothing read.
 */
public class MobileUploadResponse {
}
