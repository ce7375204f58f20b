package com.netease.mpay.server.request.tag;

/**
 * Marks the payment requests that belong to one order's checkstand.
 */
public interface RequestTag {
}
