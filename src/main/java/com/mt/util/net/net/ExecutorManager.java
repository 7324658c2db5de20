/*
 * Exposes one process-wide ExecutorService, reached through getInstance. Every call is forwarded
 * to a shared cached thread pool whose threads come from NamedThreadFactory. As with
 * Executors.newCachedThreadPool, the pool creates threads on demand and reuses idle ones. Because
 * both the pool and the instance are static, shutdown or shutdownNow from any caller stops the
 * pool for the whole process, and the pool rejects later execute or submit calls.
 */
package com.mt.util.net.net;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorManager implements ExecutorService {

	/**
	 * Prefix for the names of pool threads, which NamedThreadFactory reads.
	 */
	static final String TAG = ExecutorManager.class.getSimpleName();
	/**
	 * Created when the class loads; every override below passes its arguments to this pool
	 * unchanged.
	 */
	private static final ExecutorService executor = Executors
			.newCachedThreadPool(new NamedThreadFactory());
	/**
	 * Eager singleton; the private constructor keeps it the only instance.
	 */
	private static ExecutorManager instance = new ExecutorManager();

	private ExecutorManager() {
	}

	public static ExecutorManager getInstance() {
		return instance;
	}

	@Override
	public boolean awaitTermination(long timeout, TimeUnit unit)
			throws InterruptedException {
		return executor.awaitTermination(timeout, unit);
	}

	@Override
	public void execute(Runnable command) {
		executor.execute(command);
	}

	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
			throws InterruptedException {
		return executor.invokeAll(tasks);
	}

	@Override
	public <T>List<Future<T>>   invokeAll(
		Collection<? extends Callable<T>> tasks, long timeout,
		TimeUnit unit)
			throws InterruptedException {
		return executor.invokeAll(tasks, timeout, unit);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
			throws InterruptedException, ExecutionException {
		return executor.invokeAny(tasks);
	}

	@Override
	public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
			long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return executor.invokeAny(tasks, timeout, unit);
	}

	@Override
	public boolean isShutdown() {
		return executor.isShutdown();
	}

	@Override
	public boolean isTerminated() {
		return executor.isTerminated();
	}

	@Override
	public void shutdown() {
		executor.shutdown();
	}

	@Override
	public List<Runnable> shutdownNow() {
		return executor.shutdownNow();
	}

	@Override
	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	@Override
	public <T>Future<T>  submit(Runnable task, T result) {
		return executor.submit(task, result);
	}

	@Override
	public <T>Future<T> submit(Callable<T> task) {
		return executor.submit(task);
	}

}
