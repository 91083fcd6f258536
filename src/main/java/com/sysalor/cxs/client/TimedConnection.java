package com.sysalor.cxs.client;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/*****************************************************************************************
This class runs connect() on a daemon worker thread and waits for it up to the given time.
When the connection is not established within the given time, the thread is interrupted and
InterruptedException is thrown.
******************************************************************************************/
public abstract class TimedConnection
{
	protected abstract Object connect() throws IOException, KeyManagementException, NoSuchAlgorithmException;
	
	/**
	 * Runs connect() once and records the result, the error and a state code for the waiting
	 * caller.
	 */
	private class WorkerThread extends Thread
	{
		private int state = 1; // 0 - OK; 1 - busy; 2 - error; 4 - interrupted
		private Exception error;
		private Object result;

		public Exception getError()
		{
			return error;
		}

		public int getStatus()
		{
			return state;
		}
		
		public Object getResult()
		{
			return result;
		}
		
		public void setState(int state){
			this.state=state;
		}
		
		@Override
		public void run()
		{
			// Stays busy until connect() returns, so a caller that times out sees 1.
			state = 1;
			try
			{
				result = connect();
				state = 0;
			}
			catch (Exception e)
			{
				error = e;
				state = 2;
			}
			synchronized (this)
			{
				notifyAll();
			}
		}
    }

	public Object connectWithTimeout(long timeout) throws InterruptedException
	{
		WorkerThread thread = new WorkerThread();
		thread.setDaemon(true);
		// Holding the lock before start() means the worker cannot notify until wait() releases it,
		// so no wake-up is lost.
		synchronized(thread)
		{
			thread.start();
			try
			{
				// A timeout of 0 waits without limit; a negative timeout throws
				// IllegalArgumentException.
				thread.wait(timeout);
			}
			catch(InterruptedException ex)
			{
				thread.setState(4);
			}
		}		
		// Status 1 means the wait ran out while the worker was still busy; status 4 means this
		// caller was interrupted.
		if(thread.getStatus()==4 || thread.getStatus()==1)
		{
			thread.interrupt();
			throw sneakyThrow(new InterruptedException());
		}else
		if(thread.getStatus()==0)
		{
			return thread.getResult();
		}else 
		if(thread.getError()!=null)
		{
			// The worker's exception is rethrown as it is, whether checked or not.
			throw sneakyThrow(thread.getError());
		}else
		{
			throw sneakyThrow(new Exception ("internal error"));
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The cast is unchecked because of erasure, so the Throwable propagates unchanged; the
		// return type only lets callers write throw.
		throw (T) t;
	}
}
