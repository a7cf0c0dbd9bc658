/*
 * Runs one background thread that saves queued operator log contexts one at a time through
 * OperatorLogImpl.save. put appends to the list and notifies. run waits while the list is empty,
 * saves the head and removes it on success, or else records a failure and leaves it at the head
 * for an immediate retry. The list is the lock for all access to it, and the error map is used
 * only from the run thread.
 */
package com.evtetec.log;

import com.evtetec.module.OperatorLogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>此类主要提供了日志信息的存储线程，为记录的日志信息提供了临时的缓存列表，供日志接口进行保存操作。<br>
 *                在记录日志信息时，针对记录操作数据库失败的日志，也可以暂时存放在这个地方，待下次再重试时进行重新保存处理。</p>
 */
public class OperatorLogThread extends Thread {
	
	private static Logger LOGGER = Logger.getLogger(OperatorLogThread.class);

	/**
	 * 系统对每条操作日志最多记录的次数，如果超过次数，则将跳过此日志
	 */
	private int maxErrorTimes = 5;	
	
	/**
	 * 保存日志上下文信息。
	 */
	private List lstLogContext;
	
	/**
	 * 保存记录出错的日志信息及当前记录的错误次数
	 */
	private Map mapErrorLogContext;
	
	/**
	 * 线程的运行状态
	 */
	private boolean runStatus = true;
	
	/**
	 * volatile lets the unlocked check in getInstance see only a fully built instance.
	 */
	private static volatile OperatorLogThread INSTANCE;

	private OperatorLogThread(){
		lstLogContext = new ArrayList(6);
		mapErrorLogContext = new HashMap(6);
	}

	/**
	 * 获得唯一的实例类
	 */
	public static OperatorLogThread getInstance(){
		if(INSTANCE != null) {
			return INSTANCE;
		}

		synchronized(OperatorLogThread.class) {
			if(INSTANCE == null) {
				INSTANCE = new OperatorLogThread();
				// start is called inside the lock, so the thread is started once.
				INSTANCE.start();
			}
		}

		return INSTANCE;
	}

	/**
	 * 循环处理日志信息的保存
	 */
	public void run() {
		OperatorLogInterface operlog = new OperatorLogImpl();
		while(runStatus == true){
			// The thread blocks while the queue is empty. put wakes it with notify on the same
			// list; the check is repeated under the lock so that a put just before the wait is seen.
			while(lstLogContext.isEmpty()) {
				try {
					synchronized(lstLogContext) {
						if(lstLogContext.isEmpty())
							lstLogContext.wait();
					}
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}

			OperatorLogContext logContext;
			synchronized(lstLogContext) {
				// The head is read but not removed, so a context stays queued until it is saved or
				// dropped.
				logContext = (OperatorLogContext)lstLogContext.get(0);
			}
			boolean isOk = false;
			try{
				// The save runs outside the lock, so put is not blocked during database work.
				isOk = operlog.save(logContext);
			} catch (Exception ex) {
				ex.printStackTrace();
				// An exception counts as a failed save and goes through the same retry counting.
				isOk = false;
			}
			if(isOk == true){
				synchronized(lstLogContext){
					lstLogContext.remove(logContext);
				}
			}else{
				putErrorLogContext(logContext);
			}
		}
		
		operlog = null;
		
		//and then clear data
		mapErrorLogContext.clear();

		synchronized(lstLogContext) {
			lstLogContext.clear();
		}

		INSTANCE = null;
		mapErrorLogContext = null;
		lstLogContext = null;
	}
	
	/**
	 * 将日志信息加入到线程中
	 * @param logContext
	 */
	public void put(OperatorLogContext logContext){
		if(logContext == null) return;

		synchronized(lstLogContext){
			lstLogContext.add(logContext);
			lstLogContext.notify();
		}
	}
	
	/**
	 * 将存储日志记录错误的日志信息暂存在一个MAP容器中，下次再进行尝试保存。
	 * @param logContext 错误的日志信息上下文
	 */
	private void putErrorLogContext(OperatorLogContext logContext){
		// Failures are counted per context. The count goes 1 to 5 over the first five failures,
		// and the sixth failure drops the context and logs it as unrecorded.
		Object objTimes = mapErrorLogContext.get(logContext);
		if(objTimes == null){
			mapErrorLogContext.put(logContext, Integer.valueOf("1"));
		}else {
			Integer errorTimes = (Integer)objTimes;
			int currentErrorTimes = errorTimes.intValue();
			if(currentErrorTimes< maxErrorTimes){
				errorTimes = Integer.valueOf(currentErrorTimes + 1);
				mapErrorLogContext.put(logContext, errorTimes);
			}else{
				mapErrorLogContext.remove(logContext);	//错误次数达到最大次数，则从MAP中删除此操作日志记录信息
				// Removing it lets the next queued context reach the head.
				synchronized(lstLogContext){
					lstLogContext.remove(logContext);
					lstLogContext.notify();
				}
				
				LOGGER.warn("未记录的操作日志: [UserId: "+logContext.getUserId()+"] [UserName: "+logContext.getUserName()+"] [DeptName: "+logContext.getDeptName()+
				"] [ServletPath: "+logContext.getServletPath()+"] [ReferrerURL: "+logContext.getHttpReferrerURL()+
				"] [IP: "+logContext.getIp()+"] [UserAgent: "+logContext.getUserAgent()+
				"] [RequestResource: "+logContext.getHttpRequestResource()+"] [OperResult: "+logContext.getOperResult()+
				"] [OperTime: "+logContext.getOperTime()+
				"] [RequestType: "+logContext.getHttpRequestType()+
				"] [SendReceviceBytes: "+logContext.getSendReceviceBytes()+
				"] [MapSqlParameters: "+logContext.getMapSqlParameters());
				
			}
		}
	}

}
