/*
 * Looks up Android resource ids at run time by name and type through Resources.getIdentifier, with
 * one shortcut per resource type. It returns 0 for a null context or an empty argument.
 * getIdentifier also returns 0 when nothing matches, so callers should test results against 0.
 */
package com.netease.unisdk.ngvideo.helper;

import android.content.Context;
import android.text.TextUtils;

/**
 * Use this class to get various resId in your project by name
 **/
public class ResIdReader {

  /**
   * 0 is never a valid resource id, which makes it usable as the failure value.
   */
  private static final int ERROR_ID = 0;
  public final static String RES_TYPE_ID = "id";
  public static final String RES_TYPE_LAYOUT = "layout";
  public static final String RES_TYPE_STYLE = "style";
  public static final String RES_TYPE_DRAWABLE = "drawable";
  public static final String RES_TYPE_STRING = "string";
  public static final String RES_TYPE_DIMEN = "dimen";
  public static final String RES_TYPE_RAW = "raw";

  /**
   * get the resource ID in this project
   */
  public static int getResId(Context context,String name, String defType){
    if( context == null )
      return ERROR_ID;

    // Searches the app's own package.
    return getResId(context, name, defType, context.getPackageName());
  }

  /**
   * get the resource ID in the given package
   */
  public static int getResId(Context context, String name, String defType, String pkgName){
    if(context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(defType) || TextUtils.isEmpty(pkgName)){
      return ERROR_ID;
    }

    // Returns 0 when no resource with this name and type exists in pkgName.
    return context.getResources().getIdentifier(name, defType,  // name / res type
                pkgName);                                       // package name
  }

  public static int getId(Context context, String name){
    return getResId(context, name, RES_TYPE_ID);
  }

  public static int getLayoutId(Context context, String name){
    return getResId(context, name, RES_TYPE_LAYOUT);
  }

  public static int getStyleId(Context context, String name){
    return getResId(context, name, RES_TYPE_STYLE);
  }

  public static int getDrawableId(Context context, String name){
    return getResId(context, name, RES_TYPE_DRAWABLE);
  }

  public static int getStringId(Context context, String name){
    return getResId(context, name, RES_TYPE_STRING);
  }

  public static int getDimenId(Context context, String name){
    return getResId(context, name, RES_TYPE_DIMEN);
  }

  public static int getRawId(Context context, String name){
    return getResId(context, name, RES_TYPE_RAW);
  }

}
