/*
 * Has no fields, and the private constructor keeps it from being instantiated at all.
 */
package com.ixtafen.quantum.inapp;

public final class R$interpolator {
  private R$interpolator() {
  }
}
