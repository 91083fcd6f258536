/*
 * Bounded version of ArrayBuffer: put blocks while the size has reached the cap, get wakes one
 * waiting writer, and eraseAll wakes them all. The defaults are 10 initial slots and a cap of 80.
 */
package com.renriza.im;

@SuppressWarnings("serial")
public class LimitedBuffer extends ArrayBuffer {

	private int m_maxSize;
	
	public LimitedBuffer() {
		this(10, 80);
	}
	
	public LimitedBuffer(int maxCount) {
		this(10, maxCount);
	}
	
	public LimitedBuffer(int initialSize, int maxCount) {
		super(initialSize);
		m_maxSize = maxCount;
	}
	
	public synchronized void eraseAll() {
		super.eraseAll();
		notifyAll();
	}

	public synchronized Object get() {
		Object res = super.get();
		notify();
		return res;
	}

	public synchronized boolean isFull() {
		return size() >= m_maxSize;
	}

	public synchronized void put(Object obj) {
		// A loop rather than a single check, because a woken writer must find the buffer still
		// full or not.
		while (isFull()) {
			try {
				// An interrupt abandons the put and keeps the thread's interrupt status.
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		super.put(obj);
	}
}
