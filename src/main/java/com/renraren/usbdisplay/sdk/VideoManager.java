/*
 * Keeps one payload queue per source address. A queue is created on first use, either by a
 * producer delivering video or by a consumer asking for it.
 */
package com.renraren.usbdisplay.sdk;

import java.util.concurrent.ConcurrentHashMap;

public class VideoManager {
	private static VideoManager sInstance;
	private ConcurrentHashMap<String, PayLoadList> mPayloadMap = new ConcurrentHashMap<String, PayLoadList>();
	private VideoManager() {
	}

	public static VideoManager getInstance() {
		if(sInstance == null) {
			sInstance = new VideoManager();
		}
		return sInstance;
	}

	public void onReceiveVideo(PayLoad payLoad) {
		PayLoadList list = mPayloadMap.get(payLoad.mSourceAddr);
		if(list == null) {
			list = new PayLoadList();
			// putIfAbsent settles a race between two creators: the loser adopts the winner's list,
			// so both sides share one queue per address.
			PayLoadList prev = mPayloadMap.putIfAbsent(payLoad.mSourceAddr, list);
			if(prev != null) list = prev;
		}
		list.put(payLoad);
	}

	public PayLoadList getPayLoadList(String sourceAddress) {
		PayLoadList list = mPayloadMap.get(sourceAddress);
		if(list == null) {
			list = new PayLoadList();
			PayLoadList prev = mPayloadMap.putIfAbsent(sourceAddress, list);
			if(prev != null) list = prev;
		}
		return list;
	}
}
