/*
 * Declares a final class whose body is empty of any members.
 */
package com.netease.ntunisdk.ngplugin.common;

public final class VacantStub {
}
