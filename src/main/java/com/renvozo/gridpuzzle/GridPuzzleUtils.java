/*
 * Declares a final class with no members, state or behaviour.
 */
package com.renvozo.gridpuzzle;

public final class GridPuzzleUtils {
}
