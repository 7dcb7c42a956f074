// Stand-in for the Android support library's WakefulBroadcastReceiver: the app only extends it and
// never asks for its wake-lock helpers, so it is a plain BroadcastReceiver.
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
