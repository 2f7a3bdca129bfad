/*
 * Builds a fixed-layout Swing window that loads a txt or csv list of email addresses and checks
 * API keys against remote endpoints. It then sends each address through either a "scrub" run or a
 * "validation" run on background workers, tallies the returned statuses, and saves filtered
 * results or uploads the unknown ones by FTP. Data flows from FileUploadWorker into content
 * (lowercased address to original line), from there into resps, then into goodEmails/badEmails and
 * responses, which every save and upload method filters. Worker threads, ticker threads and
 * polling threads share the frame's fields, coordinating through the volatile validationComplete,
 * scrubComplete and responseCounter. createUIAndRun must run first, since it creates the fields,
 * labels and timer that every listener uses.
 */
package com.ui;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * One frame owns all UI components and run state, so the inner workers and listeners read and
 * write its fields directly instead of passing data around.
 */
public class HomeScreen extends JFrame {

	private static final long serialVersionUID = -7604272718213756686L;

	/**
	 * Shared by the static initializer and all instance code, including worker and pool threads.
	 */
	static Logger log = Logger.getLogger("EmailVerifier");

	static {
		// Attaches a file handler in the user's home directory; if creating it fails, the error is
		// only printed and logging continues with the default handlers.
		try {

			// Creating FileHandler
			String log_home = System.getProperty("user.home");
			FileHandler fh = new FileHandler(log_home + "/mylog.txt");

			log.addHandler(fh);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		log.info("Initializing the app");
	}

	/**
	 * Addresses for the current run, rebuilt by each worker before it starts; the validation
	 * ticker thread reads its length.
	 */
	String[] resps = null;
	/**
	 * Kept so the Stop handler can shut down the executor inside the running validation job.
	 */
	Main validationJob;
	Map<String, List<String>> scrub = null;

	/**
	 * Volatile so the ticker thread started in ScrubEmailWorker sees the worker thread's write
	 * that ends its loop.
	 */
	private volatile boolean breakLoop = false;
	private static final String noMoreQueries = "NoMoreQueries";
	/**
	 * Period in milliseconds of the timer t that times out key tests.
	 */
	final static int interval = 1000; // 1 sec

	/**
	 * Runs a scrub of every uploaded address on a thread pool, splitting results into goodEmails
	 * and badEmails, then counts them and sets the completion flags that the scrub button's
	 * polling thread waits on.
	 */
	class ScrubEmailWorker extends SwingWorker<Void, Void> {
		int counter1 = 0;
		int counter2 = 0;
		volatile boolean firstTerminated;
		volatile boolean secondTerminated;

		int successCounter = 0;
		int limit = 0;

		public ScrubEmailWorker(int limit) {
			this.limit = limit;
		}

		@Override
		protected Void doInBackground() throws Exception {
			// Blocks key tests, limit checks and new uploads until the run ends;
			// enableOnValidateEmails undoes this at the end of doInBackground.
			disableOnValidateEmails();
			stopValidation.setText("Stop Scrub");
			// Synchronized because ScrubRunnable tasks on several pool threads add to these lists
			// at the same time.
			goodEmails = Collections.synchronizedList(new ArrayList<>());
			badEmails = Collections.synchronizedList(new ArrayList<>());

			// Copies the keys in HashMap iteration order; each address's index in this array later
			// decides which scrub endpoint it tries first.
			resps = new String[content.keySet().size()];
			int k = 0;
			for (String s : content.keySet()) {
				resps[k++] = s;
			}

			// The bar's maximum is the address count, but its value comes from responseCounter,
			// which the ticker below advances by time rather than by finished requests.
			taskTotalCount = resps.length;
			pbValidate.setMaximum(taskTotalCount);
			log.info("Scrubbing Started. Total task Count is : "
					+ taskTotalCount);

			Random rnd = new Random();
			rnd.nextInt(resps.length);

			// Ticks responseCounter about every 1.2 s until breakLoop is set, giving an estimated
			// progress; for 100 addresses the bar reaches full after roughly 120 s whatever the
			// real pace.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (breakLoop)
							break;
						try {
							Thread.sleep(1000 + 200);
							responseCounter++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			t.start();

			// Blocks until the pool has finished every task or has been shut down by the Stop
			// button.
			scrub();

			// Ends the ticker, then sets scrubComplete so the download handlers filter by Good and
			// Bad statuses instead of the validation ones.
			breakLoop = true;
			responseCounter = 100;
			scrubComplete = true;
			scrubSuccess.setVisible(true);

			System.out.println(goodEmails.size());
			System.out.println(badEmails.size());
			// Merges both lists, good ones first, so countEmails and responses see every parsed
			// scrub result.
			List<ValidationResponse> responseFromAPI = new ArrayList<>();
			responseFromAPI.addAll(goodEmails);
			responseFromAPI.addAll(badEmails);

			// Counting runs before validationComplete is set, so the polling thread reads final
			// counter values when it shows them.
			countEmails(responseFromAPI);

			enableOnValidateEmails();

			// This flag is what the polling thread started by the scrub button loops on; setting
			// it makes that thread show the downloads, counters and summary.
			validationComplete = true;
			return null;
		}

		/**
		 * Classifies by status suffix: a status ending in "Good" counts as valid, one ending in
		 * "Bad" as invalid, anything else as unknown. For example Good, Bad and Unknown give 1, 1
		 * and 1. A response with a null status throws inside the try and is left out of every
		 * counter, though it still counts in totalMailCount.
		 */
		private void countEmails(List<ValidationResponse> responseFromAPI) {
			validMailCount = 0;
			invalidMailCount = 0;
			unknownMailCount = 0;

			for (ValidationResponse resp : responseFromAPI) {
					try {
						if (resp.getStatus().endsWith(
								"Good")) {
							validMailCount++;
						} else if (resp.getStatus()
								.endsWith("Bad")) {
							invalidMailCount++;
						} else {
							unknownMailCount++;
						}
					} catch (Exception e) {
					}
			}
			// totalMailCount is the list size, so it can exceed the sum of the three counters when
			// some statuses were null.
			totalMailCount = responseFromAPI.size();
			responses.addAll(responseFromAPI);
		}

		/**
		 * Pool size comes from the thread-count field; a non-numeric value throws before any task
		 * is queued, the catch prints it, and the worker then reports zero results.
		 */
		private void scrub() {
			try {
				ExecutorService executorService = Executors
						.newFixedThreadPool(Integer
								.parseInt(numOfThread.getText().trim()));
				// the Stop button shuts down executor
				executor = executorService;

				int count = 0;

				for (String email : resps) {
					// The running index travels with each address so that even and odd positions
					// start on different endpoints, spreading the load across both.
					executorService.execute(new ScrubRunnable(email, count));
					count++;
				}

				// This will make the executor accept no new threads
				// and finish all existing threads in the queue
				executorService.shutdown();
				// Wait until all threads are finish
				executorService.awaitTermination(Long.MAX_VALUE,
						TimeUnit.SECONDS);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Scrubs one address: it asks one endpoint, falls back to the other when the answer is
		 * Unknown or unreadable, and files the parsed response as good or bad.
		 */
		public class ScrubRunnable implements Runnable {

			private String email;
			private int count;

			public ScrubRunnable(String email, int count) {
				this.email = email;
				this.count = count;
			}

			@Override
			public void run() {
				try {
					System.out
					.println(new Date().toLocaleString() + ": make request: "
							+ email);
					long start = System.currentTimeMillis();
					String makeRequest = "";
					// Even indexes start on the primary scrub endpoint and odd ones on the second;
					// each request method falls back to the other at most once.
					if (count % 2 == 0) {
						makeRequest = makeRequest1(email, false);
					} else {
						makeRequest = makeRequest2(email, false);
					}
					System.out.println(new Date().toLocaleString()
							+ ": done request: " + email + " in "
							+ (System.currentTimeMillis() - start) + " ms");

					System.out.println(makeRequest);
					// Only a status of exactly "Good" goes to goodEmails; Unknown and every other
					// status go to badEmails. A parse failure or null status is only logged, so
					// that address appears in neither list.
					ValidationResponse response = JacksonPojoMapper
							.fromJson(makeRequest, ValidationResponse.class);
					if (response.status.equals("Good")) {
						goodEmails.add(response);
					} else {
						badEmails.add(response);
					}
				} catch (Exception e) {
					log.info(e.getMessage());
				}
			}

			/**
			 * Writes the shared static HttpUtil.timeout from the timeout field on every call, then
			 * requests the primary endpoint with the scrub key and the address appended. A null
			 * HTTP result becomes a synthesized Unknown answer. An Unknown or unparsable answer on
			 * a first attempt (isChecked false) is retried once on the second endpoint with
			 * isChecked true, which caps each address at two requests. For example, if the primary
			 * returns Unknown and the second returns Good, the Good JSON is returned.
			 */
			public String makeRequest1(String s, boolean isChecked) {
				HttpUtil.timeout = Integer.parseInt(timeOut.getText());
				SEVHttpResponse httpGET = null;

				StringBuilder query = new StringBuilder(scrubQuery).append(apiKeyScrub).append("/").append(s);
				httpGET = HttpUtil.httpGET(query.toString());
				if (httpGET == null) {
					httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
				} 

				try {
					ValidationResponse fromJson = JacksonPojoMapper.fromJson(
							httpGET.getResponse(), ValidationResponse.class);
					if (STATUS.UNKNOWN.name().equalsIgnoreCase(
							fromJson.getStatus())) {
						// On the retry path isChecked is true, so an Unknown answer is returned as
						// it is instead of bouncing back again.
						if (!isChecked) {
							return makeRequest2(s, true);
						}
					}
				} catch (Exception e) {
					System.out.println(httpGET.getResponse());
					e.printStackTrace();
					// When parsing fails on the retry, the synthesized Unknown JSON stands in so
					// the caller still gets parseable text.
					return isChecked ? createUnknownResponse(s) : makeRequest2(s, true);
				}

				return httpGET.getResponse();
			}

			/**
			 * Mirror of makeRequest1 against the second scrub endpoint, falling back to the
			 * primary with the same single-retry rule.
			 */
			public String makeRequest2(String s, boolean isChecked) {
				HttpUtil.timeout = Integer.parseInt(timeOut.getText());
				SEVHttpResponse httpGET = null;

				StringBuilder query = new StringBuilder(scrubQuery2).append(apiKeyScrub).append("/").append(s);
				httpGET = HttpUtil.httpGET(query.toString());
				if (httpGET == null) {
					httpGET = new SEVHttpResponse(null, createUnknownResponse(s), 200);
				} 
				
				try {
					ValidationResponse fromJson = JacksonPojoMapper.fromJson(
							httpGET.getResponse(), ValidationResponse.class);
					if (STATUS.UNKNOWN.name().equalsIgnoreCase(
							fromJson.getStatus())) {
						if (!isChecked) {
							return makeRequest1(s, true);
						}
					}
				} catch (Exception e) {
					System.out.println(httpGET.getResponse());
					e.printStackTrace();
					return isChecked ? createUnknownResponse(s) : makeRequest1(s, true);
				}

				return httpGET.getResponse();
			}
			
			/**
			 * Builds the minimal JSON the rest of the code parses for an address with no usable
			 * answer; the status "Unknown" sends it to badEmails in ScrubRunnable and to the
			 * unknown counter in the scrub countEmails.
			 */
			public String createUnknownResponse(String email) {
				return "{\"address\":\""+ email.trim() +"\",\"status\":\"Unknown\",\"statusCode\":\"Error\"}";
			}
		}
	}

	/**
	 * Validates addresses through Main, using the good scrub results when a scrub has produced
	 * any, then counts statuses and signals completion for the validate button's polling thread.
	 */
	class ValidateEmailsWorker extends SwingWorker<Void, Void> {

		/**
		 * Compares statuses to the enum names VALID, INVALID and UNKNOWN, ignoring case; other
		 * statuses are counted nowhere but still land in responses. Rejects from an earlier scrub
		 * are appended as invalid without being revalidated. For example, 3 scrub-good and 2
		 * scrub-bad addresses, validated as 2 valid and 1 unknown, give valid 2, invalid 2,
		 * unknown 1 and totalMailCount 3.
		 */
		private void countEmails(List<ValidationResponse> responseFromAPI) {
			validMailCount = 0;
			invalidMailCount = 0;
			unknownMailCount = 0;

			for (ValidationResponse resp : responseFromAPI) {
					try {
						if (STATUS.VALID.name().equalsIgnoreCase(
								resp.getStatus())) {
							validMailCount++;
						} else if (STATUS.INVALID.name().equalsIgnoreCase(
								resp.getStatus())) {
							invalidMailCount++;
						} else if (STATUS.UNKNOWN.name().equalsIgnoreCase(resp.getStatus())) {
							unknownMailCount++;
						}
					} catch (Exception e) {
					}
			}
			// totalMailCount is set before the scrub rejects are added, so it covers only the
			// addresses that were validated.
			totalMailCount = responseFromAPI.size();
			for(int i = 0; i < badEmails.size(); i++) {
				responses.add(badEmails.get(i));
				invalidMailCount++;
			}
			responses.addAll(responseFromAPI);
		}

		int counter1 = 0;
		int counter2 = 0;
		volatile boolean firstTerminated;
		volatile boolean secondTerminated;

		int successCounter = 0;

		@Override
		protected Void doInBackground() throws Exception {
			disableOnValidateEmails();
			
			// After a scrub on the same upload, only its Good addresses are validated; otherwise
			// every uploaded address is. resetAllCounters clears goodEmails on each new upload.
			if (goodEmails != null && goodEmails.size() > 0) {
				resps = new String[goodEmails.size()];
				for(int i = 0; i < resps.length; i++) {
					resps[i] = goodEmails.get(i).getAddress(); 
				}
			} else {
				resps = new String[content.keySet().size()];
				int k = 0;
				for(String s : content.keySet()) {
					resps[k++] = s;
				}
			}

			taskTotalCount = resps.length;
			pbValidate.setMaximum(taskTotalCount);
			log.info("Validation Started. Total task Count is : "
					+ taskTotalCount);

			// Advances responseCounter once every 2 s per address, so the bar is a time estimate;
			// 50 addresses fill it after about 100 s.
			Thread t = new Thread() {
				public void run() {
					for (int i = 0; i < resps.length; i++) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						responseCounter++;
					}

				};
			};
			
			t.start();

			// Passes the validation key, thread count, timeout in seconds and the spinner's
			// recheck count (0 to 10). Any non-numeric field throws here, ending doInBackground
			// before validationComplete is set.
			Main m = new Main(apiKey, Integer.parseInt(numOfThread.getText().trim()), Integer.parseInt(timeOut.getText().trim()), Integer.parseInt(spinner.getValue().toString()));
			// Stored before start so the Stop handler can reach this job's executor while start is
			// running.
			validationJob = m;
			List<ValidationResponse> responseList = m.start(resps);

			countEmails(responseList);
					
			System.out.println("Invoked count emails");
			validationComplete = true;
			enableOnValidateEmails();
			return null;
		}
	}

	/**
	 * Only sets the title; all components are built later by createUIAndRun.
	 */
	public HomeScreen() {
		super("Swift Email Verifier API Client");
	}

	/**
	 * Running byte count of the txt file read so far; divided by 1000 it becomes the upload
	 * monitor's progress.
	 */
	volatile long bytesRead;
	volatile boolean validationComplete;
	volatile boolean scrubComplete;
	/**
	 * Progress value shared by ticker threads (writers), polling threads and the Stop handler
	 * (readers).
	 */
	volatile int responseCounter;
	/**
	 * Sentinels for counter as the timer t sees it: counting up to 10 means a key test timed out,
	 * while 100 and 1000 are set by the test workers to stop the timer quietly.
	 */
	final int TIME_TO_TEST = 10;
	final int TIME_TO_TEST_SUCCESS = 100;
	final int TIME_TO_TEST_FAILED = 1000;
	final String testEmail = "tester@mail.example";
	/**
	 * Set from getLimit at the end of an upload and passed on to makeSummaryVisible.
	 */
	int limit = 0;
	JLabel unknownLabel = new JLabel();
	JLabel goodLabel = new JLabel();
	JLabel badLabel = new JLabel();
	JLabel pointLeft = new JLabel();

	/**
	 * Runs when a file is chosen, before upload, so a new list never mixes with the counts, flags,
	 * results or executors of an earlier run.
	 */
	private void resetAllCounters() {
		log.info("Resetting Email Counters");
		validMailCount = 0;
		invalidMailCount = 0;
		validationComplete = false;
		scrubComplete = false;
		unknownMailCount = 0;
		fileLength = 0;
		responseCounter = 0;
		taskTotalCount = 0;
		resp1 = null;
		resp2 = null;
		totalMailCount = 0;
		bytesRead = 0;
		fts = new ArrayList<>(10);
		fts1 = new ArrayList<>(10);
		fts2 = new ArrayList<>(10);
		responses = new ArrayList<>();
		goodEmails = new ArrayList<>();
		badEmails = new ArrayList<>();
		executor = Executors.newFixedThreadPool(30);
		executor1 = Executors.newFixedThreadPool(30);
		executor2 = Executors.newFixedThreadPool(30);
	}

	/**
	 * Tries each entry of testAPIKeys in order, requesting base plus key plus "/TokenInfo", and
	 * stops at the first answer whose status equals OK ignoring case. It returns that entry's
	 * index, which getLimit reuses to query the same endpoint, or -1 if none passed. For example,
	 * if the first endpoint gives no response and the second answers OK, the result is 1.
	 * Per-endpoint parse errors are logged and the next endpoint is tried.
	 */
	protected int testAPI(String apiKey) {
		log.warning("Testing API");
		testResultAPIOne = false;
		try {
			HttpUtil.timeout = Integer.parseInt(timeOut.getText());
			ValidationResponse s = null;
			SEVHttpResponse httpGET = null;
			int count = 0;
			try {
				do {
					StringBuilder sb = new StringBuilder(testAPIKeys[count]);
					sb.append(apiKey);
					sb.append("/");
					sb.append(tokenInfo);
					httpGET = HttpUtil.httpGET(sb.toString());

					log.info("TEST API: " + testAPIKeys[count]);
					if (httpGET != null) {
						String response = httpGET.getResponse();
						try {
							s = JacksonPojoMapper.fromJson(response,
									ValidationResponse.class);
							if (s != null
									&& STATUS.OK.name().equalsIgnoreCase(
											s.getStatus())) {
								testResultAPIOne = true;
								log.info("API" + testAPIKeys[count]
										+ " returned success");
								break;
							}
						} catch (Exception e) {
							log.info(e.getMessage());
						}
					}
					count++;
				} while (count < testAPIKeys.length);
			} catch (Exception e) {
				log.info(e.getMessage());
			}

			if (testResultAPIOne == false) {
				return -1;
			}

			// Stops the test timer on success so its 10-tick failure message can't appear after a
			// passing test.
			t.stop();
			return count;
		} catch (Exception e) {
			testAPISuccessLabel.setVisible(false);
			testAPIFailureLabel.setVisible(true);
			return -1;
		}
	}

	/**
	 * Same endpoint loop over testScrubKeys, but the URL is base plus key only. A key passes only
	 * when the answer's usageLeft is a number greater than zero, so a valid key with no usage left
	 * returns -1.
	 */
	protected int testAPIScrub(String apiKey) {
		log.warning("Testing API Scrub");
		testResultAPIOne = false;
		try {
			HttpUtil.timeout = Integer.parseInt(timeOut.getText());
			ValidationResponse s = null;
			SEVHttpResponse httpGET = null;
			int count = 0;
			try {
				do {
					StringBuilder sb = new StringBuilder(testScrubKeys[count]);
					sb.append(apiKey);
					log.info("TEST API: " + testScrubKeys[count]);
					httpGET = HttpUtil.httpGET(sb.toString());
					if (httpGET != null) {
						String response = httpGET.getResponse();

						// Renames the answer's capitalized field names to the ones
						// ValidationResponse maps, otherwise apiKey and usageLeft would not be
						// filled.
						response = response.replace("ApiKey", "apiKey");
						response = response.replace("UsageLeft", "usageLeft");

						try {
							s = JacksonPojoMapper.fromJson(response,
									ValidationResponse.class);
							if (s != null) {
								String usageLeft = s.getUsageLeft();
								// A non-numeric or missing usageLeft throws here and is handled
								// like a failed endpoint, moving on to the next one.
								if (Integer.parseInt(usageLeft) > 0) {
									testResultAPIOne = true;
									log.info("API" + testScrubKeys[count]
											+ " returned success");
									break;
								}
							}
						} catch (Exception e) {
							log.info(e.getMessage());
						}
					}
					count++;
				} while (count < testScrubKeys.length);
			} catch (Exception e) {
				log.info(e.getMessage());
			}
			if (testResultAPIOne == false) {
				return -1;
			}
			t.stop();
			return count;
		} catch (Exception e) {
			testAPISuccessLabel.setVisible(false);
			testAPIFailureLabel.setVisible(true);
			return -1;
		}
	}

	JLabel apiKeyOverWarning;
	JLabel timeElapsed = new JLabel("Time elapsed in seconds : 0");
	JLabel testAPIFailureLabel;
	JLabel validMailCountLabel = new JLabel();
	JLabel invalidMailCountLabel = new JLabel();
	JLabel unknownMailCountLabel = new JLabel();
	JLabel allMailCountLabel = new JLabel();
	JLabel uploadFileSuccessLabel;
	JLabel uploadFileFailureLabel;
	JLabel availableLimitLabel;
	JLabel enterAPIKeyLabel;
	JLabel apiKeyLabel;
	JLabel apiKeyScrubLabel;
	JLabel successValidationLabel = new JLabel("Validation Complete");
	JLabel failureValidationLabel = new JLabel("Validation Incomplete");
	JLabel scrubSuccess = new JLabel(" ");
	JLabel testAPISuccessLabel;
	JButton copyrightButton = new JButton();
	JButton linkButton = new JButton();
	JButton resetButton = new JButton("Reset");

	/**
	 * Replaced on every validate click and by resetAllCounters; the Stop handler shuts all three
	 * down.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(30);
	ExecutorService executor1 = Executors.newFixedThreadPool(30);
	ExecutorService executor2 = Executors.newFixedThreadPool(30);

	/**
	 * Builds and shows the frame on the Swing event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				HomeScreen screen = new HomeScreen();
				screen.createUIAndRun();
			}

		});
	}

	/**
	 * Places the count labels by absolute coordinates from the shared offsets and keeps them
	 * hidden until setMailCounters runs after a run.
	 */
	private void initiateMailCounters() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;

		allMailCountLabel.setBounds(OFFSET_X + 170, OFFSET_Y + 330, 200, 30);
		validMailCountLabel.setBounds(OFFSET_X - 40, OFFSET_Y + 410, 200, 30);
		invalidMailCountLabel.setBounds(OFFSET_X + 170, OFFSET_Y + 410, 200, 30);
		unknownMailCountLabel
				.setBounds(OFFSET_X + 380, OFFSET_Y + 410, 200, 30);
		timeElapsed.setBounds(OFFSET_X + 385, OFFSET_Y + 250, 200, 30);

		scrubSuccess.setBounds(OFFSET_X + 70, OFFSET_Y + 280, 400, 30);

		timeElapsed.setVisible(false);
		validMailCountLabel.setVisible(false);
		invalidMailCountLabel.setVisible(false);
		unknownMailCountLabel.setVisible(false);
		allMailCountLabel.setVisible(false);
		 scrubSuccess.setVisible(false);

		add(timeElapsed);
		add(validMailCountLabel);
		add(invalidMailCountLabel);
		add(unknownMailCountLabel);
		add(allMailCountLabel);
		add(scrubSuccess);
	}

	/**
	 * Hides the elapsed-time and count labels; the summary panel is handled separately by
	 * makeSummaryInvisible.
	 */
	private void makeMailCountersInvisible() {
		timeElapsed.setVisible(false);
		validMailCountLabel.setVisible(false);
		invalidMailCountLabel.setVisible(false);
		unknownMailCountLabel.setVisible(false);
		allMailCountLabel.setVisible(false);
	}

	/**
	 * The total label shows the sum of the three counts rather than totalMailCount, so responses
	 * with unmatched statuses are not included in it. The Stop button is hidden because results
	 * are only shown once a run has ended.
	 */
	private void setMailCounters(int valid, int invalid, int unknown) {
		validMailCountLabel.setText("# of Records " + valid);
		invalidMailCountLabel.setText("# of Records " + invalid);
		unknownMailCountLabel.setText("# of Records " + unknown);
		allMailCountLabel.setText("# of Records " + (valid + invalid + unknown));
		stopValidation.setVisible(false);
		validMailCountLabel.setVisible(true);
		invalidMailCountLabel.setVisible(true);
		unknownMailCountLabel.setVisible(true);
		allMailCountLabel.setVisible(true);
	}

	public void initiateCopyRightLabel() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		JLabel copyRightLabel = new JLabel(
				"Copyright Example Vendor | www.product-site.example All Rights Reserved");
		copyRightLabel.setBounds(OFFSET_X + 100, OFFSET_Y + 520, 400, 50);
		copyRightLabel.setVisible(true);
		add(copyRightLabel);
	}

	/**
	 * Styles the button as an underlined link with no border and opens the sign-up page in the
	 * browser through open when clicked.
	 */
	public void initiateLinkButton() throws URISyntaxException {

		int OFFSET_Y = 70;
		int OFFSET_X = 155;

		final URI uri = new URI("https://product-site.example/member/signup.php");
		linkButton
				.setText("<HTML><FONT color=\"#000099\"><U>Get an API Key</U></FONT></HTML>");
		linkButton.setHorizontalAlignment(SwingConstants.LEFT);
		linkButton.setBorderPainted(false);
		linkButton.setOpaque(false);
		linkButton.setBackground(Color.WHITE);
		linkButton.setToolTipText(uri.toString());
		linkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open(uri);
			}
		});

		linkButton.setBounds(OFFSET_X + 400, OFFSET_Y + 30, 200, 30);
		linkButton.setVisible(true);
		add(linkButton);
	}

	/**
	 * Same link-style button for the footer, opening the vendor's home page.
	 */
	public void initiateCopyRightButton() throws URISyntaxException {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;

		final URI uri = new URI("http://www.product-site.example");
		copyrightButton
				.setText("<HTML>Copyright Example Vendor | <FONT color=\"#000099\"><U>www.product-site.example</U></FONT> All Rights Reserved</HTML>");
		copyrightButton.setHorizontalAlignment(SwingConstants.LEFT);

		copyrightButton.setBorderPainted(false);
		copyrightButton.setOpaque(false);
		copyrightButton.setBackground(Color.WHITE);
		copyrightButton.setToolTipText(uri.toString());
		copyrightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open(uri);
			}
		});

		copyrightButton.setBounds(OFFSET_X + 10, OFFSET_Y + 640, 500, 40);
		copyrightButton.setVisible(true);
		add(copyrightButton);
	}

	/**
	 * Besides showing the messages, re-enables both test buttons and hides the checking bar,
	 * returning the key area to an idle state.
	 */
	public void makeTestFailureVisible(String keyMessage, String testMessage) {
		enterAPIKeyLabel.setVisible(true);
		enterAPIKeyLabel.setText(keyMessage);
		testAPIFailureLabel.setVisible(true);
		testAPIFailureLabel.setText(testMessage);
		testAPISuccessLabel.setVisible(false);
		testAPIButton.setEnabled(true);
		testAPIButtonScrub.setEnabled(true);
		prg.setVisible(false);
	}

	/**
	 * Clears loaded addresses and results and hides every output area; counters and completion
	 * flags stay as they are until the next upload calls resetAllCounters.
	 */
	private void initiateReset() {
		resetButton.setVisible(true);
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		resetButton.setBounds(OFFSET_X + 400, OFFSET_Y + 170, 100, 40);
		add(resetButton);
		resetButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				content = new HashMap<String, String>();
				resps = null;
				resp1 = null;
				resp2 = null;
				responses = new ArrayList<>();
				goodEmails = new ArrayList<>();
				badEmails = new ArrayList<>();

				resetButton.setVisible(true);
				makeDownloadInvisible();
				makeFileUploadInvisible();
				makeMailCountersInvisible();
				makeSummaryInvisible();
				makeProgressInvisible();
			}
		});

	}

	/**
	 * Hides every key-test message before a new test or limit check.
	 */
	private void setTestAPILabelsToFalse() {
		testAPISuccessLabel.setVisible(false);
		testAPIFailureLabel.setVisible(false);
		enterAPIKeyLabel.setVisible(false);
	}

	/**
	 * Creates the key fields, test and limit buttons and their labels, and wires their listeners;
	 * it must run before any method that touches testAPISuccessLabel, testAPIFailureLabel or
	 * enterAPIKeyLabel.
	 */
	public void initiateTestAPIUI() throws URISyntaxException {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		apiKeyLabel = new JLabel("Validation API Key");
		apiKeyLabel.setBounds(OFFSET_X - 25, OFFSET_Y + 30, 120, 30);
		apiKeyLabel.setVisible(true);

		apiKeyScrubLabel = new JLabel("Scrub API Key");
		apiKeyScrubLabel.setBounds(OFFSET_X - 20, OFFSET_Y + 5, 120, 30);
		apiKeyScrubLabel.setVisible(true);

		apiKeyOverWarning = new JLabel(
				"API Key exhausted. Please re-top or re-enter.");
		apiKeyOverWarning.setBounds(OFFSET_X + 400, OFFSET_Y + 50, 200, 30);
		apiKeyOverWarning.setVisible(false);

		apiKeyText = new JPasswordField();
		apiKeyText.setVisible(true);
		apiKeyText.setBounds(OFFSET_X + 80, OFFSET_Y + 30, 300, 30);

		apiKeyTextScrub = new JPasswordField();
		apiKeyTextScrub.setVisible(true);
		apiKeyTextScrub.setBounds(OFFSET_X + 80, OFFSET_Y + 5, 300, 30);

		testAPIButton.setEnabled(true);
		testAPIButton.setBounds(OFFSET_X + 80, OFFSET_Y + 130, 150, 30);
		testAPIButtonScrub.setEnabled(true);
		testAPIButtonScrub.setBounds(OFFSET_X - 45, OFFSET_Y + 130, 120, 30);

		testAPISuccessLabel = new JLabel();
		testAPISuccessLabel.setBounds(OFFSET_X + 180, OFFSET_Y + 210, 200, 30);
		testAPISuccessLabel.setVisible(false);
		testAPISuccessLabel.setForeground(Color.GREEN);

		testAPIFailureLabel = new JLabel();
		testAPIFailureLabel.setBounds(OFFSET_X + 60, OFFSET_Y + 210, 350, 30);
		testAPIFailureLabel.setVisible(false);
		testAPIFailureLabel.setForeground(Color.RED);

		enterAPIKeyLabel = new JLabel();
		enterAPIKeyLabel.setBounds(OFFSET_X + 160, OFFSET_Y - 5, 200, 30);
		enterAPIKeyLabel.setVisible(false);

		viewLimitButton.setEnabled(true);
		viewLimitButton.setBounds(OFFSET_X + 240, OFFSET_Y + 130, 160, 30);

		viewLimitButtonScrub.setEnabled(true);
		viewLimitButtonScrub.setBounds(OFFSET_X + 405, OFFSET_Y + 130, 140, 30);

		availableLimitLabel = new JLabel("");
		availableLimitLabel.setVisible(true);
		availableLimitLabel.setBounds(OFFSET_X + 400, OFFSET_Y + 50, 200, 60);

		add(apiKeyText);
		add(apiKeyLabel);

		add(apiKeyTextScrub);
		add(apiKeyScrubLabel);

		add(testAPIButton);
		add(testAPIButtonScrub);

		add(enterAPIKeyLabel);
		add(testAPISuccessLabel);
		add(testAPIFailureLabel);
		add(availableLimitLabel);
		add(viewLimitButton);
		add(viewLimitButtonScrub);

		// Any key activity in the validation key field clears the stored test results, so the
		// validate button tests the key again rather than trusting an earlier pass.
		apiKeyText.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				testResultAPIOne = false;
				testResultAPITwo = false;
			}

			@Override
			public void keyReleased(KeyEvent e) {
				testResultAPIOne = false;
				testResultAPITwo = false;
			}

			@Override
			public void keyPressed(KeyEvent e) {
				testResultAPIOne = false;
				testResultAPITwo = false;
			}
		});

		// Clears earlier outputs, starts the one-second timer from zero and shows the checking
		// bar, then tests the key on a worker thread so the window keeps repainting during the
		// HTTP calls.
		testAPIButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setTestAPILabelsToFalse();
				makeFileUploadInvisible();
				availableLimitLabel.setVisible(false);
				makeDownloadInvisible();
				makeSummaryInvisible();
				makeMailCountersInvisible();
				pbValidate.setVisible(false);
				t.start();
				counter = 0;
				prg.setVisible(true);
				prg.setStringPainted(true);
				prg.setValue(1);

				// Create a swing worker for testing the API token
				SwingWorker<Void, Void> wr = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						apiKey = apiKeyText.getText();
						if (apiKey != null && !apiKey.isEmpty()) {
							int count = testAPI(apiKey);
							if (count < 0) {
								makeTestFailureVisible(
										"Please enter correct API Key",
										"Test Failed. Please check your API Key or try again later");
								// Setting a sentinel stops the timer on its next tick; without it
								// the timer would reach 10 and show its own failure text.
								counter = TIME_TO_TEST_FAILED;
							} else {
								makeTestSuccessVisible("Test Passed");
								counter = TIME_TO_TEST_SUCCESS;
							}
						} else {
							makeTestFailureVisible("Please enter API Key", "");
							counter = TIME_TO_TEST_FAILED;
						}
						return null;
					}
				};

				wr.execute();
			}
		});

		// Scrub-key counterpart of the validation test button, using testAPIScrub and the scrub
		// key field.
		testAPIButtonScrub.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				t.start();
				counter = 0;
				prg.setVisible(true);
				prg.setStringPainted(true);
				prg.setValue(1);

				// Create a swing worker for testing the API token
				SwingWorker<Void, Void> wr = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						apiKeyScrub = apiKeyTextScrub.getText();
						if (apiKeyScrub != null && !apiKeyScrub.isEmpty()) {
							int res = testAPIScrub(apiKeyScrub);
							if (res < 0) {
								makeTestFailureVisible(
										"Please enter correct API Key",
										"Test Failed. Please check your API Key or try again later");
								counter = TIME_TO_TEST_FAILED;
							} else {
								makeTestSuccessVisible("Test Scrub Passed");
								counter = TIME_TO_TEST_SUCCESS;
							}
						} else {
							makeTestFailureVisible("Please enter API Key", "");
							counter = TIME_TO_TEST_FAILED;
						}
						return null;
					}

				};

				wr.execute();
			}
		});

		// Hides the result areas, then on a worker tests the key to find an endpoint that answers
		// and reads the used/total query counts from that same endpoint.
		viewLimitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				makeDownloadInvisible();
				makeSummaryInvisible();
				makeMailCountersInvisible();
				makeValidateEmailInvisible();
				pbValidate.setVisible(false);

				// Create a swing worker for using API token to fetch
				// Validation API Limit left
				SwingWorker<Void, Void> wr = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						apiKey = apiKeyText.getText();
						if (apiKey != null && !apiKey.isEmpty()) {
							t.start();
							counter = 0;
							prg.setVisible(true);
							prg.setStringPainted(true);
							prg.setValue(1);
							setTestAPILabelsToFalse();
							makeFileUploadInvisible();
							availableLimitLabel.setVisible(false);

							int res = testAPI(apiKey);
							if (res < 0) {
								makeTestFailureVisible(
										"Please enter correct API Key", "");
								counter = TIME_TO_TEST_FAILED;
							} else {
								// res is the index of the endpoint that passed, so the limit is
								// read from the server that accepted the key.
								String text = getLimit(res);
								availableLimitLabel.setText(text);
								availableLimitLabel.setVisible(true);
								counter = TIME_TO_TEST_SUCCESS;
								prg.setVisible(false);
							}
						} else {
							makeTestFailureVisible("Please enter API Key", "");
							counter = TIME_TO_TEST_FAILED;
						}
						return null;
					}

					// Fills limitResponse from the endpoint at that index; the label text is built
					// from whatever limitResponse holds after the request, as used count over
					// initial count.
					private String getLimit(int count) throws URISyntaxException {
						try {
							HttpUtil.timeout = Integer.parseInt(timeOut
									.getText());
							StringBuffer sbQ = new StringBuffer(testAPIKeys[count]);
							sbQ.append(apiKey);
							sbQ.append("/");
							sbQ.append(tokenInfo);
							limitResponse = JacksonPojoMapper.fromJson(HttpUtil
									.httpGET(sbQ.toString()).getResponse(),
									LimitResponse.class);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return "Used/Total : "
								+ (limitResponse.actualQueryCount) + "/"
								+ (limitResponse.initalQueryCount);

					}
				};

				wr.execute();
			}
		});

		// When the view limit button is clicked
		viewLimitButtonScrub.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				makeDownloadInvisible();
				makeSummaryInvisible();
				makeMailCountersInvisible();
				makeValidateEmailInvisible();
				pbValidate.setVisible(false);

				// Create a swing worker for using API token to fetch
				// Scrub API Limit left
				SwingWorker<Void, Void> wr = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						apiKeyScrub = apiKeyTextScrub.getText();
						if (apiKeyScrub != null && !apiKeyScrub.isEmpty()) {
							t.start();
							counter = 0;
							prg.setVisible(true);
							prg.setStringPainted(true);
							prg.setValue(1);
							setTestAPILabelsToFalse();
							makeFileUploadInvisible();
							availableLimitLabel.setVisible(false);

							int res = testAPIScrub(apiKeyScrub);
							if (res < 0) {
								makeTestFailureVisible(
										"Please enter correct API Key", "");
								counter = TIME_TO_TEST_FAILED;
							} else {
								String text = getLimit(res);
								availableLimitLabel.setText(text);
								availableLimitLabel.setVisible(true);
								counter = TIME_TO_TEST_SUCCESS;
								prg.setVisible(false);
							}
						} else {
							makeTestFailureVisible("Please enter API Key", "");
							counter = TIME_TO_TEST_FAILED;
						}
						return null;
					}

					// Requests base plus key plus "/" and reads the raw "UsageLeft" field from the
					// JSON tree; any failure yields the label text with no number.
					private String getLimit(int count) throws URISyntaxException {
						try {
							HttpUtil.timeout = Integer.parseInt(timeOut
									.getText());
							StringBuffer sbQ = new StringBuffer(testScrubKeys[count]);
							sbQ.append(apiKeyScrub);
							sbQ.append("/");
							JsonNode rootNode = new ObjectMapper()
									.readTree(new StringReader(HttpUtil
											.httpGET(sbQ.toString())
											.getResponse()));
							String UsageLeft = rootNode.get("UsageLeft")
									.getTextValue();
							return "Usage Left: " + UsageLeft;

						} catch (Exception e) {
							e.printStackTrace();
							return "Usage Left: ";
						}

					}

				};

				wr.execute();
			}
		});

	}

	/**
	 * Requests the first validation endpoint with the key field's text and returns the used query
	 * count; any request or parse failure returns 0. Called at the end of an upload to fill limit.
	 */
	private int getLimit() {
		try {
			HttpUtil.timeout = Integer.parseInt(timeOut.getText());
			StringBuffer sbQ = new StringBuffer(viewLimitQuery);
			sbQ.append(apiKeyText.getText());
			sbQ.append("/");
			sbQ.append(tokenInfo);
			String response = HttpUtil.httpGET(sbQ.toString()).getResponse();
			limitResponse = JacksonPojoMapper
					.fromJson(response, LimitResponse.class);

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return Integer.parseInt(limitResponse.actualQueryCount);
	}

	/**
	 * Indeterminate "Checking..." bar for key tests; it sits at the same bounds as pbValidate, and
	 * the handlers show only one of the two at a time.
	 */
	public void initiateAPITestProgressBar() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		prg = new JProgressBar();
		prg.setValue(0);
		prg.setVisible(false);
		prg.setIndeterminate(true);
		prg.setBounds(OFFSET_X + 80, OFFSET_Y + 250, 300, 30);
		prg.setString("Checking...");
		prg.setStringPainted(true);
		add(prg);
	}

	/**
	 * The text set here uses content's size at setup time; FileUploadWorker replaces it with the
	 * real count after an upload.
	 */
	public void initiateFileUploadLabels() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		uploadFileSuccessLabel = new JLabel("File Upload Successful: "
				+ content.keySet().size() + " emails");
		uploadFileSuccessLabel.setBounds(OFFSET_X + 120, OFFSET_Y + 205, 280,
				30);
		uploadFileSuccessLabel.setVisible(false);

		uploadFileFailureLabel = new JLabel("File Upload Failed");
		uploadFileFailureLabel.setBounds(OFFSET_X + 160, OFFSET_Y + 205, 200,
				30);
		uploadFileFailureLabel.setVisible(false);

		add(uploadFileFailureLabel);
		add(uploadFileSuccessLabel);
	}

	/**
	 * Hides both test result labels but leaves the key prompt label as it is.
	 */
	public void makeTestAPIInvisible() {
		testAPIFailureLabel.setVisible(false);
		testAPISuccessLabel.setVisible(false);
	}

	public void makeFileUploadInvisible() {
		uploadFileFailureLabel.setVisible(false);
		uploadFileSuccessLabel.setVisible(false);
	}

	// opens the given address in the default browser
	private static void open(URI uri) {
		// Nothing happens when desktop browsing is unsupported, and browse failures are swallowed.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(uri);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates the determinate run bar; the workers set its maximum to the address count and the
	 * polling threads feed it responseCounter.
	 */
	public void initiateFileUploadProgressBar() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		pbValidate = new JProgressBar();
		pbValidate.setValue(0);
		pbValidate.setVisible(false);
		pbValidate.setBounds(OFFSET_X + 80, OFFSET_Y + 250, 300, 30);
		add(pbValidate);
	}

	/**
	 * Builds the four download buttons and the FTP upload button hidden; makeDownloadVisible shows
	 * them once a run completes.
	 */
	public void initiateDownloadButtons() {
		downloadValid = new JButton("Download Valid Emails");
		downloadInvalid = new JButton("Download Invalid Emails");
		downloadRaw = new JButton("Download Full Result");
		downloadUnknown = new JButton("Download Unknown Emails");
		uploadFTP = new JButton("Upload Unknown to us to verify");
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		downloadRaw.setBounds(OFFSET_X + 120, OFFSET_Y + 290, 200, 30);
		uploadFTP.setBounds(OFFSET_X + 330, OFFSET_Y + 290, 230, 30);
		downloadValid.setBounds(OFFSET_X - 90, OFFSET_Y + 370, 200, 30);
		downloadInvalid.setBounds(OFFSET_X + 120, OFFSET_Y + 370, 200, 30);
		downloadUnknown.setBounds(OFFSET_X + 330, OFFSET_Y + 370, 200, 30);

		downloadInvalid.setVisible(false);
		downloadValid.setVisible(false);
		downloadUnknown.setVisible(false);
		downloadRaw.setVisible(false);
		uploadFTP.setVisible(false);

		add(uploadFTP);
		add(downloadInvalid);
		add(downloadRaw);
		add(downloadUnknown);
		add(downloadValid);

		uploadFTP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog returns null on Cancel, which skips the upload entirely.
				Object result = JOptionPane
						.showInputDialog(
								uploadFTP.getParent(),
								"Note: When you send us your unknowns to verify, we will use bounce processing method to verify the emails \n"
										+ "by sending test non-intrusive emails to your recipients.Your API key will be deducted at a charge of $0.001 per email that is succesfully validated ( valid or invalid).\n"+
										" If you agree, press the button above. Otherwise click the Cancel button.",
								"Enter your email");
				if (result != null) {
					String email = result.toString();
					String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";
					Boolean b = email.matches(EMAIL_REGEX);
					if (b) {
						// The monitor runs from 0 to 100; FTPUploadWorker moves it to 50 after
						// collecting lines and to 100 after the transfer.
						progressMax = 100;
						log.info("Progress Max " + progressMax);
						pm = new ProgressMonitor(uploadFTP.getParent(),
								"File upload in Progress...",
								"Getting Started...", 0, progressMax);
						pm.setProgress(0);

						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						// The remote file name joins a timestamp, the validation key field's text
						// and the entered email, tying the upload to the account and the
						// requester.
						String filename = "Unknowns-"
								+ dateFormat.format(date) + apiKeyText.getText()
								+ "-" + email + ".csv";

						SwingWorker<Void, Void> fileUploadWorker = new FTPUploadWorker(
								filename);

						fileUploadWorker.addPropertyChangeListener(new PropertyChangeListener() {

							public void propertyChange(
									final PropertyChangeEvent evt) {
								// STARTED moves the monitor off zero; DONE fires whether
								// doInBackground returned or threw, so the completion dialog
								// appears in both cases.
								if (SwingWorker.StateValue.STARTED == evt.getNewValue()) {
									// This means that SwingWorker has started,
									// which happens once you have called execute()
									pm.setProgress(1);

								} else if (SwingWorker.StateValue.DONE == evt.getNewValue()) {
									pm.setProgress(progressMax);
									JOptionPane.showMessageDialog(
											uploadFTP.getParent(),
											"Upload complete");
								}

							}
						});
						fileUploadWorker.execute();

					} else {
						JOptionPane.showMessageDialog(uploadFTP.getParent(),
								"your email invalid");

					}
				}

			}
		});

		// Action for downloading raw result file
		downloadRaw.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chosen name's suffix picks the writer: "csv" gives saveCSVFile and "txt"
				// gives saveTxtFile, while any other suffix writes nothing.
				JFileChooser saveFile = new JFileChooser();

				String fileName = "allResults.csv";
				saveFile.setSelectedFile(new File(fileName));
				int ret = saveFile.showSaveDialog(downloadRaw.getParent());
				if (ret == JFileChooser.APPROVE_OPTION) {
					// Create a swing worker for saving the output to HD
					SwingWorker<Void, Void> downloadRawWorker = new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception {
							String s = saveFile.getSelectedFile().getName();
							if (s.endsWith("csv")) {
								// Save CSV files
								saveCSVFile(STATUS.FULL, saveFile.getSelectedFile());
								log.info("Savig CSV file");
							} else if (s.endsWith("txt")) {
								// Save Text file
								saveTxtFile(STATUS.FULL,	saveFile.getSelectedFile());
								log.info("Savig TXT file");
							}
							return null;
						}
					};
					downloadRawWorker.execute();

				}

			}
		});

		// Action for downloading valid emails result file
		downloadValid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser saveFile = new JFileChooser();

				String fileName = "validResults.csv";
				saveFile.setSelectedFile(new File(fileName));
				int ret = saveFile.showSaveDialog(downloadRaw.getParent());
				if (ret == JFileChooser.APPROVE_OPTION) {
					// Create a swing worker for saving the output to HD
					SwingWorker<Void, Void> downloadRawWorker = new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception {
							// scrubComplete is checked first, so after a scrub the file holds Good
							// responses, and only after a validation alone does it hold VALID
							// ones.
							String s = saveFile.getSelectedFile().getName();
							if (s.endsWith("csv")) {
								// Save CSV files
								if( scrubComplete) {
									saveCSVFile(STATUS.GOOD, saveFile.getSelectedFile());
								} else if (validationComplete){
									saveCSVFile(STATUS.VALID,
											saveFile.getSelectedFile());
								}
							} else if (s.endsWith("txt")) {
								// Save Text file
								if( scrubComplete) {
									saveTxtFile(STATUS.GOOD, saveFile.getSelectedFile());
								} else if (validationComplete){
									saveTxtFile(STATUS.VALID,
											saveFile.getSelectedFile());
								}
							}
							return null;
						}
					};
					downloadRawWorker.execute();
				}
			}
		});

		// Action for downloading unknown emails result file
		downloadUnknown.addActionListener(new ActionListener() {
			// Unlike the other downloads, this one always uses the text writer with status and
			// code columns, whatever suffix the chosen name has.
			public void actionPerformed(ActionEvent e) {

				// Create a file choose for saving the unknown emails file
				JFileChooser saveFile = new JFileChooser();

				String fileName = "unknownResults.csv";
				saveFile.setSelectedFile(new File(fileName));
				int ret = saveFile.showSaveDialog(downloadRaw.getParent());
				if (ret == JFileChooser.APPROVE_OPTION) {
					// Create a swing worker for saving the output to HD
					SwingWorker<Void, Void> downloadRawWorker = new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception {
							saveTxtFile(STATUS.UNKNOWN,
									saveFile.getSelectedFile());
							return null;
						}
					};
					downloadRawWorker.execute();
				}
			}
		});

		// Action for downloading invalid emails result file
		downloadInvalid.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Create a file choose for saving the invalid emails file
				JFileChooser saveFile = new JFileChooser();

				String fileName = "invalidResults.csv";
				saveFile.setSelectedFile(new File(fileName));
				int ret = saveFile.showSaveDialog(downloadRaw.getParent());
				if (ret == JFileChooser.APPROVE_OPTION) {
					// Create a swing worker for saving the output to HD
					SwingWorker<Void, Void> downloadInvalidWorker = new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() throws Exception {
							// Same scrub-first priority as the valid download: Bad responses after
							// a scrub, INVALID ones after a validation alone.
							String s = saveFile.getSelectedFile().getName();
							if (s.endsWith("csv")) {
								// Save CSV files
								if( scrubComplete) {
									saveCSVFile(STATUS.BAD, saveFile.getSelectedFile());
								} else if (validationComplete){
									saveCSVFile(STATUS.INVALID,
											saveFile.getSelectedFile());
								}
								
							} else if (s.endsWith("txt")) {
								// Save Text file
								if( scrubComplete) {
									saveTxtFile(STATUS.BAD, saveFile.getSelectedFile());
								} else if (validationComplete){
									saveTxtFile(STATUS.INVALID,
											saveFile.getSelectedFile());
								}
							}
							return null;
						}
					};
					downloadInvalidWorker.execute();
				}
			}
		});
	};

	/**
	 * Places the logo and the title and version labels at fixed coordinates in the null layout.
	 */
	public void initiateLableAndLogo() {
		Logo logo = new Logo();
		getContentPane().add(logo);
		logo.setBounds(0, 0, 120, 54);
		Label label = new Label("Swift Email Verifier API Client");
		label.setBounds(200, 20, 400, 50);
		label.setFont(new Font("Arial", Font.PLAIN, 30));

		Label labelVersion = new Label("( Version 5 )");
		labelVersion.setBounds(610, 21, 110, 50);
		labelVersion.setFont(new Font("Arial", Font.PLAIN, 15));

		add(label);
		add(labelVersion);
		add(logo);
	}

	/**
	 * Joins the lines with "\n" and writes them in the platform's default charset; write errors
	 * are printed, and the stream is closed in finally even after a failure.
	 */
	public static void write(String fileName, String[] content) {
		File file = new File(fileName);
		FileOutputStream fos = null;
		StringBuffer sb = new StringBuffer();
		try {
			fos = new FileOutputStream(file);
			for (String s : content) {
				sb.append(s);
				sb.append("\n");
			}
			fos.write(sb.toString().getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by the workers' countEmails and cleared by resetAllCounters and the Stop handler; read
	 * by the polling threads to fill the labels.
	 */
	int validMailCount;
	int invalidMailCount;
	int unknownMailCount;
	int totalMailCount;

	/**
	 * Base URLs; callers append the key and then "/TokenInfo" or the address.
	 */
	String viewLimitQuery = "http://203.0.113.10:5002/CheckEmail/";
	String scrubQuery = "http://203.0.113.10:5007/checkemail/find/";
	String scrubQuery2 = "http://backup-api.example/checkemail/find/";
	String scrubQuery3 = "http://203.0.113.20:5007/checkemail/find/";
	/**
	 * Tried in order by testAPI; the index of the one that passes is reused by the view-limit
	 * getLimit.
	 */
	String[] testAPIKeys = { "http://203.0.113.20:5002/CheckEmail/", "http://203.0.113.20:5002/CheckEmail/",
			"http://203.0.113.20:5002/CheckEmail/" };
	/**
	 * Tried in order by testAPIScrub, whose returned index the scrub getLimit reuses.
	 */
	String[] testScrubKeys = { "http://203.0.113.20:5007/user/", "http://203.0.113.10:5007/user/" };
	String tokenInfo = "TokenInfo";
	String viewLimitQueryScrub = "http://203.0.113.30:8081/user/";
	LimitResponse limitResponse;

	/**
	 * Set true only by a passing key test and cleared by key typing and by each new test.
	 */
	boolean testResultAPIOne;
	boolean testResultAPITwo;

	volatile int taskTotalCount;
	volatile int taskCounter;

	/**
	 * Created in createUIAndRun and started by the test and limit handlers; each tick goes through
	 * counter and the sentinels.
	 */
	Timer t;

	JProgressBar prg;
	JProgressBar pbValidate;

	JButton validateUploadedEmailsButton = new JButton("Validate Emails");
	JButton scrubEmails = new JButton("Scrub Emails");
	JButton testAPIButton = new JButton("Test Validation API");
	JButton testAPIButtonScrub = new JButton("Test Scrub API");
	JButton viewLimitButton = new JButton("View Validation Limit");
	JButton viewLimitButtonScrub = new JButton("View Scrub Limit");
	JButton downloadValid = new JButton("Download Valid Emails");
	JButton downloadInvalid = new JButton("Download Invalid Emails");
	JButton downloadRaw = new JButton("Download Full Result");
	JButton downloadUnknown = new JButton("Download Unknown Emails");
	JButton stopValidation = new JButton("Stop Validation");
	JButton uploadFTP = new JButton("Upload Unknown to us to verify");

	final JButton selectFile = new JButton("Upload File");

	/**
	 * Futures that the Stop handler reads, up to countWhenStopped, to rebuild partial results.
	 */
	List<Future<ValidationResponse>> fts = new ArrayList<>(10);
	List<Future<ValidationResponse>> fts1 = new ArrayList<>(10);
	List<Future<ValidationResponse>> fts2 = new ArrayList<>(10);
	List<ValidationResponse> responses = new ArrayList<>();
	List<ValidationResponse> goodEmails = new ArrayList<>();
	List<ValidationResponse> badEmails = new ArrayList<>();
	JFileChooser fc = new JFileChooser();
	JPasswordField apiKeyText;
	JPasswordField apiKeyTextScrub;
	JTextField numOfThread;
	JTextField timeOut;
	JSpinner spinner;

	BufferedReader br;
	File f;
	ProgressMonitor pm;
	/**
	 * Maps a lowercased address to its source line: the whole line for txt, or the fields rejoined
	 * with a trailing comma for csv. A repeated address keeps the last line read. The save methods
	 * look lines up by the response's address exactly as returned.
	 */
	Map<String, String> content = new HashMap<String, String>();
	String[] resp1;
	String[] resp2;
	String fileContent;
	String apiKey;
	String apiKeyScrub;
	/**
	 * Ticks counted by timer t, or one of the TIME_TO_TEST sentinels written by the test workers.
	 */
	int counter = 0;
	int countWhenStopped;
	int progressMax = 100;
	int numberOfRecords;

	long validateStartTime;
	long validateEndTime;
	long fileLength;

	/**
	 * Uses a null layout, so every component depends on its setBounds call. The init methods run
	 * in this order because later listeners refer to fields created by earlier ones, and the timer
	 * is created last because only button clicks start it. The thread and timeout fields default
	 * to 100 and 120 seconds.
	 */
	public void createUIAndRun() {

		setLayout(null);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setResizable(false);

		setSize(800, 800);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(dim.width / 2 - this.getSize().width / 2, dim.height / 2
				- this.getSize().height / 2);

		setVisible(true);
		initiateReset();

		initiateLableAndLogo();
		try {
			initiateLinkButton();
			initiateTestAPIUI();
		} catch (URISyntaxException e1) {
			log.warning("URL not initialized" + e1.getMessage());
		}

		initiateFileUploadLabels();

		initiateAPITestProgressBar();

		initiateSelectFile();

		initiateValidateUploadedEmails();

		initateSummary();

		try {
			initiateCopyRightButton();
			add(copyrightButton);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

		initiateFileUploadProgressBar();

		initiateDownloadButtons();

		initiateMailCounters();

		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		String[] course = { "Email Validation API" };
		JLabel apiSelectionLabel = new JLabel("# of Threads: ");
		apiSelectionLabel.setBounds(OFFSET_X + 0, OFFSET_Y + 65, 120, 30);

		final JComboBox apiComboBox = new JComboBox(course);
		apiComboBox.setBounds(OFFSET_X + 80, OFFSET_Y + 65, 300, 30);

		numOfThread = new JTextField();
		numOfThread.setText("100");
		numOfThread.setBounds(OFFSET_X + 80, OFFSET_Y + 65, 100, 30);

		JLabel timeoutLabel = new JLabel("Timeout (Sec):");
		timeoutLabel.setBounds(OFFSET_X + 200, OFFSET_Y + 65, 120, 30);

		timeOut = new JTextField();
		timeOut.setText("120");
		timeOut.setBounds(OFFSET_X + 280, OFFSET_Y + 65, 100, 30);

		add(apiSelectionLabel);
		add(numOfThread);
		add(timeoutLabel);
		add(timeOut);
		// Each second counter goes up by one; if it reaches 10 first, the key test is reported as
		// failed. A worker that sets 100 or 1000 before then makes the next tick stop the timer,
		// for example a test answered at tick 4 stops it at tick 5.
		t = new Timer(interval, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (counter == TIME_TO_TEST) {
					t.stop();
					makeTestFailureVisible("Please enter correct API Key",
							"Test Failed. Please check your API Key or try again later");
				} else if (counter == TIME_TO_TEST_SUCCESS) {
					t.stop();
				} else if (counter == TIME_TO_TEST_FAILED) {
					t.stop();
				} else {
					counter++;
				}
			}
		});
		
		
		JLabel recheckEmail = new JLabel("Automatically recheck \"Unknown\" emails (times): ");
		recheckEmail.setBounds(OFFSET_X - 5, OFFSET_Y + 95, 300, 30);
		add(recheckEmail);
		
		SpinnerModel spinnerModel =
				// initial value=3, min=0, max=10, step=1
				new SpinnerNumberModel(3, 0, 10, 1);

		// The spinner's value is passed to Main as the number of rechecks for Unknown results.
		spinner = new JSpinner(spinnerModel);
		spinner.setBounds(OFFSET_X + 320, OFFSET_Y + 100, 60, 25);
		add(spinner);
	}

	/**
	 * Shows the message (empty text is used to just clear earlier errors), re-enables the test
	 * buttons and hides the checking bar.
	 */
	public void makeTestSuccessVisible(String message) {
		testAPIFailureLabel.setVisible(false);
		enterAPIKeyLabel.setText("");
		testAPISuccessLabel.setVisible(true);
		testAPISuccessLabel.setText(message);
		testAPIButton.setEnabled(true);
		testAPIButtonScrub.setEnabled(true);
		prg.setVisible(false);
	}

	/**
	 * Writes the UTF-8 mark, then one line per response from responses that matches the requested
	 * status by enum name ignoring case; FULL writes every response. A response whose address is
	 * missing from content throws in csvDataAll, and the empty catch skips just that line.
	 */
	private void saveCSVFile(STATUS status, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// UTF-8 byte order mark
			fos.write(239);
			fos.write(187);
			fos.write(191);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
			PrintWriter w = new PrintWriter(out);
			CSVWriter writer = new CSVWriter(out);
			for (ValidationResponse resp : responses) {
					try {
						if (status == STATUS.VALID
								&& STATUS.VALID.name().equalsIgnoreCase(
										resp.getStatus())) {
							w.print(csvDataAll(resp));
						} else if (status == STATUS.INVALID
								&& STATUS.INVALID.name().equalsIgnoreCase(
										resp.getStatus())) {
							w.print(csvDataAll(resp));
						} else if (status == STATUS.UNKNOWN
								&& STATUS.UNKNOWN.name().equalsIgnoreCase(
										resp.getStatus())) {
							String u = csvDataAll(resp);
							if (u != null) {
								w.print(u);
							}
						} else if (status == STATUS.FULL) {
							w.print(csvDataAll(resp));
						} else if (status == STATUS.GOOD	&& STATUS.GOOD.name().equalsIgnoreCase(	resp.getStatus())) {
							w.print(csvDataAll(resp));
						} else if (status == STATUS.BAD	&& STATUS.BAD.name().equalsIgnoreCase(	resp.getStatus())) {
							w.print(csvDataAll(resp));
						}
					} catch (Exception e) {
					}
				
			}
			w.flush();
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the stored source line for an address back into its fields.
	 */
	private String[] csvData(ValidationResponse resp) {
		return content.get(resp.getAddress()).split(",");
	}

	private String csvDataAll(ValidationResponse resp) {
		String string = content.get(resp.getAddress());
		StringBuffer sb = new StringBuffer(string);
		if (!string.endsWith(",")) {
				sb.append(",");
		}
		sb.append(resp.getStatus());
		sb.append(",");
		String statusCode = resp.getStatusCode().trim();
		if (statusCode.startsWith("Bogus")) {
			sb.append("Bogus");
		} else if (statusCode.startsWith("OK")) {
			sb.append("OK");
		} else {
			sb.append(statusCode);
		}
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * VALID, INVALID, GOOD and BAD write only the source line, while UNKNOWN and FULL add status
	 * and raw code through writeFull. When write returns null for an address missing from content,
	 * writer.write throws and the empty catch skips that line.
	 */
	public void saveTxtFile(STATUS status, File file) {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			for (ValidationResponse resp : responses) {
				try {
					if (status == STATUS.VALID
							&& STATUS.VALID.name().equalsIgnoreCase(
									resp.getStatus())) {
						writer.write(write(resp));
					} else if (status == STATUS.INVALID
							&& STATUS.INVALID.name().equalsIgnoreCase(
									resp.getStatus())) {
						writer.write(write(resp));
					} else if (status == STATUS.UNKNOWN
							&& STATUS.UNKNOWN.name().equalsIgnoreCase(
									resp.getStatus())) {
						String u = writeFull(resp);
						System.out.println("unknow: " + u);
						// writeFull never returns null, so the content check is what keeps lines
						// for unrecorded addresses out of the unknown file.
						if (u != null && content.get(resp.getAddress()) != null) {
							writer.write(u);
						}
					} else if (status == STATUS.FULL) {
						writer.write(writeFull(resp));
					} else if (status == STATUS.GOOD
							&& STATUS.GOOD.name().equalsIgnoreCase(
									resp.getStatus())) {
						writer.write(write(resp));
					} else if (status == STATUS.BAD
							&& STATUS.BAD.name().equalsIgnoreCase(
									resp.getStatus())) {
						writer.write(write(resp));
					}
				} catch (Exception e) {
				}
			}
			writer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns the source line plus a newline, or null when the address isn't in content.
	 */
	public String write(ValidationResponse resp) {
		if (content.get(resp.getAddress()) == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(content.get(resp.getAddress()));
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Unlike csvDataAll, adds the raw status code and always adds a comma; an address missing from
	 * content yields a line starting with "null".
	 */
	public String writeFull(ValidationResponse resp) {
		StringBuffer sb = new StringBuffer();
		sb.append(content.get(resp.getAddress()));
		sb.append(",");
		sb.append(resp.getStatus());
		sb.append(",");
		sb.append(resp.getStatusCode());
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Hides the validate button and elapsed-time label before a run starts or when a limit check
	 * clears the screen.
	 */
	public void makeValidateEmailInvisible() {
		validateUploadedEmailsButton.setVisible(false);
		timeElapsed.setVisible(false);
	}
	
	public void makeScrubButtonInvisible() {
		scrubEmails.setVisible(false);
		timeElapsed.setVisible(false);
		scrubSuccess.setVisible(false);
	}

	/**
	 * Locks out key tests, limit checks and uploads that would change shared state while a run is
	 * going.
	 */
	public void disableOnValidateEmails() {
		testAPIButton.setEnabled(false);
		viewLimitButton.setEnabled(false);
		testAPIButtonScrub.setEnabled(false);
		viewLimitButtonScrub.setEnabled(false);
		selectFile.setEnabled(false);
	}

	/**
	 * Re-enables those controls and hides the validate button, so the next run needs a new upload,
	 * which shows the button again.
	 */
	public void enableOnValidateEmails() {
		testAPIButton.setEnabled(true);
		viewLimitButton.setEnabled(true);
		testAPIButtonScrub.setEnabled(true);
		viewLimitButtonScrub.setEnabled(true);
		selectFile.setEnabled(true);
		validateUploadedEmailsButton.setVisible(false);
	}

	public void makeDownloadInvisible() {
		downloadInvalid.setVisible(false);
		downloadUnknown.setVisible(false);
		downloadValid.setVisible(false);
		downloadRaw.setVisible(false);
	}

	/**
	 * Fills the bar to the full task count and shows the download, FTP and reset buttons.
	 */
	public void makeDownloadVisible() {
		resetButton.setVisible(true);
		pbValidate.setValue(taskTotalCount);
		downloadInvalid.setVisible(true);
		downloadUnknown.setVisible(true);
		downloadValid.setVisible(true);
		downloadRaw.setVisible(true);
		uploadFTP.setVisible(true);
	}

	/**
	 * Places the Stop, Validate and Scrub buttons and wires them; scrub and validate each start a
	 * polling thread that updates progress until validationComplete is set.
	 */
	public void initiateValidateUploadedEmails() {
		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		stopValidation.setBounds(OFFSET_X + 80, OFFSET_Y + 300, 300, 30);
		stopValidation.setVisible(false);
		add(stopValidation);
		stopValidation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.info("Stopping validation: Stop button pressed");

				// Setting the flag first lets the polling threads exit and show the download area
				// while the executors are still being shut down.
				validationComplete = true;
				stopValidation.setVisible(false);
				// shutdownNow interrupts running tasks in all three pools, in the scrub pool
				// published through executor, and in the validation job's own pool.
				executor.shutdownNow();
				executor1.shutdownNow();
				executor2.shutdownNow();
				if (validationJob != null && validationJob.executorService != null) {
					validationJob.executorService.shutdownNow();
				}

				// Waits at most one second for each pool, so the click handler never blocks long
				// on the event thread.
				try {
					executor.awaitTermination(1, TimeUnit.SECONDS);
					executor1.awaitTermination(1, TimeUnit.SECONDS);
					executor2.awaitTermination(1, TimeUnit.SECONDS);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				// The ticker's estimated progress stands in for the number of finished addresses,
				// both for the bar and for totalMailCount.
				countWhenStopped = responseCounter;
				log.info("All executors shutdown: countWhenStopped : "
						+ countWhenStopped);
				pbValidate.setValue(countWhenStopped);
				totalMailCount = countWhenStopped;
				validMailCount = 0;
				invalidMailCount = 0;
				unknownMailCount = 0;
				SwingWorker<Void, Void> swr = new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() throws Exception {
						// Reads futures in order and stops after countWhenStopped of them, keeping
						// only responses with a VALID, INVALID or UNKNOWN status.
						int index = 0;
						for (Future<ValidationResponse> ft : fts) {
							if (index == countWhenStopped) {
								break;
							}
							ValidationResponse resp = null;
							index++;
							try {
								resp = ft.get();
								if (STATUS.VALID.name().equalsIgnoreCase(
										resp.getStatus())) {
									responses.add(resp);
								} else if (STATUS.INVALID.name()
										.equalsIgnoreCase(resp.getStatus())) {
									responses.add(resp);
								} else if (STATUS.UNKNOWN.name()
										.equalsIgnoreCase(resp.getStatus())) {
									responses.add(resp);
								}
							} catch (InterruptedException | ExecutionException e) {
							}
							makeDownloadVisible();
							enableOnValidateEmails();
							makeMailCountersInvisible();
						}
						return null;
					}
				};
				// Start the swing workers
				swr.execute();
			}

		});

		validateUploadedEmailsButton.setBounds(OFFSET_X + 80, OFFSET_Y + 250,
				145, 30);
		validateUploadedEmailsButton.setVisible(false);
		add(validateUploadedEmailsButton);

		
		scrubEmails.setBounds(OFFSET_X + 235, OFFSET_Y + 250,
				145, 30);
		scrubEmails.setVisible(false);
		add(scrubEmails);
		
		scrubEmails.addActionListener(new ActionListener() {
			
			private int getLimit() {
				int count = 0;
				try {
					HttpUtil.timeout = Integer.parseInt(timeOut.getText());
					StringBuffer sbQ = new StringBuffer(viewLimitQuery);
					sbQ.append(apiKey);
					sbQ.append("/");
					sbQ.append(tokenInfo);
					SEVHttpResponse httpGET = HttpUtil.httpGET(sbQ.toString());
					if (httpGET != null
							&& httpGET.getStatusCode() == 200) {
						limitResponse = JacksonPojoMapper.fromJson(
								httpGET.getResponse(), LimitResponse.class);
					}
					count =  Integer.parseInt(limitResponse.initalQueryCount) - Integer.parseInt(limitResponse.actualQueryCount);
				} catch (Exception e) {
				}
				return count;
			}
			
			// Hides the start buttons and reads the scrub key, then builds a thread that
			// busy-polls, updating the bar and elapsed seconds until validationComplete is true,
			// and then shows downloads, counters and the summary.
			public void actionPerformed(ActionEvent e) {
				makeScrubButtonInvisible();
				makeValidateEmailInvisible();
				makeTestSuccessVisible("");
				apiKeyScrub = apiKeyTextScrub.getText();
				Thread validationCounter = new Thread(new Runnable() {
					public void run() {
						while (true) {

							validateEndTime = System.currentTimeMillis();
							pbValidate.setValue(responseCounter);
							long diff = validateEndTime - validateStartTime;
							timeElapsed.setText("Time elapsed in seconds : "
									+ (diff / 1000));

							// Thread no longer valid, stop it
							if (validationComplete) {
								makeDownloadVisible();
								setMailCounters(validMailCount,
										invalidMailCount, unknownMailCount);
								makeSummaryVisible(limit, validMailCount,
										invalidMailCount, unknownMailCount);
								break;
							}
						}
					}
				});
				if(apiKeyScrub == null || apiKeyScrub.length() == 0) {
					apiKeyScrub = apiKeyTextScrub.getText();					
				}
				// With no scrub key nothing starts; the prompt appears and both start buttons come
				// back so the user can retry.
				if (apiKeyScrub != null && !apiKeyScrub.isEmpty()) {
					timeElapsed.setVisible(true);
					stopValidation.setVisible(true);
					validateStartTime = System.currentTimeMillis();
					pbValidate.setVisible(true);
					pbValidate.setValue(1);
					pbValidate.setStringPainted(true);
					// Create a swing worker for scrubbing the "uploaded"
					// emails
					SwingWorker<Void, Void> scrubEmailsWorker = new ScrubEmailWorker(0);
					scrubEmailsWorker.execute();

					// Start the countdown
					validationCounter.start();

				} else {
					makeTestFailureVisible("Please enter API Key", "");
					makeScrubAndValidVisible();
				}
			}
		});
		
		// Swaps in fresh future lists and executors and clears validationComplete and
		// responseCounter before starting the polling thread, so it can't react to the previous
		// run's completion.
		validateUploadedEmailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fts = new ArrayList<>(10);
				fts1 = new ArrayList<>(10);
				fts2 = new ArrayList<>(10);
				executor = Executors.newFixedThreadPool(30);
				executor1 = Executors.newFixedThreadPool(30);
				executor2 = Executors.newFixedThreadPool(30);
				makeScrubButtonInvisible();
				makeValidateEmailInvisible();
				makeTestSuccessVisible("");
				makeDownloadInvisible();
				makeSummaryInvisible();
				validationComplete = false;
				responseCounter = 0;
				timeElapsed.setVisible(true);
				stopValidation.setVisible(true);
				validateStartTime = System.currentTimeMillis();
				initiateFileUploadProgressBar();
				pbValidate.setVisible(true);
				pbValidate.setValue(1);
				pbValidate.setStringPainted(true);

				Thread validationCounter = new Thread(new Runnable() {
					public void run() {
						while (true) {

							validateEndTime = System.currentTimeMillis();
							pbValidate.setValue(responseCounter);
							long diff = validateEndTime - validateStartTime;

							timeElapsed.setText("Time elapsed in seconds : "
									+ (diff / 1000));

							// Thread no longer valid, stop it
							if (validationComplete) {
								makeDownloadVisible();
								makeSummaryVisible(limit,validMailCount, invalidMailCount, unknownMailCount);
								setMailCounters(validMailCount, invalidMailCount, unknownMailCount);
								break;
							}
						}
					}
				});
				// Start the countdown
				validationCounter.start();

				// When both stored test flags hold, validation starts without another key test;
				// otherwise the key is tested first and validation starts only on a pass.
				if (testResultAPIOne && testResultAPITwo) {
					makeTestSuccessVisible("");
					validateUploadedEmailsButton.setVisible(false);
					counter = TIME_TO_TEST_SUCCESS;
					// Create a swing worker for validating the "uploaded"
					// emails
					SwingWorker<Void, Void> validateEmailsWorker = new ValidateEmailsWorker();
					validateEmailsWorker.execute();
				} else {
					apiKey = apiKeyText.getText();
					if (apiKey != null && !apiKey.isEmpty()) {
						int res = testAPI(apiKey);
						if (res < 0) {
							makeTestFailureVisible(
									"Please enter correct API Key", "");
							// The timer sees 10 on its next tick and shows its failure message as
							// well.
							counter = TIME_TO_TEST;
						} else {
							makeTestSuccessVisible("");
							validateUploadedEmailsButton.setVisible(false);
							counter = TIME_TO_TEST_SUCCESS;
							// Create a swing worker for validating the
							// "uploaded"
							// emails
							SwingWorker<Void, Void> validateEmailsWorker = new ValidateEmailsWorker();
							validateEmailsWorker.execute();
						}
					} else {
						makeTestFailureVisible("Please enter API Key", "");
					}
				}
			}
		});
	}

	/**
	 * Wires the upload button: on approval it resets all run state, opens a progress monitor sized
	 * from the file, sets the JVM read timeout and reads the file on FileUploadWorker.
	 */
	public void initiateSelectFile() {
		makeFileUploadInvisible();

		int OFFSET_Y = 70;
		int OFFSET_X = 155;

		selectFile.setBounds(OFFSET_X + 80, OFFSET_Y + 170, 300, 40);

		selectFile.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {

				makeTestAPIInvisible();
				makeDownloadInvisible();
				makeSummaryInvisible();
				makeMailCountersInvisible();
				pbValidate.setVisible(false);
				availableLimitLabel.setVisible(false);

				// show file chooser dialog when select button is clicked
				int ret = fc.showDialog(selectFile.getParent(), "Upload");
				if (ret == JFileChooser.APPROVE_OPTION) {
					
					makeValidateEmailInvisible();
					resetAllCounters();
					f = fc.getSelectedFile();
					fileLength = f.length();
					// Monitor units are thousands of bytes; a 250,000-byte file gives a maximum of
					// 250, matching bytesRead / 1000 in the txt reader.
					progressMax = (int) (fileLength / 1000);
					log.info("Progress Max " + progressMax);
					pm = new ProgressMonitor((Component) e.getSource(),
							"File upload in Progress...", "Getting Started...",
							0, progressMax);
					pm.setProgress(0);
					// the timeout field is in seconds, the property in milliseconds
					System.setProperty("sun.net.client.defaultReadTimeout",
							timeOut.getText().trim() + "000");

					SwingWorker<Void, Void> fileUploadWorker = new FileUploadWorker();

					fileUploadWorker
							.addPropertyChangeListener(new PropertyChangeListener() {

								public void propertyChange(
										final PropertyChangeEvent evt) {
									if (SwingWorker.StateValue.STARTED == evt.getNewValue()) {
										// This means that SwingWorker has
										// started, which happens once you have
										// called execute()
										pm.setProgress(1);

									} else if (SwingWorker.StateValue.DONE == evt
											.getNewValue()) {
										pm.setProgress(progressMax);
									}

								}
							});
					fileUploadWorker.execute();
				}
			}
		});
		add(selectFile);
	}

	/**
	 * Collects every Unknown response that has a source line, in writeFull form, into memory and
	 * uploads the result as one file named by the caller.
	 */
	class FTPUploadWorker extends SwingWorker<Void, Void> {
		String filename;

		public FTPUploadWorker(String filename) {
			this.filename = filename;
		}

		@Override
		protected Void doInBackground() throws Exception {

			// Built entirely in memory before the connection opens, so a failed connection leaves
			// nothing half-sent.
			StringBuffer unknown = new StringBuffer();

			pm.setNote("preparing upload");

			for (ValidationResponse resp : responses) {
				try {
					if (STATUS.UNKNOWN.name().equalsIgnoreCase(resp.getStatus())) {
						String u = writeFull(resp);
						System.out.println("unknow: " + u);
						if (u != null && content.get(resp.getAddress()) != null) {
							unknown.append(u);
						}
					}
				} catch (Exception e) {
				}
			}
			pm.setProgress(50);
			
			pm.setNote("uploading ...");
			
			// The bytes use the platform default charset.
			uploadFile(filename, new ByteArrayInputStream(unknown.toString().getBytes()));

			System.out.println("done");
			pm.setProgress(100);

			return null;
		}

		/**
		 * Host, user and password come from system properties, with built-in defaults when unset.
		 * FTP commands are echoed to standard output. A non-positive reply after connect
		 * disconnects and throws, which ends doInBackground. Binary type and passive mode are set
		 * before storeFile.
		 */
		private void uploadFile(String filename, InputStream inputStream) throws Exception {
			FTPClient ftp = new FTPClient();
			ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
			ftp.connect(System.getProperty("api.host", "203.0.113.30"));
			int reply = ftp.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				throw new Exception("Exception in connecting to FTP Server");
			}
			ftp.login(System.getProperty("ftp.user", "FTP_USER"), System.getProperty("ftp.password", "FTP_PASSWORD"));
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			boolean b = ftp.storeFile(filename, inputStream);
			System.out.println(b);
			ftp.logout();
			ftp.disconnect();
		}
	}

	/**
	 * Reads the chosen file into content line by line while advancing the monitor and honouring
	 * its Cancel button; when it finishes it shows the validate and scrub buttons and loads the
	 * query limit. Files ending in neither "txt" nor "csv" leave content empty yet still report
	 * success with 0 emails.
	 */
	class FileUploadWorker extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() throws Exception {
			int tempCounter = 0;
			if (f.getName().endsWith("txt")) {
				FileReader fr = new FileReader(f);
				br = new BufferedReader(fr);
				String st = "";
				final StringBuilder sb = new StringBuilder();

				while ((st = br.readLine()) != null) {
					// Sleeps 1 ms once every 80 lines to give other threads, including the
					// monitor's repaint, a chance to run.
					if (tempCounter % 80 == 0) {
						Thread.sleep(1);
					}
					tempCounter++;
					bytesRead = bytesRead + st.getBytes().length;
					pm.setProgress((int) (bytesRead / 1000));
					sb.append(st);
					// the first field containing "@" is the key of the line
					for (String s : st.split(",")) {
						if (s.contains("@")) {
							content.put(s.toLowerCase(), st);
							break;							
						}
					}
					// On Cancel the worker cancels itself, shows the failure label and closes the
					// readers; the isCancelled check further down then skips the success steps.
					if (pm.isCanceled()) {
						cancel(true);
						uploadFileSuccessLabel.setVisible(false);
						uploadFileFailureLabel.setVisible(true);
						fr.close();
						br.close();
						break;
					}
				}
				fr.close();
				br.close();
			} else if (f.getName().endsWith("csv")) {
				CSVReader csvReader = new CSVReader(new FileReader(f));
				String[] st = null;
				while ((st = csvReader.readNext()) != null) {
					if (tempCounter % 80 == 0) {
						Thread.sleep(1);
					}
					tempCounter++;
					// For csv the monitor is set to the row's field count rather than a byte
					// position.
					pm.setProgress(st.length);
					StringBuffer sb = new StringBuffer();
					String key = null;
					// form line back and check if it contains a email address
					for (String s : st) {
						sb.append(s);
						sb.append(",");
						if (key == null && s.contains("@")) {
							key = s;
						}
					}
					if (key != null) {
						content.put(key.toLowerCase(), sb.toString());
					}
					if (pm.isCanceled()) {
						cancel(true);
						uploadFileSuccessLabel.setVisible(false);
						uploadFileFailureLabel.setVisible(true);
						csvReader.close();
						break;
					}
				}
				csvReader.close();
			}
			// A cancelled upload returns here, leaving the validate and scrub buttons hidden.
			if (isCancelled()) {
				return null;
			}
			pm.setProgress(progressMax);
			validateUploadedEmailsButton.setVisible(true);
			scrubEmails.setVisible(true);

			uploadFileSuccessLabel.setVisible(true);

			uploadFileFailureLabel.setVisible(false);
			uploadFileSuccessLabel.setText("File Upload Successful: "
					+ (content.keySet().size()) + " emails uploaded");

			// get limit left for the present token
			limit = getLimit();
			return null;
		}
	}

	/**
	 * SummaryFrame builds the panel around the four shared labels, so later setText calls on those
	 * labels update the panel's contents.
	 */
	public void initateSummary() {

		SummaryFrame frame = new SummaryFrame();

		jPanel = frame.getSummary(goodLabel, badLabel, unknownLabel, pointLeft);

		int OFFSET_Y = 70;
		int OFFSET_X = 155;
		jPanel.setBounds(OFFSET_X - 100, OFFSET_Y + 440, 650, 200);
		jPanel.setVisible(false);
		add(jPanel);
	}

	/**
	 * Null until initateSummary runs, which is why the show and hide methods check it.
	 */
	JPanel jPanel = null;

	public void makeSummaryInvisible() {
		if (jPanel != null) {
			jPanel.setVisible(false);
		}
	}

	/**
	 * Null checks let this run from Reset even before both bars exist.
	 */
	public void makeProgressInvisible() {
		if (prg != null) {
			prg.setVisible(false);
		}
		if (pbValidate != null) {
			pbValidate.setVisible(false);
		}
	}

	/**
	 * Writes the counts into the labels held by the summary panel and shows it; nothing happens
	 * before the panel exists.
	 */
	public void makeSummaryVisible(int limit, int valid, int invalid,
			int unknown) {
		if (jPanel != null) {
			goodLabel.setText(String.valueOf(valid));
			badLabel.setText(String.valueOf(invalid));
			unknownLabel.setText(String.valueOf(unknown));
			jPanel.setVisible(true);
		}
	}
	
	/**
	 * Restores both start buttons and hides the run indicators after a start is refused for a
	 * missing key.
	 */
	public void makeScrubAndValidVisible() {
		validateUploadedEmailsButton.setVisible(true);
		scrubEmails.setVisible(true);
		timeElapsed.setVisible(false);
		pbValidate.setVisible(false);
	}
}
