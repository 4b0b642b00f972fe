/*
 * The app's main screen, which tapping an ExportService notification brings to the front.
 */
package com.elviria.videostudio;

import android.app.Activity;

public class MainActivity extends Activity {
}
