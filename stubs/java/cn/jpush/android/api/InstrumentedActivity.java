/* Stand-in for JPush's InstrumentedActivity (cn.jpush.android.api), written for this project: no push server is
 * reached, so it adds no push statistics to the activity. */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
