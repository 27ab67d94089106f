package com.selbero.azimov.fragments;

/**
 * Shows only its Nav's title, through Title_F.
 */
public class Matches_Fragment extends Title_F {
}
