// Stand-in for the game's home-screen widget 3 (its layout and drawing live in the widget SDK).
package com.netease.mhxyhtb;

import org.belnofen.widget.BaseWidgetProvider;

public class MhxyhtbWidget3 extends BaseWidgetProvider {
}
