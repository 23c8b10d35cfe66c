package com.obvania.buttonmaster.util.obfuscator;

/**
 * Custom exception for errors that are thrown during validation checks.
 */
public class ValidationException extends Exception {

  /**
   * Constructs a new ValidationException as an extension to
   * {@link Exception Exception}.
   */
  public ValidationException() {
    // No message or cause is recorded, so only the exception type carries meaning.
    super();
  }

}
