/*
 * Reports true while the current time lies between a start and an end moment, with both ends
 * included. Each moment is text of six colon-separated fields, year:month:day:hour:minute:second,
 * and "*" keeps that field from the current time. isMet parses both strings on every call, so
 * wildcard fields follow the clock.
 */
package com.baidu.input.ime.params.condition;

import java.util.Calendar;
import java.util.Date;

public class TimeCondition implements ICondition {
    String startTime;
    String endTime;
    
    @Override
    public boolean isMet() {
    	boolean validTime = false;
    	
		Date start = parseDate(startTime);
		Date end = parseDate(endTime);
		if (start != null && end != null) {
			Date now = new Date();
			if(now.compareTo(end)<=0 && now.compareTo(start)>=0){
				validTime = true;
			}
		}
		return validTime;
    }
	private Date parseDate(String timeStr) {
		Date date = null;
		if (timeStr != null) {
			Calendar cal = Calendar.getInstance();
			String[] timeValues = timeStr.split(":");
			// Any count other than six fields, or a non-numeric field, makes the moment null, and
			// isMet then returns false.
			if (timeValues != null && timeValues.length == 6) {
				try {
					String year = timeValues[0];
					if (!year.equals("*")) {
						cal.set(Calendar.YEAR, Integer.valueOf(year));
					}
					String month = timeValues[1];
					if (!month.equals("*")) {
						// Calendar months are zero-based, so month 3 in the text becomes 2.
						cal.set(Calendar.MONTH, Integer.valueOf(month) - 1);
					}
					String day = timeValues[2];
					if (!day.equals("*")) {
						cal.set(Calendar.DATE, Integer.valueOf(day));
					}
					String hour = timeValues[3];
					if (!hour.equals("*")) {
						cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
					}
					String minute = timeValues[4];
					if (!minute.equals("*")) {
						cal.set(Calendar.MINUTE, Integer.valueOf(minute));
					}
					String second = timeValues[5];
					if (!second.equals("*")) {
						cal.set(Calendar.SECOND, Integer.valueOf(second));
					}
				} catch (NumberFormatException e) {
					return date;
				}
			} else {
				return date;
			}
			// Milliseconds are never set, so they keep the value from the current time.
			date = cal.getTime();
		}
		return date;
	}
	
	public void setStartTime(String start) {
	    this.startTime = start;
	}
	
	public void setEndTime(String end) {
	    this.endTime = end;
	}
}
