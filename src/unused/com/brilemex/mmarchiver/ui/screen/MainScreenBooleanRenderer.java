/*
 * Binds a boolean and an int. invoke forwards them, with its m_2 and unboxed Integer, to
 * MainScreenKt.statusRecompose, so a null second argument throws.
 */
package com.brilemex.mmarchiver.ui.screen;

import J.m_2;

public final class MainScreenBooleanRenderer implements u3.e_2 {
  public final boolean active;
  public final int changed;

  public MainScreenBooleanRenderer(int changed, boolean active) {
    this.active = active;
    this.changed = changed;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    m_2 composer = (m_2) obj;
    int composerChanged = (Integer) obj2;
    return MainScreenKt.statusRecompose(active, changed, composer, composerChanged);
  }
}
