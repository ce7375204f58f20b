// Stand-in for the game's home-screen widget 1 (its layout and drawing live in the widget SDK).
package com.netease.mhxyhtb;

import android.appwidget.AppWidgetProvider;

public class MhxyhtbWidget1 extends AppWidgetProvider {
}
