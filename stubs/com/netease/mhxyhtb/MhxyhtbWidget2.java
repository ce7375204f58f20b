// Stand-in for the game's home-screen widget 2 (its layout and drawing live in the widget SDK).
package com.netease.mhxyhtb;

import org.belnofen.widget.BaseWidgetProvider;

public class MhxyhtbWidget2 extends BaseWidgetProvider {
}
