package com.tencent.yybsdk.apkpatch.stats;

import com.tencent.yybsdk.apkpatch.util.PatchLogger;

import java.util.HashMap;
import java.util.Map;

public class EventTimer
{
	private Map<EventKey, EventRecord> events = new HashMap<EventKey, EventRecord>();
	/**
	 * returns -1 for an unknown main event, 1 for an unknown sub event, 2 when both are valid
	 * */
	private int validateEvent(int mainEvent,int subEvent){
		
		int result = -1;//default
		if(mainEvent != 1 && mainEvent != 2
				&& mainEvent != 3 && mainEvent != 4
				&& mainEvent != 5 && mainEvent != 6){
			PatchLogger.logError("TimerUtil", "no such mainEvent "+mainEvent);
			return result;
		}else{
			result = 1;
		}
		
		if(subEvent != -1 && subEvent != 10003 
				&& subEvent != 10000
				&& subEvent != 10002 && subEvent != 10001
				&& subEvent != 10005 && subEvent != 10004
				&& subEvent != 10006){
			PatchLogger.logError("TimerUtil", "no such subEvent "+subEvent);
			return result;
		}else{
			result = 2;
		}
		
		return result;
	}
	
	/**
	 * call it when the event is start and it is default subEvent
	 * */
	public void start(int mainEvent){
		start(mainEvent, -1);
	}
	
	/**
	 * call it when the event is start
	 * */
	public void start(int mainEvent,int subEvent){
		int eventResult = validateEvent(mainEvent, subEvent);
		if(!(eventResult == 0 || eventResult == 2)){
			PatchLogger.logError("TimerUtil", "event validate result is "+eventResult);
			return;
		}
		EventKey key = new EventKey(mainEvent,subEvent);
		long curTime = System.currentTimeMillis();
		
		// A repeated start keeps the first startTime and moves only latestStartTime, so each later
		// end adds only the newest interval to costTime.
		if(events.containsKey(key)){
			EventRecord eventRecord = events.get(key);
			eventRecord.setLatestStartTime(curTime);
		}else{
			EventRecord eventRecord = new EventRecord(key);
			eventRecord.setStartTime(curTime);
			eventRecord.setLatestStartTime(curTime);
			events.put(key, eventRecord);
		}
	}
	
	/**
	 * call it when the event is end and it is default subEvent
	 * */
	public void end(int mainEvent){
		end(mainEvent, -1);
	}
	
	/**
	 * call it when the event is end
	 * */
	public void end(int mainEvent,int subEvent){
		int eventResult = validateEvent(mainEvent, subEvent);
		if(!(eventResult == 0 || eventResult == 2)){
			PatchLogger.logError("TimerUtil", "event validate result is "+eventResult);
			return;
		}
		EventKey key = new EventKey(mainEvent,subEvent);
		
		// An end with no prior start is only logged; no record is created.
		if(events.containsKey(key)){
			EventRecord eventRecord = events.get(key);
			long latestTime = eventRecord.getLatestStartTime();
			long curTime = System.currentTimeMillis();
			eventRecord.setEndTime(curTime);
			// Cost accumulates: start at 1000, end at 1500 gives 500; start at 2000, end at 2300
			// gives 800.
			eventRecord.setCostTime(curTime - latestTime + eventRecord.getCostTime());
		}else{
			PatchLogger.logError("TimerUtil", "no such event ("+mainEvent+","+subEvent+") in the map");
		}
	}
	
	/**
	 * get the event record by the main event ,and it is the default subEvent
	 * */
	public EventRecord getEvent(int mainEvent){
		return getEvent(mainEvent, -1);
	}
	
	/**
	 * get the event record
	 * */
	public EventRecord getEvent(int mainEvent,int subEvent){
		int eventResult = validateEvent(mainEvent, subEvent);
		EventRecord eventRecord = null;
		if(!(eventResult == 0 || eventResult == 2)){
			PatchLogger.logError("TimerUtil", "event validate result is "+eventResult);
			return null;
		}
		EventKey key = new EventKey(mainEvent,subEvent);
		
		if(events.containsKey(key)){
			eventRecord = events.get(key);
			// endTime below the latest start means the latest interval has not ended, so it is
			// closed at the current time; reading a record can therefore change it.
			boolean lostEndTime = eventRecord.getEndTime() < eventRecord.getLatestStartTime();
			if(lostEndTime){
				long curTime = System.currentTimeMillis();
				eventRecord.setEndTime(curTime);
				long savedCostTime = eventRecord.getCostTime();
				eventRecord.setCostTime(curTime - eventRecord.getLatestStartTime() + savedCostTime);
			}
		}else{
			// With no record stored for the default sub event, a summary over all sub events of
			// this main event is built. It is not stored, and with no matches its start stays
			// Long.MAX_VALUE and its end Long.MIN_VALUE.
			if(subEvent == -1){
				// aggregate all sub events of this main event
				eventRecord = new EventRecord(key);
				long totalCostTime = 0;
				long minStartTime = Long.MAX_VALUE;
				long maxEndTime = Long.MIN_VALUE;
				for(Map.Entry<EventKey,EventRecord> entry : events.entrySet()){
					if(entry.getKey().getMainEvent() == key.getMainEvent()){
						totalCostTime+=entry.getValue().getCostTime();
						minStartTime = Math.min(minStartTime, entry.getValue().getStartTime());
						maxEndTime = Math.max(maxEndTime, entry.getValue().getEndTime());
					}
				}
				eventRecord.setCostTime(totalCostTime);
				eventRecord.setStartTime(minStartTime);
				eventRecord.setEndTime(maxEndTime);
			}
		}
		// Null for an invalid pair or for an unknown non-default sub event.
		return eventRecord;
	}

}
