/*
 * Screen that shows only its Nav's title, through Title_F.
 */
package com.selbero.azimov.fragments;

public class GameRules_Fragment extends Title_F {
}
