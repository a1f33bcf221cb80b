// Stand-in for the switchcasegroup utilities (not served by any registry): only the member this app calls.
package com.switchcasegroup;

public class Utilities {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
