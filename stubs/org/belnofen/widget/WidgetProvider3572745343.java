// Stand-in for a home-screen widget provider of the widget SDK.
package org.belnofen.widget;

public class WidgetProvider3572745343 extends BaseWidgetProvider {
}
