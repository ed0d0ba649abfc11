/*
 * Holds timing for one EventKey, filled in by EventTimer. startTime is set at the first start and
 * latestStartTime at every start. Each end sets endTime and adds the time since latestStartTime to
 * costTime, so costTime sums all start-to-end intervals. Every field stays 0 until set.
 */
package com.tencent.yybsdk.apkpatch.stats;

/**
 * The event record
 * */
public class EventRecord
{
	
	private long startTime;
	private long endTime;
	private long costTime;
	private long latestStartTime;
	private EventKey key;
	
	public EventRecord(EventKey key){
		this.key = key;
	}
	
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getCostTime() {
		return costTime;
	}
	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
	public long getLatestStartTime() {
		return latestStartTime;
	}
	public void setLatestStartTime(long latestStartTime) {
		this.latestStartTime = latestStartTime;
	}

	@Override
	public String toString() {
		return "Event [key=" + key + ", startTime=" + startTime + ", endTime="
				+ endTime + ", costTime=" + costTime + ", latestStartTime="
				+ latestStartTime + "]";
	}


}
