package com.obvania.buttonmaster.util.obfuscator;

/**
 * Checked exception with no message or cause; callers can tell it apart only by type.
 */
public class Base64DecoderException extends Exception {

  public Base64DecoderException() {
    super();
  }
}
