package com.pritelor.core.util;

/**
 * A geographic region that a filter set can limit its items to.
 */
public class LocationRegion {
}
