/*
 * Binds a label and an error flag. invoke forwards them, with its m_2 and unboxed Integer, to
 * MainScreenKt.customTextFieldLabel.
 */
package com.brilemex.mmarchiver.ui.screen;

import J.m_2;

public final class MainScreenStringRenderer implements u3.e_2 {
  public final boolean isError;
  public final String label;

  public MainScreenStringRenderer(String label, boolean isError) {
    this.isError = isError;
    this.label = label;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    m_2 composer = (m_2) obj;
    int changed = (Integer) obj2;
    return MainScreenKt.customTextFieldLabel(isError, label, composer, changed);
  }
}
