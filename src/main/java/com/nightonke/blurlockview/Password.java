package com.nightonke.blurlockview;

/**
 * The kinds of password BlurLockView takes. NUMBER is typed on a pad of the digits 0-9.
 */
public enum Password {
    NUMBER
}
