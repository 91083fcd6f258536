/*
 * Keeps an in-memory index of schedules by id, plus a reverse index from each device id to the ids
 * of that device's schedules. updateScheduler first deletes any entry with the same id, so a
 * schedule whose device changed is unlinked from its old device before being added to the new one.
 * deleteScheduler removes a device's entry once its id set is empty. Both tables are Hashtables,
 * which throw NullPointerException on null keys, so lookup ids must not be null.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

class SchedulerStore {
	
	private Hashtable<String, Scheduler> schedulers = new Hashtable<String, Scheduler>();
	private Hashtable<String, HashSet<String>> mappingDeviceIdToSchedulerId = new Hashtable<String, HashSet<String>>();
	
	void deleteScheduler(String schedulerId) {
		Scheduler scheduler = schedulers.remove(schedulerId);
		if (scheduler == null) {
			return;
		}
		String deviceId = scheduler.getDeviceId();
		HashSet<String> ids = mappingDeviceIdToSchedulerId.get(deviceId);
		
		if (ids != null) {
			ids.remove(schedulerId);
		}
		
		if (ids == null || ids.isEmpty()) {
			mappingDeviceIdToSchedulerId.remove(deviceId);
		}
	}
	
	boolean existsActiveNotificationFilter(String deviceId) {
		// getSchedulers never returns null, but it can contain null entries when the reverse index
		// names an id missing from the id table, hence the null check below.
		ArrayList<Scheduler> schedulers = getSchedulers(deviceId);
		if (schedulers == null) {
			return false;
		}
		for (Scheduler scheduler : schedulers) {
			if (scheduler == null) {
				continue;
			}
			// Returns true if any of the device's schedules is an active feed-notification filter;
			// SINGLE_RUN and null statuses count as active.
			if (scheduler.isActive() && scheduler.isOfType(Scheduler.Type.FILTER) && scheduler.isForFunction(Scheduler.Function.FEED_NOTIFICATION)) {
				return true;
			}
		}
		return false;
	}
	
	Scheduler getSchduler(String schedulerId) {
		
		Scheduler scheduler = schedulers.get(schedulerId);
		return scheduler;
	}
	
	ArrayList<Scheduler> getSchedulers(String deviceId) {
		
		ArrayList<Scheduler> deviceSchedulers = new ArrayList<Scheduler>();
		HashSet<String> ids = mappingDeviceIdToSchedulerId.get(deviceId);
		
		if (ids != null) {
			for (String id : ids) {
				Scheduler scheduler = schedulers.get(id);
				deviceSchedulers.add(scheduler);
			}
		}
		
		return deviceSchedulers;
	}
	
	void updateScheduler(Scheduler scheduler) {
		String schedulerId = scheduler.getId();
		String deviceId = scheduler.getDeviceId();
		// A schedule without an id or device id is not stored, since both values serve as
		// Hashtable keys and cannot be null.
		if (schedulerId == null || deviceId == null) {
			return;
		}
		
		deleteScheduler(schedulerId);
		
		schedulers.put(schedulerId, scheduler);
		HashSet<String> ids = mappingDeviceIdToSchedulerId.get(deviceId);
		if (ids == null) {
			ids = new HashSet<String>();
		}
		
		ids.add(schedulerId);
		mappingDeviceIdToSchedulerId.put(deviceId, ids);
	}
}
