package com.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Validates addresses in parallel: each address becomes one task, and each JSON reply is parsed
 * into a ValidationResponse.
 */
public class Main {
	/**
	 * One task per address; count is the address's index in the input and picks which request
	 * method runs first.
	 */
	public class MyRunnable implements Callable<String> {
		private String email;
		private int count;

		public MyRunnable(String email, int count) {
			this.email = email;
			this.count = count;
		}

		@Override
		public String call() throws Exception {
			long start=System.currentTimeMillis();
			String makeRequest = "";		
			// spread the requests over the servers in turn
			int mod = count%3;			
			switch(mod){
				case 0 : makeRequest = makeRequest1(email, false);break;
				case 1 : makeRequest = makeRequest2(email, false);break;
				case 2 : makeRequest = makeRequest3(email, false);break;
			}
			// mod+1 turns the 0-based choice into the 1..3 shown in the log.
			System.out.println( (new Date().toLocaleString()) + ": done request: " + email + " in " +(System.currentTimeMillis()-start)+" ms"+" | server: "+(mod+1));
			return makeRequest;
		}
	}

	String testQuery1 = "http://203.0.113.1:5002/CheckEmail/";
	String testQuery2 = "http://203.0.113.2:5002/CheckEmail/";
	private int numOfThread;
	private int timeout;
	private int numOfRecheck;
	/** The pool of the batch that runs; the window's Stop shuts it down. */
	volatile ExecutorService executorService;

	public Main(String apikey, int numOfThread, int timeout, int numOfRecheck){
		this.numOfThread=numOfThread;
		this.timeout=timeout;
		this.numOfRecheck=numOfRecheck;
		this.testQuery1= testQuery1+apikey.trim()+"/";
		this.testQuery2= testQuery2+apikey.trim()+"/";
	}

	public List<ValidationResponse> start(String[] list) throws InterruptedException {
		List<String> lists = Arrays.asList(list);
		System.out.println("Start Time " + System.currentTimeMillis());
		return startTheJob(lists);
	}



	/**
	 * Results arrive in completion order, not input order, so the returned list does not line up
	 * with the input. An address is dropped when its task throws, returns null or its reply fails
	 * to parse.
	 */
	public List<ValidationResponse> startTheJob(List<String> lists) throws InterruptedException {

		executorService = Executors.newFixedThreadPool(numOfThread);

		List<Callable<String>> todo1 = new ArrayList<Callable<String>>();
		List<Callable<String>> todo2 = new ArrayList<Callable<String>>();
		boolean firstUp = true, secondUp = true;
		
		List<Future<String>> answers1 = null ;
		List<Future<String>> answers2 = null ;
		List<ValidationResponse> response = new ArrayList<ValidationResponse>();
		List<String> rep1 = new ArrayList<String>() , rep2 = new ArrayList<String>();
				
		int size = lists.size();

		if (firstUp && secondUp) {
			for (int i = 0; i < size; i++) { 
			     todo1.add(new MyRunnable(lists.get(i),i));
			}

			CompletionService<String> ecs1 = new ExecutorCompletionService<String>(executorService);

			  for(Callable<String> s: todo1)
			      ecs1.submit(s);

			  int n1 = todo1.size();
			  for (int i=0; i<n1 && !executorService.isShutdown(); ++i) {
	            try {
					// take() blocks until some task finishes; exactly n1 takes drain every
					// submitted task, unless the pool is shut down, which drops the tasks not
					// yet started.
					String r = ecs1.take().get();
					System.out.println(r);
	                if (r != null) {
	                    rep1.add(r);
	                }
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			  }
			  executorService.shutdown();
		}

		if(rep1!=null && rep2!=null){
			rep1.addAll(rep2);
		}
		
		if (rep1 != null) {
			for (String s : rep1) {
				try{
					response.add(JacksonPojoMapper.fromJson(s, ValidationResponse.class));
				}catch(Exception e){
					continue;
				}
			}
			return response;
		} else {
			return response;
		}

	}

	/**
	 * With isChecked false, an Unknown status hands over once to makeRequest2. With isChecked
	 * true, the same query is resent up to numOfRecheck times while the status stays Unknown, and
	 * the last reply is returned. An exception hands over to makeRequest2 with isChecked true, or,
	 * with isChecked already true, gives the Unknown reply of createUnknownResponse.
	 */
	public String makeRequest1(String s,boolean isChecked) {
		// Static setting shared by all worker threads; every call writes the same value.
		HttpUtil.timeout=timeout;
		int numOfFail = 0;
		SEVHttpResponse httpGET = null;
		
		StringBuilder query = new StringBuilder(testQuery1).append(s.trim());
		try {
			httpGET = HttpUtil.httpGET(query.toString());

			// A null reply is replaced by a synthetic Unknown body, so the status check and
			// recheck loop still have JSON to read.
			if(null== httpGET){
				httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
			}

			// A null parse result throws at getStatus and lands in the catch below, falling back
			// like any other error.
			ValidationResponse fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

			// recheck if reponse is unknown
			if(STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus()) && !isChecked){
				//fall back
				return makeRequest2(s,true);
			}

			// With numOfRecheck at 0 or below, no recheck is made and the first reply is returned.
			while(numOfFail <numOfRecheck && isChecked ){
					
					httpGET = HttpUtil.httpGET(query.toString());

					if(null== httpGET){
						httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
					}
					
					fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

					if(fromJson==null ){
						return httpGET.getResponse();
					}
					
					// recheck if reponse is unknown
					if(!STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus())){
						return httpGET.getResponse();
					}
					
				
				numOfFail=numOfFail+1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return isChecked ? createUnknownResponse(s) : makeRequest2(s,true);
		}
		return httpGET.getResponse();
	}
	
