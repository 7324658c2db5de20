/*
 * Callback interface with two notifications: a boolean interactive toggle and a reset.
 */
package com.renvozo.gridpuzzle.widget;

public interface ScaleStateListener {
    void setInteractive(boolean interactive);
    void reset();
}
