package com.netease.messiah;

/**
 * The engine's platform handle that the host gives to its text inputs (XyqmEditText,
 * ImmersiveEditText); they keep it but call nothing on it.
 */
public class Platform {
}
