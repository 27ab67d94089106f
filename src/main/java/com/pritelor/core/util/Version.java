/*
 * Parses a dotted version string into integer parts and compares versions part by part over major,
 * minor, point and build. The MAJOR to BUILD constants serve as part indexes, and toString always
 * prints those four parts.
 */
package com.pritelor.core.util;

import android.support.annotation.Nullable;

public final class Version
{
    public static final int MAJOR = 0;
    public static final int MINOR = 1;
    public static final int POINT = 2;
    public static final int BUILD = 3;
    public static final int COUNT = 4;
    
    private final int[] mParts;
    
    public Version(String str)
    {
        // A null string gives no parts; a part that is not a number is logged and stays 0, so
        // "1.x.3" reads as 1.0.3.0.
        final String[] parts = (str == null ? null : str.split("\\."));
        final int count = (parts == null ? 0 : parts.length);
        mParts = new int[count];
        for (int i = 0; i < count; i++) {
            try {
                mParts[i] = Integer.parseInt(parts[i]);
            }
            catch (Throwable t) {
                Log.e(this, "Version part: " + parts[i], t);
            }
        }
    }
    
    @Override
    public String toString()
    {
        return get(MAJOR) + "." + get(MINOR) + "." + get(POINT) + "." + get(BUILD);
    }
    
    //Parts missing from the version string read as 0
    public int get(int mmpb)
    {
        return (mParts.length > mmpb ? mParts[mmpb] : 0);
    }
    
    public int getMajor() {
        return get(MAJOR);
    }
    
    public int getPoint() {
        return get(POINT);
    }
    
    public int getBuild() {
        return get(BUILD);
    }
    
    public int compareTo(@Nullable Object object)
    {
        // Anything that is not a Version, null included, compares as smaller and gives 1.
        int diff = 1;
        if (object instanceof Version) {
            diff = 0;
            for (int i = 0; i < COUNT; i++) {
                // Returns the first non-zero difference, not just its sign: 1.2.3 against 1.2.10
                // gives -7. Parts after BUILD are ignored.
                diff = get(i) - ((Version)object).get(i);
                if (diff != 0) {
                    break;
                }
            }
        }
        return diff;
    }
}
