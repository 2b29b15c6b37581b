package unnamed;

import java.util.Date;

/**
 * Utility class for Date.
 */
public final class DateUtils {
    
    /**
     * Returns a new date from a source or null.
     * @param source The source date.
     * @return The new date.
     */
    public static Date copyDate(Date source)
    {
        Date result = source;
        if(source != null)
        {
            result = new Date(source.getTime());
        }
        
        return result;
    }
}
