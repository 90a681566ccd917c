/*
 * Buffers payloads in an unbounded FIFO queue. Producers slow down once it holds more than
 * MAX_SIZE items. Consumers take items one at a time, either blocking or with a timeout, or drain
 * them all at once.
 */
package com.renraren.usbdisplay.sdk;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PayLoadList {
	private LinkedBlockingQueue<PayLoad> mPayLoadQueue = new LinkedBlockingQueue<PayLoad>();

	public final static int MAX_SIZE = 40;

	public void put(PayLoad payLoad) {
		try {
			long now = System.currentTimeMillis();
			long timeout = 5000;
			int sleep = 10;
			// This is a soft cap. With 41 queued, put polls every 10 ms and stops waiting after
			// 5000 ms, then enqueues anyway, since the queue itself has no bound.
			while (mPayLoadQueue.size() > MAX_SIZE) {
				Thread.sleep(sleep);
				long t = System.currentTimeMillis();
				if (t > (now + timeout)) {
					break;
				}
			}
			mPayLoadQueue.put(payLoad);
		} catch (InterruptedException e) {
		}
	}

	public PayLoad get() {
		try {
			return mPayLoadQueue.take();
		} catch (InterruptedException e) {
			// Null here means the wait was interrupted, not that the queue was empty.
			return null;
		}
	}

	public PayLoad get(long timeout) {
		try {
			return mPayLoadQueue.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}

	public void clearAll() {
		while (size() > 0) {
			try {
				PayLoad payLoad = mPayLoadQueue.take();
				payLoad.release();
			} catch (InterruptedException e) {
			}
		}
	}

	public int size(){
		return mPayLoadQueue.size();
	}
}
