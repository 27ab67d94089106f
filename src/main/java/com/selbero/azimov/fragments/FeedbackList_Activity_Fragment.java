/*
 * Screen that shows only its Nav's title, through Title_F.
 */
package com.selbero.azimov.fragments;

public class FeedbackList_Activity_Fragment extends Title_F {
}
