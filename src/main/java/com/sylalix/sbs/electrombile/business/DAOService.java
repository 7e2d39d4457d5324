/*
 * Lazily created singleton that runs submitted Runnables on a fixed pool of three worker threads;
 * close() stops the pool and clears the instance, so the next getService() builds a fresh service
 * with a new pool.
 */
package com.sylalix.sbs.electrombile.business;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DAOService {

	private ExecutorService mExecutor =Executors.newFixedThreadPool(3);

	private static DAOService mService;
	public static synchronized DAOService getService(){
		if(mService==null){
			mService =new DAOService();
		}
		return mService;
	}
	
	private DAOService(){};
	
	public void doEvent(Runnable event){
		mExecutor.execute(event);
	}
	
	public synchronized void close(){
		if(mExecutor!=null){
			if(!mExecutor.isShutdown()){
				mExecutor.shutdownNow();
			}
			mExecutor =null;
		}
		mService =null;
	}
	

}
