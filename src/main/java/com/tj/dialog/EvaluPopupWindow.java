package com.tj.dialog;

import android.widget.PopupWindow;

/**
 * Evaluation popup of the detail screen. DetailnfoActivity only declares a field of this type and
 * never builds one, so it has nothing beyond PopupWindow.
 */
public class EvaluPopupWindow extends PopupWindow {
}
