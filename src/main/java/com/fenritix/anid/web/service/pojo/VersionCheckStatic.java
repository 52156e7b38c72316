/*
 * Holds one static helper that compares dotted version strings; the private constructor prevents
 * instances.
 */
package com.fenritix.anid.web.service.pojo;

public final class VersionCheckStatic {

    /**
     * Returns true when otherVersion is newer. It compares dot-separated parts left to right as
     * ints, or with String.compareTo when either part fails to parse (letters, or values beyond
     * int). Example: "1.2.3" vs "1.10" gives true at 10 > 2. If one runs out of parts first, the
     * longer is newer, so "1.2" vs "1.2.0" gives true. Equal strings give false, and null throws
     * NullPointerException.
     */
    public static boolean isVersionNewer(String version, String otherVersion){
        String[] versionParts = version.split("\\.");
        String[] otherVersionParts = otherVersion.split("\\.");
        int maxParts = Math.max(versionParts.length, otherVersionParts.length);

        for(int i=0;i<maxParts;i++){
            if(i>=versionParts.length){
                return true;
            }
            if(i>=otherVersionParts.length){
                return false;
            }
            try{
                int versionPart = Integer.parseInt(versionParts[i]);
                int otherVersionPart = Integer.parseInt(otherVersionParts[i]);
                if(otherVersionPart > versionPart){
                    return true;
                }
                if(otherVersionPart < versionPart){
                    return false;
                }
            }catch(NumberFormatException nfe){
                int strCompareResult = versionParts[i].compareTo(otherVersionParts[i]);
                if(strCompareResult < 0){
                    return true;
                }else if(strCompareResult > 0){
                    return false;
                }else{
                    // same string
                    continue;
                }
            }
        }
        // versions are the same
        return false;
    }

    private VersionCheckStatic() {}

}
