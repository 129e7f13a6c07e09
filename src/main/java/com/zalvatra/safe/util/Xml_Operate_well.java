/*
 * Takes a Context in its constructor but keeps nothing and has no methods.
 */
package com.zalvatra.safe.util;

import android.content.Context;

public class Xml_Operate_well {
    public Xml_Operate_well(Context context) {
    }
}
