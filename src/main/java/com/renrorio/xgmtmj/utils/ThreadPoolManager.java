/*
 * A lazily created singleton that wraps one fixed pool of five threads for background work.
 * PayUtil and UpdateUtil use it.
 */
package com.renrorio.xgmtmj.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：网络请求等耗时任务都放在这里执行
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private ExecutorService service;

	private ThreadPoolManager() {
		// At most five tasks run at once. Later tasks wait in the pool's queue, so a long download
		// can hold up other work.
		service = Executors.newFixedThreadPool(5);
	}

	/**
	 * Synchronized so two threads cannot each create a pool on first use.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		service.execute(runnable);
	}
}
