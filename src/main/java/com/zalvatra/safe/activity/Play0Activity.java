/*
 * An activity with no members; it behaves as a plain Activity.
 */
package com.zalvatra.safe.activity;

import android.app.Activity;

public class Play0Activity extends Activity{

}
