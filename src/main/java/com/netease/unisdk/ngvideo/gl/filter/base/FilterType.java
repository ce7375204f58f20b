package com.netease.unisdk.ngvideo.gl.filter.base;

/**
 * The filters offered, by the ids of the filter list (raw resource filters_json).
 */
public enum FilterType {
    NONE,
    SULIAO,
    HUAIJIU,
    HEIBAI,
    SEDIAO,
    SUIYUE,
    DANSE,
    TUISE,
    CHONGYIN,
    LUOHUANG,
    FANZI,
    HEALTHY,
    SKINWHITEN,
    BEAUTY,
    CARTOON
}
