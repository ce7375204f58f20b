package com.netease.unisdk.ngvideo.helper;

import android.content.Context;

import com.netease.unisdk.ngvideo.gl.filter.MagicBeautyFilter;
import com.netease.unisdk.ngvideo.gl.filter.base.FilterType;
import com.netease.unisdk.ngvideo.gl.filter.base.GPUFilter;

public class MagicBeautyFilterHelper {
  private static MagicBeautyFilter[] magicBeautyFilters;
  private final static int FITTER_COUNT = 7;
  private static int level = 1;
  /**
   * the function will Instantiation and initialization the fitters,
   * no need to Instantiation the fitters again
   */
  public static void init(Context context) {
    if (null == magicBeautyFilters) {
      magicBeautyFilters = new MagicBeautyFilter[FITTER_COUNT];
      for (int i = 0; i != FITTER_COUNT; ++i) {
        magicBeautyFilters[i] = new MagicBeautyFilter(context, FilterType.BEAUTY);
        magicBeautyFilters[i].setInitLevel(i + 1);
        magicBeautyFilters[i].init();
      }
    }
  }

  public static void setLevel(int select) {
    level = select;
  }

  public static int getLevel() {
    return level;
  }

  /**
   * return the selected fitter, or the first one if the level is out of range
   */
  public static GPUFilter getSelectedFilter() {
    if (level - 1 >= 0 && level - 1 < FITTER_COUNT) {
      return magicBeautyFilters[level - 1];
    } else {
      return magicBeautyFilters[0];
    }
  }

}
