package com.daasuu.ei;

/** Stand-in for the EasingInterpolator library's curves, which ShineButton needs: the one it names. */
public enum Ease {
    QUART_OUT
}
