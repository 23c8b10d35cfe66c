/*
 * Deprecated, empty final subclass exposing only what DisplayUtilsBase provides.
 */
package app.legacy;

import app.display.DisplayUtilsBase;

@Deprecated
public final class LegacyDisplayUtils extends DisplayUtilsBase {}
