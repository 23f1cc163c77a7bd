/*
 * Formats epoch milliseconds by slicing Date.toString(), whose layout is "EEE MMM dd HH:mm:ss zzz
 * yyyy", into "yyyy-MMM-dd HH:mm:ss" in the default time zone.
 */
package d;

import java.util.Date;

public final class Dates
{
	public static String format(long date)
	{
        Date value = new Date(date);
        String dateStr = value.toString();
        StringBuffer converted = new StringBuffer(dateStr.substring(dateStr.lastIndexOf(' ')+1)).append('-');
        converted.append(dateStr.substring(4,10).replace(' ', '-')).append(' ');
        converted.append(dateStr.substring(11,19));
        return converted.toString();
	}
}
