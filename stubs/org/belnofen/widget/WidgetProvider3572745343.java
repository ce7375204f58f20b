// Stand-in for a home-screen widget provider of the widget SDK.
package org.belnofen.widget;

import android.appwidget.AppWidgetProvider;

public class WidgetProvider3572745343 extends AppWidgetProvider {
}
