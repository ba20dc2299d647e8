/*
 * Filters directory listings to leave out app package files. accept returns false for any name
 * ending in .cr or .apk, compared case-insensitively, and true for everything else. So "game.APK"
 * is rejected while "game.apk.tmp" is kept.
 */
package com.zalmevik.cde.store.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppDownloadFilter implements FileFilter
{
    private String filterPattern;

    public String getFilterPattern()
    {
        return filterPattern;
    }

    private void setFilterPattern(String filterPattern)
    {
        this.filterPattern = filterPattern;
    }

    
    public AppDownloadFilter()
    {
        String filterPattern = "^.*?\\.(cr|apk|APK|Apk)$";
        setFilterPattern(filterPattern);
    }

    @Override
    public boolean accept(File file)
    {
        boolean accept = true;
        
        Pattern pattern = Pattern.compile(filterPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(file.getName());
        if (matcher.find()) 
        {
            accept = false;
        }
        
        return accept;
    }
}
