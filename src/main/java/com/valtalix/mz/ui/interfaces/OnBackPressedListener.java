/*
 * Callback interface with a single method for reacting when back is pressed.
 */
package com.valtalix.mz.ui.interfaces;

public interface OnBackPressedListener {

  void onBackPressed();
}
