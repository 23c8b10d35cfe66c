/*
 * Declares an empty final class containing no fields or methods.
 */
package com.obvania.ad.facebook;

public final class R$id {}
