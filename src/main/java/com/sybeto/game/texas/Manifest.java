/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.sybeto.game.texas;

public final class Manifest {
  public static final class permission {
    public static final String texas="getui.permission.GetuiService.com.avo.game.texas";
  }
}
