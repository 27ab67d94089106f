/*
 * Title_F subclass that adds no members of its own.
 */
package com.selbero.instagram.view;

import com.selbero.azimov.fragments.Title_F;

public class InstagramGallery_Fragment extends Title_F {
}
