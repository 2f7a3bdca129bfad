/*
 * Runs 100000 trivial tasks on a 30-thread pool through an ExecutorCompletionService and collects
 * each result in the order the tasks finish. run builds the tasks, and solve submits all of them
 * before taking results. The pool is shut down only after solve returns, so every task has
 * completed by then.
 */
package com.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Test {
	public static void main(String[] args) throws InterruptedException, ExecutionException {
		Test t =  new Test();
		t.run();
	}
	
	public void run() throws InterruptedException, ExecutionException{

	    List<Callable<String>> solvers = new ArrayList<Callable<String>>();
	    for(int i=0;i<100000;i++)
	    solvers.add(new MyRunnable());
	    ExecutorService e = Executors.newFixedThreadPool(30);
	    solve(e,solvers);
	    e.shutdown();
	}

	class MyRunnable implements Callable<String> {
	
		@Override
		public String call() throws Exception {

			// Each result names the pool thread that ran it, so repeated ids show threads being
			// reused.
			return "Hello"+Thread.currentThread().getId();
		}
	}
	
	
	void solve(Executor e, Collection<Callable<String>> solvers)
		     throws InterruptedException, ExecutionException {
		 CompletionService<String> ecs  = new ExecutorCompletionService<String>(e);

		 List<String> rep = new ArrayList<String>();
		   
		  for (Callable<String> s : solvers)
		      ecs.submit(s);
		   
		  // Taking exactly n results drains every submitted task, and each take blocks until the
		  // next task completes.
		  int n = solvers.size();
		  for (int i = 0; i < n; ++i) {
		          String r = ecs.take().get();
		          if (r != null)
		              rep.add(r);
		  }

	}
	
}
