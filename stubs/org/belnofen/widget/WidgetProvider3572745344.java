// Stand-in for a home-screen widget provider of the widget SDK.
package org.belnofen.widget;

public class WidgetProvider3572745344 extends BaseWidgetProvider {
}
