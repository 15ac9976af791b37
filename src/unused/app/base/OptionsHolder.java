package app.base;

import d4.i;

import java.nio.file.OpenOption;

/**
 * Superclasses initialize first, so this static block runs before any subclass is initialized.
 */
public abstract class OptionsHolder extends SharedBase {

  static {
    // Reads the shared open options so their holder is initialized with this class.
    OpenOption[] options = i.c;
  }
}
