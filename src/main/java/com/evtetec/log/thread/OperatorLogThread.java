/*
 * Runs one background thread that saves queued operation-log entries through OperatorLogService,
 * so callers only add entries with put and never wait on the save. getInstance creates and starts
 * the thread on first use. put appends to a shared list and wakes the thread, which saves the
 * entry at the head of the list. A saved entry is removed; a failed one is counted in a map and
 * retried until its limit is passed. An entry that passes the limit is written to the Log4j
 * warning log instead.
 */
package com.evtetec.log.thread;

import com.evtetec.log.service.OperatorLogService;
import com.evtetec.module.OperatorLogContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 操作日志记录线程对象
 * 
 */
public class OperatorLogThread extends Thread {
	private static Logger LOGGER = Logger.getLogger(OperatorLogThread.class);
	// 容错最大执行错误次数
	private int maxErrorTimes = 5;
	// 操作上下文对象容器
	private List<OperatorLogContext> lstLogContext;
	// 操作出错上下文容器
	private Map<OperatorLogContext, Integer> mapErrorLogContext;
	// 线程结束标志
	private boolean runStatus = true;
	// 单一对象
	private static volatile OperatorLogThread INSTANCE;

	/**
	 * 初始化相应的容器数据
	 */
	private OperatorLogThread() {
		// The list's own monitor is the lock shared by put, run and putErrorLogContext; the error
		// map is only touched from the run thread, so it has no lock.
		lstLogContext = new ArrayList<OperatorLogContext>(6);
		mapErrorLogContext = new HashMap<OperatorLogContext, Integer>(6);
	}

	public static OperatorLogThread getInstance() {
		if (INSTANCE != null)
			return INSTANCE;
		// Double-checked creation relies on INSTANCE being volatile; starting inside the lock
		// ensures only one thread is ever started.
		synchronized (OperatorLogThread.class) {
			if (INSTANCE == null) {
				INSTANCE = new OperatorLogThread();
				INSTANCE.start();
			}
		}
		return INSTANCE;
	}

	@Override
	public void run() {
		while (runStatus) {
			// Loops instead of waiting once, so a wakeup that finds the list still empty goes back
			// to waiting. The check is repeated under the lock so that a put just before the wait is
			// seen.
			while (lstLogContext.isEmpty()) {
				// 如果为空，则该线程休眠，交出资源
				try {
					synchronized (lstLogContext) {
						if (lstLogContext.isEmpty())
							lstLogContext.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			OperatorLogContext logContext;
			synchronized (lstLogContext) {
				// The head is read but not removed, so a failing entry stays first and is retried
				// at once, ahead of later entries.
				logContext = lstLogContext.get(0);
			}
			boolean isOk = false;
			try {
				isOk = OperatorLogService.save(logContext);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (isOk) {
				synchronized (lstLogContext) {
					lstLogContext.remove(logContext);// 删除已经记录成功的日志记录
				}
			} else {
				// 记录到出错容器中，打一个标记
				putErrorLogContext(logContext);
			}
		}
		/** **销毁所有绑定对象 **** */
		this.mapErrorLogContext.clear();
		synchronized (lstLogContext) {
			this.lstLogContext.clear();
		}
		// Clearing INSTANCE lets the next getInstance build and start a fresh thread.
		INSTANCE = null;
		mapErrorLogContext = null;
		lstLogContext = null;
	}

	/**
	 * 操作日志入队列
	 * 
	 * @param logContext
	 */
	public void put(OperatorLogContext logContext) {
		if (logContext == null)
			return;
		synchronized (lstLogContext) {
			lstLogContext.add(logContext);
			// 始终最多只有一个线程在等待
			lstLogContext.notify();
		}
	}

	/**
	 * 将出错的操作日志，增加到出错Map容器中
	 * 
	 * @param logContext
	 */
	private void putErrorLogContext(OperatorLogContext logContext) {
		// Counts go 1 to 5 over the first five failures; on the sixth, 5 < 5 is false, so the
		// entry is dropped after six failed saves.
		Integer errorTimes = this.mapErrorLogContext.get(logContext);
		if (errorTimes == null) {
			// 如果之前没有保存错误标志
			this.mapErrorLogContext.put(logContext, new Integer(1));
		} else {
			int currentErrorTimes = errorTimes.intValue();
			if (currentErrorTimes < maxErrorTimes) {
				// 如果次数小于容错次数，则继续记录
				errorTimes = new Integer(currentErrorTimes + 1);
				this.mapErrorLogContext.put(logContext, errorTimes);
			} else {
				// 如果超过容错次数，则不再记录，仅写入Log4J日志文件中
				this.mapErrorLogContext.remove(logContext);
				synchronized (lstLogContext) {
					lstLogContext.remove(logContext);
					lstLogContext.notify();
				}
				LOGGER.warn("未记录的操作日志: [UserId: " + logContext.getUserId()
						+ "] [UserName: " + logContext.getUserName()
						+ "] [DeptName: " + logContext.getDeptName()
						+ "] [ServletPath: " + logContext.getServletPath()
						+ "] [ReferrerURL: " + logContext.getHttpReferrerURL()
						+ "] [IP: " + logContext.getIp() + "] [UserAgent: "
						+ logContext.getUserAgent() + "] [RequestResource: "
						+ logContext.getHttpRequestResource()
						+ "] [OperResult: " + logContext.getOperResult()
						+ "] [OperTime: " + logContext.getOperTime()
						+ "] [RequestType: " + logContext.getHttpRequestType()
						+ "] [SendReceviceBytes: "
						+ logContext.getSendReceviceBytes()
						+ "] [MapSqlParameters: "
						+ logContext.getMapSqlParameters());
			}
		}
	}
}
