/*
 * Runs an update pass on the calling thread and offers two checks read from stored options:
 * whether the current hour is quiet, and a random delay.
 */
package com.baidu.input.noti;

import com.baidu.input.pub.Global;
import com.baidu.input.runner.update.NewUpdateRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class NotificationTrigger implements Runnable {

	@Override
	public void run() {
		NewUpdateRunner nur = new NewUpdateRunner(Global.getApplication());
		nur.execute();
	}

	public void start() {
		run();
	}

	public boolean isInQuietHours() {
		boolean b = false;
		byte startHour = Global.option.getByte(2186);  
		byte endHour = Global.option.getByte(2187);

		if (!(isValidHour(startHour) && isValidHour(endHour)))
			return b;

		// If both hours are zero, the range falls back to 6 to 8; equal nonzero hours mean there
		// is no quiet period.
		if (startHour == 0 && endHour == 0) {
			startHour = 6;
			endHour = 8;
		}
		
		if(startHour == endHour){
			return false;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		byte curHour = (byte) cal.get(Calendar.HOUR_OF_DAY);

		if (curHour >= startHour && curHour < endHour)
			b = true;

		return b;
	}

	public long randomDelayMillis() {
		int delay = Global.option.getByte(2188);
		if (delay < 1 || delay > 30)
			delay = 5;
		// nextInt(delay) gives 0 to delay-1, so the result is 1 to delay minutes; the default of 5
		// yields 60,000 to 300,000 ms.
		byte randomValue = (byte) (new Random().nextInt(delay));
		return (1 + (randomValue % delay)) * 60 * 1000;
	}

	private boolean isValidHour(byte h) {
		return (h < 0 || h > 24) ? false : true;
	}
}
