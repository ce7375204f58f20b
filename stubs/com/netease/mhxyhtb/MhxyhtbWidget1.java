// Stand-in for the game's home-screen widget 1 (its layout and drawing live in the widget SDK).
package com.netease.mhxyhtb;

import org.belnofen.widget.BaseWidgetProvider;

public class MhxyhtbWidget1 extends BaseWidgetProvider {
}