	/**
	 * Same flow as makeRequest1, handing over to makeRequest3.
	 */
	public String makeRequest2(String s,boolean isChecked) {
		HttpUtil.timeout=timeout;
		int numOfFail = 0;
		SEVHttpResponse httpGET = null;
		
		StringBuilder query = new StringBuilder(testQuery2).append(s.trim());
		try {
			httpGET = HttpUtil.httpGET(query.toString());

			if(null== httpGET){
				httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
			}

			ValidationResponse fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

			// recheck if reponse is unknown
			if(STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus()) && !isChecked){
				//fall back
				return makeRequest3(s,true);
			}

			while(numOfFail <numOfRecheck && isChecked ){
					
					httpGET = HttpUtil.httpGET(query.toString());

					if(null== httpGET){
						httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
					}
					
					fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

					if(fromJson==null ){
						return httpGET.getResponse();
					}
					
					// recheck if reponse is unknown
					if(!STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus())){
						return httpGET.getResponse();
					}
					
				
				numOfFail=numOfFail+1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return isChecked ? createUnknownResponse(s) : makeRequest3(s,true);
		}
		return httpGET.getResponse();
	}
	
	/**
	 * Same flow as makeRequest1, handing over to makeRequest1.
	 */
	public String makeRequest3(String s,boolean isChecked) {
		HttpUtil.timeout=timeout;
		int numOfFail = 0;
		SEVHttpResponse httpGET = null;
		
		StringBuilder query = new StringBuilder(testQuery2).append(s.trim());
		try {
			httpGET = HttpUtil.httpGET(query.toString());

			if(null== httpGET){
				httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
			}

			ValidationResponse fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

			// recheck if reponse is unknown
			if(STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus()) && !isChecked){
				//fall back
				return makeRequest1(s,true);
			}

			while(numOfFail <numOfRecheck && isChecked ){
					
					httpGET = HttpUtil.httpGET(query.toString());

					if(null== httpGET){
						httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
					}
					
					fromJson = JacksonPojoMapper.fromJson(httpGET.getResponse(), ValidationResponse.class);

					if(fromJson==null ){
						return httpGET.getResponse();
					}
					
					// recheck if reponse is unknown
					if(!STATUS.UNKNOWN.name().equalsIgnoreCase(fromJson.getStatus())){
						return httpGET.getResponse();
					}
					
				
				numOfFail=numOfFail+1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return isChecked ? createUnknownResponse(s) : makeRequest1(s,true);
		}
		return httpGET.getResponse();
	}

	/**
	 * Reply used when no response arrives, or when a handed-over request fails; its Unknown status
	 * triggers the rechecks.
	 */
	public String createUnknownResponse(String email) {
		// escape the address so it cannot break out of the JSON string
		String escaped = email.trim().replace("\\", "\\\\").replace("\"", "\\\"");
		return "{\"address\":\"" + escaped + "\",\"status\":\"Unknown\",\"statusCode\":\"InternalError\"}";
	}

}
