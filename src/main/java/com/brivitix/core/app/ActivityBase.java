package com.brivitix.core.app;

import android.app.Activity;

/**
 * Base of every plain screen of the app.
 */
public class ActivityBase extends Activity {
}
