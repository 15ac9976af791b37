/*
 * Holds one u3.a_2 and forwards it, with the m_2 and unboxed Integer given to invoke, to a
 * MainScreenKt helper. Variant 0 calls notificationAlertContentBody, and any other value calls
 * notificationAlertActionButton.
 */
package com.brilemex.mmarchiver.ui.screen;

import J.m_2;

public final class MainScreenItemRenderer implements u3.e_2 {
  public final int variant;
  public final u3.a_2 action;

  public MainScreenItemRenderer(int variant, u3.a_2 action) {
    this.variant = variant;
    this.action = action;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    m_2 composer = (m_2) obj;
    int changed = (Integer) obj2;
    switch (variant) {
      case 0:
        return MainScreenKt.notificationAlertContentBody(action, composer, changed);
      default:
        return MainScreenKt.notificationAlertActionButton(action, composer, changed);
    }
  }
}
