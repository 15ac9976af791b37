/*
 * Combines two MainScreenKt entry points in one u3.e_2, chosen by the constructor used. The
 * MainScreenViewModel constructor sets variant 1, which calls mainScreenRecompose. The u3.a_2
 * constructor sets variant 0, which calls notificationAlertDialogRecompose. Both pass the stored
 * modifier, changed and defaults along with invoke's m_2 and unboxed Integer.
 */
package com.brilemex.mmarchiver.ui.screen;

import J.m_2;

import V.o_2;

public final class MainScreenRenderer implements u3.e_2 {
  public final int variant;
  public final o_2 modifier;
  /**
   * owner holds the u3.a_2 or the view model, and invoke casts it back according to variant.
   */
  public final Object owner;
  public final int changed;
  public final int defaults;

  public MainScreenRenderer(o_2 modifier, MainScreenViewModel viewModel, int changed, int defaults) {
    variant = 1;
    this.modifier = modifier;
    this.owner = viewModel;
    this.changed = changed;
    this.defaults = defaults;
  }

  @Override
  public Object invoke(Object obj, Object obj2) {
    switch (variant) {
      case 0:
        {
          u3.a_2 action = (u3.a_2) owner;
          m_2 composer = (m_2) obj;
          int composerChanged = (Integer) obj2;
          return MainScreenKt.notificationAlertDialogRecompose(action, modifier, changed, defaults, composer, composerChanged);
        }
      default:
        {
          MainScreenViewModel viewModel = (MainScreenViewModel) owner;
          m_2 composer = (m_2) obj;
          int composerChanged = (Integer) obj2;
          return MainScreenKt.mainScreenRecompose(modifier, viewModel, changed, defaults, composer, composerChanged);
        }
    }
  }

  public MainScreenRenderer(u3.a_2 action, o_2 modifier, int changed, int defaults) {
    variant = 0;
    this.owner = action;
    this.modifier = modifier;
    this.changed = changed;
    this.defaults = defaults;
  }
}
