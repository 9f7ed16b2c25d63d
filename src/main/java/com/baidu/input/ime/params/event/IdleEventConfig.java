/*
 * Configures idle-triggered behaviour from skin settings and hands idle events out to key
 * parameters over time. loadConfig reads the idle time, a count setting and an interval setting;
 * the latter two lazily create one EventDistributor subscribed to IdleEvent. postEvent adds key
 * parameters to the distributor and subscribes every subscriber to IdleExitEvent, postSticky
 * undoes both, and clean cancels pending callbacks and unsubscribes the distributor. On an idle
 * event that is not cancelled, the distributor shuffles the active parameters into a queue and
 * delivers them in batches, spaced by the configured interval on the main looper.
 */
package com.baidu.input.ime.params.event;

import android.os.Handler;
import android.os.Looper;

import com.baidu.ServiceLocator3;
import com.baidu.input.eventbus.EventBusException;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.ime.params.BasicKeyParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class IdleEventConfig extends SkinEventConfig {
	/**
	 * The position of each name is the type number passed to loadConfig: 0 idle time, 1 select, 2
	 * interval.
	 */
	private static final String[] paramNames = {
			"IDLE_TIME",
			"SELECT",
			"INTERVAL",
	};

	/**
	 * Default used until type 0 is loaded; a loaded value is also pushed to the shared idle timer.
	 */
	private long idleTime = 10000L;
	private EventDistributor distributor;

	public IdleEventConfig() {
		super(1, IdleEvent.class);
	}

	@Override
	public String[] getParamNames() {
		return paramNames;
	}

	@Override
	public void loadConfig(int type, byte[] content, int length) {
		switch(type) {
			case 0: {
				// idle time
				idleTime = AbsIniLoader.parseNumber(content, length);
				ServiceLocator3.getIdleTimer().setIdleTime(idleTime);
				break;
			}
			case 1: {
				// Whichever of SELECT or INTERVAL loads first creates and registers the
				// distributor; the second reuses it.
				if (distributor == null) {
					distributor = new EventDistributor(IdleEvent.class);
					InnerEventBus.getInstance().register(distributor, IdleEvent.class, false, 0, ThreadMode.PostThread);
				}

				// Parses a count such as "(3)", giving countMode 1 and countFixed 3, or "(2-5)":
				// '(' resets value, '2' gives 2, '-' sets mode 2 and countMin 2 and resets, '5'
				// gives 5, ')' sets countMax 5 and ends the scan.
				byte value = 0;
				boolean range = false;

				// select 动画个数
				for (byte i = 0; i < length; ++i) {
					if (content[i] == '(') {
						value = 0;
					}
					else if ('0' <= content[i] && content[i] <= '9') {
						// Masking an ASCII digit with 0xF yields its value, for example '7' (0x37)
						// becomes 7.
						value = (byte) (value * 10 + (content[i] & 0xF));
					}
					else if (content[i] == '-') {
						range = true;
						distributor.countMode = 2;
						distributor.countMin = value;
						value = 0;
					}
					else if (content[i] == ')') {
						if (range) {
							distributor.countMax = value;
						}
						else {
							distributor.countMode = 1;
							distributor.countFixed = value;
						}

						break;
					}
				}

				break;
			}
			case 2: {
				if (distributor == null) {
					distributor = new EventDistributor(IdleEvent.class);
					InnerEventBus.getInstance().register(distributor, IdleEvent.class, false, 0, ThreadMode.PostThread);
				}

				// Parses an interval such as "500", a fixed value that sets mode 0 once the last
				// digit is reached, or "(200-800)": '(' sets mode 1, 200 becomes intervalMin at
				// '-', and 800 becomes intervalMax at ')'.
				int value = 0;

				// interval
				for (int i = 0; i < length; ++i) {
					if ('0' <= content[i] && content[i] <= '9') {
						value = value * 10 + (content[i] & 0xF);

						// A digit followed by a newline, carriage return or space, or the final
						// digit, closes a fixed interval.
						if (content[i+1] == '\n' || content[i+1] == '\r' || content[i+1] == ' ' || i == length-1) {
							distributor.intervalFixed = value;
							distributor.intervalMode = 0;
						}
					}
					else if (content[i] == '(') {
						distributor.intervalMode = 1;
					}
					else if (content[i] == '-') {
						distributor.intervalMin = value;
						value = 0;
					}
					else if (content[i] == ')') {
						distributor.intervalMax = value;
						value = 0;
					}
				}
				break;
			}

			default:
				break;
		}
	}

	@Override
	public Class<? extends BasicEvent> getEventClass() {
		// Always IdleEvent, whatever class the constructor was given.
		return IdleEvent.class;
	}

	@Override
	public byte checkEvent(BasicEvent event) {
		byte errCode = 0;

		// Passes only idle events whose idle flag is true.
		if (event == null || !(event instanceof IdleEvent) || !((IdleEvent) event).isIdle()) {
			errCode = 1;
		}

		return errCode;
	}

	@Override
	public void postEvent(IPostEvent event) {
		// Once a distributor exists, key parameters are handed to it instead of being subscribed
		// to IdleEvent directly; other subscribers, and all subscribers before SELECT or INTERVAL
		// is loaded, go through the base registration.
		if (distributor != null && event instanceof BasicKeyParam) {
			distributor.addParam((BasicKeyParam) event);
		}
		else {
			super.postEvent(event);
		}

		try {
			InnerEventBus.getInstance().register(event, IdleExitEvent.class, false, 0, ThreadMode.PostThread);
		}
		catch (EventBusException ignored) {
		}
	}

	@Override
	public void postSticky(IPostEvent event) {
		// Reverses postEvent: drops the IdleEvent and IdleExitEvent subscriptions, then removes
		// the subscriber from the distributor's lists.
		super.postSticky(event);
		InnerEventBus.getInstance().unregister(event, IdleExitEvent.class);

		if (distributor != null && distributor.params != null) {
			// Removing a singleton set deletes every occurrence, so a parameter added twice is
			// fully removed.
			distributor.params.removeAll(Collections.singleton(event));
			distributor.queue.removeAll(Collections.singleton(event));
		}
	}

	@Override
	public void clean() {
		if (distributor != null) {
			if (distributor.handler != null) {
				// Pending batches are stopped first so that no delivery runs after cleanup.
				distributor.handler.removeCallbacks(distributor);
			}

			InnerEventBus.getInstance().unregister(distributor, IdleEvent.class);
		}
	}

	public static class EventDistributor implements IPostEvent, Runnable {
		private Class<? extends DistributableEvent> eventClass;
		/**
		 * 0 uses intervalFixed; 1 picks a random delay from intervalMin up to but not including
		 * intervalMax.
		 */
		private byte intervalMode = 0;
		private int intervalFixed = 0, intervalMin = 0, intervalMax = 0;
		/**
		 * 0 delivers the whole parameter list in one batch, 1 delivers countFixed per batch, and 2
		 * delivers a random count from countMin up to but not including countMax.
		 */
		private byte countMode = 0;
		private int countFixed = 0, countMin = 0, countMax = 0;
		/**
		 * params holds every added parameter; queue holds those still waiting in the current idle
		 * round.
		 */
		private ArrayList<BasicKeyParam> params, queue;
		/**
		 * The last accepted event, which is handed to each delivered parameter.
		 */
		private BasicEvent pendingEvent;
		private Handler handler;
		private Random random = new Random(System.currentTimeMillis());
		private int batchSize = 0;

		public EventDistributor(Class<? extends DistributableEvent> eventClass) {
			if (eventClass == null) {
				throw new IllegalArgumentException("cant construct EventDistributor with null EventClass");
			}

			this.eventClass = eventClass;
		}

		@Override
		public void onEvent(IEvent event) {
			// Events of any other class are ignored.
			if (event == null || !eventClass.isAssignableFrom(event.getClass())) {
				return;
			}

			DistributableEvent evt = (DistributableEvent) event;

			// A cancelled event ends the round: the scheduled batch and all undelivered parameters
			// are dropped.
			if (evt.isCanceled()) {
				if (handler != null) {
					handler.removeCallbacks(this);
				}

				if (queue != null) {
					queue.clear();
				}

				pendingEvent = null;
			}
			else {
				pendingEvent = evt;

				if (params != null && !params.isEmpty()) {
					// A new round starts only when the previous queue is drained; further idle
					// events during a round only replace pendingEvent.
					if (queue.isEmpty()) {
						for (BasicKeyParam p : params) {
							// Only parameters whose parent is active take part in a round.
							if (p.isParentActive()) {
								queue.add(p);
							}
						}

						// The delivery order is randomised for each round.
						Collections.shuffle(queue);

						run();
					}
				}
			}
		}

		@Override
		public void run() {
			// Example: with 5 queued and a count of 2, batches of 2, 2 and 1 are delivered, with
			// an interval delay between them.
			batchSize = getCount();

			for (int i = 0; i < batchSize && !queue.isEmpty(); ++i) {
				IPostEvent param = queue.get(0);
				if (param != null) {
					param.onEvent(pendingEvent);
				}

				queue.remove(0);
			}

			// Stops once the queue is drained; otherwise the next batch is scheduled.
			if (queue == null || queue.size() == 0) {
				return;
			}

			if (handler == null) {
				// Created on first use and bound to the main looper, so later batches run on the
				// main thread.
				handler = new Handler(Looper.getMainLooper());
			}

			int delay = getInterval();
			handler.postDelayed(this, delay);
		}

		private int getCount() {
			int ret = 0;

			switch(countMode) {
				// Mode 0 uses the full list size, so the whole queue goes out at once.
				case 0: ret = params != null ? params.size() : 0; break;
				case 1: ret = countFixed; break;
				// nextInt excludes its bound, so min 2 and max 5 give 2, 3 or 4.
				case 2: ret = random.nextInt(countMax - countMin) + countMin; break;
				default: break;
			}

			return ret;
		}

		private int getInterval() {
			int ret = 0;

			switch(intervalMode) {
				case 0: ret = intervalFixed; break;
				// Delay in milliseconds; min 200 and max 800 give 200 to 799.
				case 1: ret = random.nextInt(intervalMax - intervalMin) + intervalMin; break;
				default: break;
			}

			return ret;
		}

		public void addParam(BasicKeyParam param) {
			if (params == null) {
				params = new ArrayList<>();
			}

			// The queue is created alongside params because onEvent uses it whenever params is not
			// empty.
			if (queue == null) {
				queue = new ArrayList<>();
			}

			params.add(param);
		}
	}
}
