package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.builders.EmptyViewBuilder;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The attendee's profile: its title, with a button that signs in while nobody is signed in.
 */
public class MyProfile_Fragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // An attendee id of 0 means nobody is signed in, and only then is the login button
        // enabled.
        return new EmptyViewBuilder().title( getTitle().toString() ).loginEnabled( AttendeeApi.getInstance().getAttendeeId() == 0, getActivity() ).build();
    }
}
