package cn.nortavik.util;

import cn.nortavik.pub.Log;

import java.io.Serializable;

/**
 * 带超时的简单同步锁
 * 
 */
public class Lock implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private boolean isLocked = false;
	private final boolean HOLD = true;
	private final boolean UNHOLD = false;
	
	//opLock 的操作码：读取或写入锁状态
	private final int READ = 0;
	private final int WRITE = 1;
	private String lockName = null;

	public Lock(String name) {
		this.lockName = name;
	}
	
	public String getName(){
		return this.lockName;
	}

	/*
	 * 通过更改值来上锁或放锁
	 */
	private synchronized boolean opLock(int op,boolean stat) {
		// Write changes the state only if it differs and reports whether it did, so acquiring is a
		// test-and-set under the monitor.
		if(op==READ) return this.isLocked;
		
		if(op==WRITE){
			if(this.isLocked!=stat){
				this.isLocked = stat;
				return true;
			}
			return false;
		}
		return false;
	}

	/*
	 * 设置同步锁
	 */
	private int setLock(boolean op,long waittime) {
		try{
			/*
			 * 如果操作为unhold，则放锁并唤醒一个等待线程.
			 */
			if(!op){
				opLock(WRITE,op);
				synchronized(this){
					this.notify();
				}
				return 0;
			}
			
			/*
			 * 如果操作为hold，记录当前时间，阻塞
			 */
			if(op){
				long now = System.currentTimeMillis();
				long expire = now+waittime;
				long trytime = waittime ;
				
				// Retries after every wake-up with the remaining time, and returns 0 when
				// acquired, 1 when interrupted, 2 on timeout and -1 on other errors. The attempt
				// and the wait share the monitor, so a release between them is not missed.
				do{
					///阻塞
					try{
						synchronized(this){
							///尝试上锁
							if(opLock(WRITE,op))return 0;
							this.wait(trytime);
						}
					}catch(InterruptedException ie){
						Log.print(this.lockName+"同步锁被中断",ie);
						return 1;
					}catch(Exception e){
						Log.print(this.lockName+"同步锁发生异常",e);
						return -1;
					}
					now = System.currentTimeMillis();
					trytime = expire - now;
				}while(trytime >= 1);
				
				Log.print(this.lockName+"同步锁超时");
				return 2;
			}
		}catch(Exception ae){
			Log.print(this.lockName+"同步锁发生异常",ae);
			return -1;
		}
		
		return 0;
	}

	/*
	 * 上同步锁，等待时间至少 1000 毫秒
	 */
	public int lock(long waittime) {
		// Waits below 1000 ms are raised to 1000, so lock(0) waits up to 1000 ms.
		long wt=1000;
		if(waittime>999)wt=waittime;
		return setLock(HOLD, wt);
	}
	

	/*
	 * 解放同步锁
	 */
	public void releaseLock() {
		// No owner is recorded, so a release from any caller frees the lock.
		setLock(UNHOLD, 0);
	}
	
	/*
	 * 查询锁状态
	 */
	public synchronized boolean isLocked() {
		return this.isLocked;
	}

}
