/*
 * Reads key-value settings from a UTF-8 properties file in the working directory and offers typed
 * reads with defaults. load builds the path, reads what it can and always returns an instance;
 * getString and getInt then query the Properties it holds.
 */
package utils;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.TimeZone;

public final class AppSettings
{
    public static final String APP_NAME="JPuff",APP_VERSION="1.0";
    public final static boolean DEMO=true;
    public static final String CONFIG_FILE_NAME = "config";
    private final static String CONFIG_FOLDER = ".";
    private final static String CONFIG_FILE_SUFFIX = ".txt";
    private final static String TEXT_ENCODE = "UTF-8";
    public static TimeZone sTimeZone = TimeZone.getDefault();
    public final static Font FONT=new Font("Dialog",Font.PLAIN,14);
    private final Properties mData;
    /**
     * The constructor is private, so instances come only from load.
     */
    private AppSettings(Properties data){mData = data;}

    
    public final String getString(String name, String defaultValue) {
        return mData.getProperty(name, defaultValue);
    }
    
    /**
     * Returns the default when the key is absent, not an integer, or out of range. For example,
     * "42" with min 0 and max 10 gives defaultValue.
     */
    public final int getInt(String name, int min, int max, int defaultValue) {
        try {
            name = mData.getProperty( name );
            if( name == null ) return defaultValue; 
            int v = Integer.parseInt(name);
            return (v >= min && v <= max) ? v : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public final static AppSettings load(String name) {
        // For example, load("config") opens "./config.txt" when the separator is "/".
        name = CONFIG_FOLDER + File.separator + name + CONFIG_FILE_SUFFIX;
        Properties p = new Properties();
        InputStreamReader rd = null;
        try {
            rd = new InputStreamReader(new FileInputStream(name), TEXT_ENCODE);
            // A missing or unreadable file is silently ignored, leaving p empty or partly filled,
            // so the getters fall back to their defaults.
            p.load(rd);
        } catch(IOException e) {
            
        } finally {
            if(rd != null) {
                try {rd.close();} catch(IOException e) {}
            }
        }
        return new AppSettings(p);
    }
    
    
}
