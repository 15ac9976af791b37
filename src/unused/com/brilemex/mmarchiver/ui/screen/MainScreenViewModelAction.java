/*
 * Binds a view model to one of two click handlers. Variant 0 runs stopArchiverOnClick, and any
 * other value runs startArchiverOnClick.
 */
package com.brilemex.mmarchiver.ui.screen;

public final class MainScreenViewModelAction implements u3.a_2 {
  public final int variant;
  public final MainScreenViewModel model;

  public MainScreenViewModelAction(MainScreenViewModel model, int variant) {
    this.variant = variant;
    this.model = model;
  }

  @Override
  public final Object invoke() {
    switch (variant) {
      case 0:
        return MainScreenKt.stopArchiverOnClick(model);
      default:
        return MainScreenKt.startArchiverOnClick(model);
    }
  }
}
