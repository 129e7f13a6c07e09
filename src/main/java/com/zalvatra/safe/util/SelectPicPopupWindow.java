/*
 * Extends PopupWindow without adding any fields, constructors or methods.
 */
package com.zalvatra.safe.util;

import android.widget.PopupWindow;

public class SelectPicPopupWindow extends PopupWindow {
}
