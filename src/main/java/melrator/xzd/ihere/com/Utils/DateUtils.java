/*
 * Parses and reformats date strings, mostly shaped yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, into
 * comparisons, relative-day labels, Chinese-style displays and weekday names. Most methods build a
 * fresh SimpleDateFormat on each call. The shared formatters live in ThreadLocals, so each thread
 * gets its own instance, because SimpleDateFormat is not thread-safe. Most parse failures are
 * caught: boolean checks then return false and formatters return the input unchanged.
 * formatMonthDayTime, formatChineseDateMinute, parseToMillis and parseWithFormat let
 * ParseException escape instead. toRelativeDay falls back to formatShortDate, and addDaysFormatted
 * passes its result through formatMonthDayDash.
 */
package melrator.xzd.ihere.com.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {

	/**
	 * Per-thread yyyy formatter shared by parseDate and isToday; initialValue creates the instance
	 * lazily on each thread's first get().
	 */
	private final static ThreadLocal<SimpleDateFormat> yearFormat = new ThreadLocal<SimpleDateFormat>() {

		@Override
		protected SimpleDateFormat initialValue() {
			return createYearFormat();
		}
		protected SimpleDateFormat createYearFormat() {
			return new SimpleDateFormat("yyyy");
		}
	};


	/**
	 * Returns 1 when s2 is earlier than s1, 2 when they are equal, 3 when s2 is later, and 0 when
	 * either string fails to parse. The pattern stops at minutes and parse(String) ignores
	 * trailing text, so 10:00:59 and 10:00:01 on the same day compare as equal (2).
	 */
	public static int compareMinutes(String s1, String s2) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d1 = null;
		 int result = 0;
		try {
			d1 = sf.parse(s1);
			Date d2 = sf.parse(s2);
			if (d2.getTime() < d1.getTime()) {
				result =  1;
			} else if (d2.getTime() == d1.getTime()) {
				result =  2;
			} else if (d2.getTime() > d1.getTime()) {
				result =  3;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * True when the yyyy-MM-dd HH:mm:ss string lies before the current instant; an unparsable
	 * string counts as not past.
	 */
	public static boolean isPast(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date0 = null, date2 = null;
		try {
			date0 = sdf.parse(dateStr);
			date2 = new Date();
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		return date0.before(date2);
	}
	
	 
    /**
     * Starts empty on every thread and is filled lazily by getDateFormat.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormat= new ThreadLocal<SimpleDateFormat>();

    public static SimpleDateFormat getDateFormat(){
        if(dateFormat.get()==null){
            dateFormat.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA) );
        }
        return dateFormat.get();
    }

 
    /**
     * Labels a yyyy-MM-dd date relative to today, but only when both fall in the same calendar
     * year. A day-of-year difference of 1, 0, -1 or -2 maps to tomorrow, today, yesterday or the
     * day before (明天, 今天, 昨天, 前天); for example, day 44 against today's 46 gives "-2". Every other
     * case, including neighbouring days across a year boundary, falls to formatShortDate. Its
     * seconds pattern fails on a bare date, so startDate comes back unchanged.
     */
    public static String toRelativeDay(String startDate){
        // 和今天的时间差值
    	String d="";
        Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTime(new Date(System.currentTimeMillis()));
        Calendar otherCalendar =  Calendar.getInstance();
        try{
            otherCalendar.setTime(getDateFormat().parse(startDate));
            if(otherCalendar.get(Calendar.YEAR)==todayCalendar.get(Calendar.YEAR)){
                d= otherCalendar.get(Calendar.DAY_OF_YEAR)-todayCalendar.get(Calendar.DAY_OF_YEAR)+"";
                if(d.equals("1")){
                    return "明天";
                }else if(d.equals("0")){
                    return  "今天";
                }else if(d.equals("-1")){
                    return "昨天";
                }else if(d.equals("-2")){
                    return "前天";
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return formatShortDate(startDate);
    }
	
    /**
     * tooktime is epoch seconds; it is expired once it is more than 14 days (60*60*24*14 =
     * 1,209,600 s) older than now. A non-numeric value returns false.
     */
    public static boolean isExpired(String tooktime) {
		boolean expired = false;
		try {
			long cTime = System.currentTimeMillis() / 1000;
			long pTime = Long.parseLong(tooktime);
			expired = (pTime + 60 * 60 * 24 * 14 < cTime);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return expired;
	}

	// 仅比较年份
	public static boolean isToday(String otheryear) {
		// parseDate reads only the leading year digits, so any string starting with the current
		// year yields true; a string it can't parse gives null and leaves false.
		boolean today = false;
		try {
			Date d1 = DateUtils.parseDate(otheryear);
			Date d2 = new Date();
			if (d1 != null) {
				String currentYear = yearFormat.get().format(d2);
				String didYear = yearFormat.get().format(d1);
				today = currentYear.equals(didYear);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return today;
	}

	/**
	 * Parses with the shared yyyy formatter, giving midnight on January 1 of that year in the
	 * default time zone, or null instead of an exception.
	 */
	public static Date parseDate(String date) {
		try {
			return yearFormat.get().parse(date);
		} catch (ParseException e) {
			return null;
		}
	}


	/**
	 * Epoch milliseconds of the text read with the given pattern; bad text or a bad pattern throws
	 * from parseWithFormat.
	 */
	public static long parseToMillis(String date, String format) throws ParseException {
		Date d = parseWithFormat(date, format);
		if (d == null)return 0;
		return toMillis(d);
	}


	public static long toMillis(Date date) {
		return date.getTime();
	}

	public static Date parseWithFormat(String date, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.parse(date);
	}
	
	/**
	 * Turns yyyy-MM-dd HH:mm:ss into MM月dd日HH:mm, dropping the year and seconds; unlike most
	 * formatters below, it throws on unparsable input.
	 */
	public static String formatMonthDayTime(String time) throws ParseException {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = sdf0.parse(time);
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
		return sdf.format(dt);
	}

	/**
	 * Same output as formatChineseDateMinute, but returns the input unchanged when it doesn't
	 * parse.
	 */
	public static String formatChineseDateTime(String date) {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date0 = null;
		try {
			date0 = sdf0.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

		return sdf2.format(date0);
	}

	public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Converts yyyy-MM-dd HH:mm:ss to yy/MM/dd with a two-digit year; on any failure the input is
	 * returned as is.
	 */
	public static String formatShortDate(String date) {
		try {
            SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date0 = sdf0.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
            return sdf.format(date0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
	}

    /**
     * Drops the seconds from an HH:mm:ss time; failures return the input.
     */
    public static String formatTime(String time) {
        try {
            SimpleDateFormat sdf0 = new SimpleDateFormat("HH:mm:ss");
            Date time0 = sdf0.parse(time);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(time0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

	public static String formatMonthDay(String date) {
		try {
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date0 = sdf0.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			return sdf.format(date0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

    /**
     * Reads only yyyy-MM-dd and outputs MM月dd with no trailing 日, unlike formatMonthDay.
     */
    public static String formatChineseMonthDay(String date) {
		try {
			SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
			Date date0 = sdf0.parse(date);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
			return sdf.format(date0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

    public static String formatMonthDayDash(String date) {
        try {
            SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd");
            Date date0 = sdf0.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            return sdf.format(date0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

	public static String formatChineseDateMinute(String date) throws ParseException {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date0 = sdf0.parse(date);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

		return sdf2.format(date0);
	}

	/**
	 * Converts yyyy年MM月dd日 to yyyy-MM-dd HH:mm:ss at midnight. On failure it returns the current
	 * time as yyyy-MM-dd HH:mm, so the two outcomes differ in shape.
	 */
	public static String parseChineseDate(String date) {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy年MM月dd日");
		Date date0 = null;
		try {
			date0 = sdf0.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			date0 = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			return sdf.format(date0);
		}
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf2.format(date0);
	}

	/**
	 * Lists each day from endDate forward to statDate inclusive, so the first argument is the
	 * starting day. With statDate two days after endDate, the loop adds days until tmp is no
	 * longer before statDate, giving three entries. If statDate is not later, only endDate is
	 * returned. An unparsable endDate becomes null in parseDayDate, and setTime then throws.
	 */
	public static List<Date> getDatesBetween(String endDate, String statDate) {

		List<Date> dates = new ArrayList<Date>();
		Date d0 = parseDayDate(endDate);
		dates.add(d0);
		Calendar tmp=Calendar.getInstance();
		tmp.setTime(parseDayDate(endDate));
		Calendar endDay = Calendar.getInstance();
		endDay.setTime(parseDayDate(statDate));
		while (parseDayDate(statDate).after(tmp.getTime())) {
			tmp.add(Calendar.DATE, 1);
			dates.add(tmp.getTime());
		}
		return dates;
	}

	public static String addDaysFormatted(String date, int dayCount) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

		Calendar tmp=Calendar.getInstance();
		tmp.setTime(parseDayDate(date));
	    // The lenient Calendar rolls a DATE past the month's length into the next month; for
	    // example, day 30 plus 5 in a 31-day month becomes day 4 of the next month.
	    tmp.set(Calendar.DATE, tmp.get(Calendar.DATE) + dayCount);

		// The MM-dd text does not match formatMonthDayDash's yyyy-MM-dd pattern, so that call
		// returns it unchanged.
		return formatMonthDayDash(sdf.format(tmp.getTime()));
	}

	/**
	 * The ParsePosition form returns null on failure instead of throwing, and getWeekdayName
	 * relies on that.
	 */
	public static Date parseDayDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		ParsePosition pos = new ParsePosition(0);
		Date strtoDate = sdf.parse(date, pos);
		return strtoDate;
	}

	public static String getWeekdayName(String date) {
		Date d = parseDayDate(date);

		if (d != null) {
			Calendar tmp=Calendar.getInstance();
			tmp.setTime(d);
			// EEEE gives the full weekday name in the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE");

			return sdf.format(tmp.getTime());
		}
		return "";
	}

	/**
	 * Takes a date ("2026-12-14") or a date and time ("2026-12-14 08:00:00"): parse reads the date at
	 * the start and leaves the rest. If parsing fails, cal keeps the current time, so today's weekday
	 * is returned.
	 */
	public static String getChineseWeekday(String date) {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each value hits exactly one
		// branch.
		int week = cal.get(Calendar.DAY_OF_WEEK);
		if (week == 1)
			result += "" + "周日";
		if (week == 2)
			result += "" + "周一";
		if (week == 3)
			result += "" + "周二";
		if (week == 4)
			result += "" + "周三";
		if (week == 5)
			result += "" + "周四";
		if (week == 6)
			result += "" + "周五";
		if (week == 7)
			result += "" + "周六";
		
		return result;
	}



}
