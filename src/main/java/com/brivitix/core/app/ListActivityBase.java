package com.brivitix.core.app;

import android.app.ListActivity;

/**
 * Base of every list screen of the app.
 */
public class ListActivityBase extends ListActivity {
}
