/*
 * Marker type that lets LoginDoneHandler recognise a listener it already installed.
 */
package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.base.OnLoginDoneListener;

public interface LoginDoneRelay extends OnLoginDoneListener {

}
