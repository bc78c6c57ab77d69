/*
 * Stand-in for the Umeng update service: the app's update check against its maker's server.
 * There is no such server here, so the check finds no update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }

}
