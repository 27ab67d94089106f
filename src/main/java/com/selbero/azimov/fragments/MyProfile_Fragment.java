package com.selbero.azimov.fragments;

public class MyProfile_Fragment extends Title_F {
}
