/*
 * Declares an empty final class containing no fields or methods.
 */
package com.obvania.base;

public final class R$drawable {}
