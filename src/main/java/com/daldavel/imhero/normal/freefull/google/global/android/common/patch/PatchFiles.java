/*
 * Collects strings in one static list shared by every caller; addObject casts each argument to
 * String.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.patch;

import java.util.ArrayList;

public class PatchFiles
{
    private static ArrayList<String> sharedArray = new ArrayList<String>();
    
    public static void addObject(Object add)
    {
        sharedArray.add((String) add);
    }
}
