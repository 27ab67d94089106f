/*
 * Screen that shows only its Nav's title, through Title_F.
 */
package com.selbero.azimov.fragments;

public class Diagnostics_Fragment extends Title_F {
}
