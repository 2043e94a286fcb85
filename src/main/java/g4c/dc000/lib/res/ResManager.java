package g4c.dc000.lib.res;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a wrapper of the Java ResourceBundle.
 * There may be multiple instances of this class.
 */
public class ResManager 
{
    /** 
     * There is only one &quot;bundle&quot; property of this ResManager's instance by each Locale 
     */
    private ResourceBundle bundle;
    
    /**
     * This property contains an Object which manage an all sharable instance of the ResourceManager.
     */
    private static Hashtable <String, ResManager> bundles = new Hashtable();
    
    private String bundleName;
    
    private Locale locale;
    
    /*
     * This finalized value doesn't be used
     */
    private static final String RESOURCE_PREFIX = "";
    
    private ResManager(String packageName)
    {
    	bundleName = packageName;
        bundle = ResourceBundle.getBundle(bundleName);
    }
    
    private ResManager(String packageName, Locale l)
    {
    	bundleName = packageName;
    	locale = l;
        bundle = ResourceBundle.getBundle(bundleName, l);
    }
    
    public static ResManager getResManager(Class clazz)
    {
    	String packageName = clazz.getName();
    	int lastDot = packageName.lastIndexOf('.');
    	if (lastDot != -1) packageName = packageName.substring(0, lastDot);
    	
    	return getResManager(packageName);
    }
    
    public static ResManager getResManager(Class clazz, Locale l)
    {
    	String packageName = clazz.getName();
    	int lastDot = packageName.lastIndexOf('.');
    	if (lastDot != -1) packageName = packageName.substring(0, lastDot);

    	return getResManager(packageName, l);
    }
    
    /**
     * This method maintains instances of the ResourceManager
     * @param packageName 
     * @return ResourceManager instance
     */
    public static ResManager getResManager(String packageName) 
    {
    	ResManager res = bundles.get(packageName);
    	if (res == null) {
    		res = new ResManager(packageName);
    		bundles.put(packageName, res);
        }
        return res;
    }

    public static ResManager getResManager(String packageName, Locale l) 
    {
    	// one instance for each package and Locale, as the bundle's file name: package_locale
    	ResManager res = bundles.get(packageName + "_" + l);
    	if (res == null) {
    		res = new ResManager(packageName, l);
    		bundles.put(packageName + "_" + l, res);
        }
    	else {
            res.setResourceLocale(l);
        }
        return res;
    }
    
    public void setResourceLocale(Locale l)
    {
    	if (locale == null || locale.equals(l) == false) {
            bundle = ResourceBundle.getBundle(bundleName, l);
    		locale = l;
    	}
    }
        
    
    /**
     * The method to get value from property file.
     * @param key
     * @return Value of key in specific property file
     */
    public String getString(String key) 
    {
    	String msg;
        
    	try {
            msg = bundle.getString(key);
        } 
        catch (MissingResourceException ex) {
            msg = key;
        }
        return msg;
    }    
    
    public Object getObject(String key) 
    {
    	Object obj;
        
    	try {
            obj = bundle.getObject(key);
        } 
        catch (MissingResourceException ex) {
            obj = key;
        }
        return obj;
    }
    

    /**
     * Returns the value of the key without formatting.
     * @param key
     * @return
     */
    public String format(String key)
    {
    	return getString(key);
    }

    /**
     * This method makes the message format using method in the java.text.MessageFormat.class
     * @param pattern
     * @param arg0
     * @return
     */
    public String format(String pattern, Object arg0)
    {
        return MessageFormat.format(getString(pattern), arg0);
    }
    
    /**
     * This method makes the message format using method in the java.text.MessageFormat.class
     * @param pattern
     * @param arg0
     * @param arg1
     * @return
     */
    public String format(String pattern, Object arg0, Object arg1)
    {
        return MessageFormat.format(getString(pattern), arg0, arg1);
    }
    
    /**
     * This method makes the message format using method in the java.text.MessageFormat.class
     * @param pattern
     * @param arg0
     * @param arg1
     * @param arg2
     * @return
     */
    public String format(String pattern, Object arg0, Object arg1, Object arg2)
    {
        return MessageFormat.format(getString(pattern), arg0, arg1, arg2);
    }
    
    /**
     * This method makes the message format using method in the java.text.MessageFormat.class
     * @param pattern
     * @param arg0
     * @param arg1
     * @param arg2
     * @param arg3
     * @return
     */
    public String format(String pattern, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        return MessageFormat.format(getString(pattern), arg0, arg1, arg2, arg3);
    }
}
