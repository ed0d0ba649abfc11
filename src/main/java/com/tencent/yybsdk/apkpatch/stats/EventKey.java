/*
 * Identifies a timed event by a pair of ints, main and sub, both -1 when not given. EventTimer
 * uses it as a HashMap key, so equals and hashCode compare both fields; (3, 10002) hashes to 93 +
 * 170034 = 170127.
 */
package com.tencent.yybsdk.apkpatch.stats;

/**
 * The event key is the unique hash of event record
 */
public class EventKey
{
	private int mainEvent = -1;
	private int subEvent = -1;
	
	public EventKey() {

	}
	public EventKey(int mainEvent,int subEvent) {
		this.mainEvent = mainEvent;
		this.subEvent = subEvent;
	}
	public int getMainEvent() {
		return mainEvent;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(!(obj instanceof EventKey))
			return false;
		EventKey other = (EventKey) obj;
		return this.mainEvent == other.mainEvent && this.subEvent == other.subEvent;
	}
	@Override
	public int hashCode() {
		return mainEvent * 31 + subEvent * 17;
	}
	@Override
	public String toString() {
		return "EventKey [mainEvent=" + mainEvent + ", subEvent=" + subEvent
				+ "]";
	}
}
