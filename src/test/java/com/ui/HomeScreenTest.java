package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * The window's jobs, clicked as a user clicks them, against the stand-in service and FTP server
 * that the README's test command starts.
 */
class HomeScreenTest {
	static final String KEY = "valid-key-1001";
	static final String SCRUB_KEY = "scrub-key-2002";
	/**
	 * A header line and three rows. Per the tests below, validation answers Alice as Valid, Nobody
	 * as Invalid and the elsewhere row as Unknown, while a scrub rates both mail.example rows Good
	 * and the elsewhere row Bad.
	 */
	static final String LIST = "Name,Email\nAlice,Alice@mail.example\nNobody,nobody@mail.example\nOut,someone@elsewhere.example\n";

	/**
	 * Holds the uploaded lists and the saved downloads; JUnit gives each test a new directory.
	 */
	@TempDir
	Path dir;
	HomeScreen screen;

	@BeforeEach
	void open() throws Exception {
		// The window is built and shown on the event thread, and the test body starts only after
		// that returns.
		SwingUtilities.invokeAndWait(() -> {
			screen = new HomeScreen();
			screen.createUIAndRun();
		});
	}

	@AfterEach
	void close() {
		// Disposal is queued, not awaited; the next test's open() runs after it on the same event
		// thread.
		SwingUtilities.invokeLater(screen::dispose);
	}

	@Test
	void opensTheWindowWithItsControls() {
		// The predicate accepts any Logo, so this is the first one in a depth-first walk.
		Logo logo = find(screen.getContentPane(), Logo.class, c -> true);
		assertEquals(new Rectangle(0, 0, 120, 54), logo.getBounds());
		assertNotNull(logo.getIcon());
		// isShowing needs the component and all its ancestors to be visible on a displayed window;
		// the message names the one that fails.
		for (Component c : List.of(screen.apiKeyText, screen.apiKeyTextScrub, screen.numOfThread, screen.timeOut,
				screen.spinner, screen.testAPIButton, screen.viewLimitButton, screen.testAPIButtonScrub,
				screen.viewLimitButtonScrub, screen.selectFile, screen.resetButton)) {
			assertTrue(c.isShowing(), c.toString());
		}
	}

	@Test
	void testsTheValidationKey() throws Exception {
		testKey(screen.testAPIButton, screen.apiKeyText, KEY, "Test Passed");
	}

	@Test
	void testsTheScrubKey() throws Exception {
		testKey(screen.testAPIButtonScrub, screen.apiKeyTextScrub, SCRUB_KEY, "Test Scrub Passed");
	}

	/** A right key, then a wrong one, then none, in the same window. */
	void testKey(JButton button, JTextField field, String key, String passed) throws Exception {
		field.setText(key);
		// The click returns before the key check may finish, so the result label is polled.
		on(button::doClick);
		await(() -> screen.testAPISuccessLabel.isVisible() && passed.equals(screen.testAPISuccessLabel.getText()), passed);
		// A key the service doesn't know must hide the success label and show both failure texts.
		field.setText("no-such-key");
		on(button::doClick);
		await(() -> screen.testAPIFailureLabel.isVisible(), "the test to fail");
		assertFalse(screen.testAPISuccessLabel.isVisible());
		assertEquals("Please enter correct API Key", screen.enterAPIKeyLabel.getText());
		assertEquals("Test Failed. Please check your API Key or try again later", screen.testAPIFailureLabel.getText());
		// A blank field gets its own prompt, distinct from the wrong-key text above.
		field.setText("");
		on(button::doClick);
		await(() -> "Please enter API Key".equals(screen.enterAPIKeyLabel.getText()), "the empty key message");
	}

	@Test
	void showsTheValidationLimit() throws Exception {
		// The validation limit is shown as used over total. Since 0 are used, no other test may
		// spend queries on limit-key-4004.
		assertLimit(screen.viewLimitButton, screen.apiKeyText, "Used/Total : 0/5000");
	}

	@Test
	void showsTheScrubLimit() throws Exception {
		// The scrub limit is one number, the key's quota less its used queries.
		assertLimit(screen.viewLimitButtonScrub, screen.apiKeyTextScrub, "Usage Left: 5000");
	}

	void assertLimit(JButton button, JTextField field, String limit) throws Exception {
		field.setText("limit-key-4004");
		on(button::doClick);
		// The wait checks the text as well as visibility; both limit buttons share this one label.
		await(() -> screen.availableLimitLabel.isVisible() && !screen.availableLimitLabel.getText().isEmpty(), "the limit");
		assertEquals(limit, screen.availableLimitLabel.getText());
	}

	@Test
	void uploadsATxtAndACsvList() throws Exception {
		// Only lines holding an address count: the middle line has no @, so three lines give 2.
		upload("list.txt", "alice@mail.example\nno address here\nbob@mail.example\n");
		assertEquals("File Upload Successful: 2 emails uploaded", screen.uploadFileSuccessLabel.getText());
		// A successful upload reveals both job buttons.
		assertTrue(screen.validateUploadedEmailsButton.isVisible() && screen.scrubEmails.isVisible());
		// Reset between the uploads, so the second count starts from an empty list.
		on(screen.resetButton::doClick);
		// Four lines, but the header has no @, so 3 addresses.
		upload("list.csv", LIST);
		assertEquals("File Upload Successful: 3 emails uploaded", screen.uploadFileSuccessLabel.getText());
	}

	@Test
	void theFirstFieldWithAnAtIsTheKeyOfALine() throws Exception {
		// Two fields hold an @. In both file types the key is the first one, lower-cased.
		String line = "Ann,Ann@Mail.example,ref@mail.example";
		upload("list.txt", line + "\n");
		assertEquals(Set.of("ann@mail.example"), screen.content.keySet());
		on(screen.resetButton::doClick);
		upload("list.csv", line + "\n");
		assertEquals(Set.of("ann@mail.example"), screen.content.keySet());
	}

	@Test
	void validatesTheListAndRechecksTheUnknowns() throws Exception {
		upload("list.csv", LIST);
		// The key's query count before the run, read straight from TokenInfo, so the check below
		// counts only this run.
		int used = used("recheck-key-3003");
		// Allows two rechecks for each address left Unknown.
		validate("recheck-key-3003", 2);
		// Each status gets exactly one of the three rows.
		for (var counter : List.of(screen.validMailCountLabel, screen.invalidMailCountLabel, screen.unknownMailCountLabel)) {
			assertEquals("# of Records 1", counter.getText());
		}
		assertTrue(screen.jPanel.isVisible());
		// The panel's three labels give the good, bad and unknown counts in that order.
		assertEquals("1 1 1", screen.goodLabel.getText() + " " + screen.badLabel.getText() + " " + screen.unknownLabel.getText());
		// one query each for the valid and the invalid address; the unknown one is asked, handed to
		// the next server, and rechecked there twice
		assertEquals(used + 1 + 1 + 4, used("recheck-key-3003"));
	}

	@Test
	void scrubsTheList() throws Exception {
		upload("list.csv", LIST);
		// A scrub has two outcomes: Good counts as valid and Bad as invalid, so Nobody is valid
		// here, although validation rejects its mailbox.
		scrub();
		assertEquals("# of Records 2", screen.validMailCountLabel.getText());
		assertEquals("# of Records 1", screen.invalidMailCountLabel.getText());
		assertEquals("2 1", screen.goodLabel.getText() + " " + screen.badLabel.getText());
	}

	@Test
	void aScrubOfALongListCountsEveryAddress() throws Exception {
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			// Even i gets mail.example and odd i gets elsewhere.example, so 1500 of each.
			list.append("user").append(i).append(i % 2 == 0 ? "@mail.example\n" : "@elsewhere.example\n");
		}
		upload("long.txt", list.toString());
		scrub();
		// All 3000 must be counted, not only the first batch.
		assertEquals("# of Records 3000", screen.allMailCountLabel.getText());
	}

	/**
	 * stop() listens on the port each job calls, 5007 for the scrub and 5002 for the validation;
	 * api.host moves only the host.
	 */
	@Test
	void stopEndsTheWaitAndTheRun() throws Exception {
		// three addresses on one thread: Stop while the first is asked, and the others never are
		assertEquals(1, stop(screen.scrubEmails, 5007));
		// the validation asks the first address again on the server that it is handed to
		assertEquals(2, stop(screen.validateUploadedEmailsButton, 5002));
	}

	/**
	 * Runs the job against a service on 127.0.0.2 that passes the key test and never answers an
	 * address, and stops it; returns how many addresses the service was asked.
	 */
	int stop(JButton job, int port) throws Exception {
		upload("list.txt", "a@mail.example\nb@mail.example\nc@mail.example\n");
		// One thread and no rechecks keep the run to one address at a time.
		screen.numOfThread.setText("1");
		// Two seconds, under the handler's four-second sleep, so no address reply arrives in time.
		screen.timeOut.setText("2");
		screen.spinner.setValue(0);
		screen.apiKeyText.setText(KEY);
		screen.apiKeyTextScrub.setText(SCRUB_KEY);
		AtomicInteger asked = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", port), 0);
		server.createContext("/", ex -> {
			// Key checks end in TokenInfo and pass with status OK. Every other path counts as an
			// address query, which is counted and left hanging.
			if (ex.getRequestURI().getPath().endsWith("TokenInfo")) {
				byte[] body = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else {
				asked.incrementAndGet();
				try {
					// Interruption is ignored, and the exchange is closed afterwards with no
					// response sent.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
				}
			}
			ex.close();
		});
		// A cached pool gives each request its own thread, so a sleeping address query doesn't
		// hold up later requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// While this is set, HttpUtil sends every request to this host, keeping the job's port and
		// path.
		System.setProperty("api.host", "127.0.0.2");
		try {
			on(job::doClick);
			// Stop is pressed only once the service has seen an address query.
			await(() -> asked.get() > 0, "the first address");
			await(() -> screen.stopValidation.isShowing(), "the Stop button to show");
			on(screen.stopValidation::doClick);
			// After Stop, the download buttons appear and the Stop button hides.
			await(() -> screen.downloadRaw.isVisible(), "the download buttons");
			assertFalse(screen.stopValidation.isVisible());
			// selectFile enabled again marks the end of the run.
			await(() -> screen.selectFile.isEnabled(), "the run to end");
			return asked.get();
		} finally {
			System.setProperty("api.host", "127.0.0.1");
			server.stop(0);
		}
	}

	@Test
	void downloadsTheFullResult() throws Exception {
		upload("list.csv", LIST);
		validate(KEY, 0);
		// The same button writes by file name: a .csv name gives the row plus status and a short
		// code.
		assertLines(save(screen.downloadRaw, "all.csv"), "Alice,Alice@mail.example,Valid,OK",
				"Nobody,nobody@mail.example,Invalid,Bogus", "Out,someone@elsewhere.example,Unknown,MailServerNotReached");
		// A .txt name gives an empty field after the row, then the status and the service's full
		// status code.
		assertLines(save(screen.downloadRaw, "all.txt"), "Alice,Alice@mail.example,,Valid,OKMailbox",
				"Nobody,nobody@mail.example,,Invalid,BogusNoMailbox",
				"Out,someone@elsewhere.example,,Unknown,MailServerNotReached");
	}

	@Test
	void eachStatusDownloadHoldsTheLinesOfItsStatus() throws Exception {
		upload("list.csv", LIST);
		validate(KEY, 0);
		assertLines(save(screen.downloadValid, "valid.csv"), "Alice,Alice@mail.example,Valid,OK");
		// The Valid and Invalid downloads in .txt form keep only the source row and a trailing
		// comma.
		assertLines(save(screen.downloadValid, "valid.txt"), "Alice,Alice@mail.example,");
		assertLines(save(screen.downloadInvalid, "invalid.csv"), "Nobody,nobody@mail.example,Invalid,Bogus");
		assertLines(save(screen.downloadInvalid, "invalid.txt"), "Nobody,nobody@mail.example,");
		// The Unknown download has the five-field form even under a .csv name.
		assertLines(save(screen.downloadUnknown, "unknown.csv"), "Out,someone@elsewhere.example,,Unknown,MailServerNotReached");
	}

	@Test
	void afterAScrubTheValidAndInvalidDownloadsHoldGoodAndBad() throws Exception {
		upload("list.csv", LIST);
		scrub();
		// After a scrub, the valid download holds the Good rows and the invalid one holds the Bad
		// row with its BadDomain code.
		assertLines(save(screen.downloadValid, "good.txt"), "Alice,Alice@mail.example,", "Nobody,nobody@mail.example,");
		assertLines(save(screen.downloadInvalid, "bad.csv"), "Out,someone@elsewhere.example,Bad,BadDomain");
	}

	@Test
	void anUploadAfterAScrubStartsAfresh() throws Exception {
		upload("list.csv", LIST);
		scrub();
		// The .txt row has no name column, so its download line starts at the address.
		upload("more.txt", "carol@shop.example\n");
		validate(KEY, 0);
		// both files' addresses, each once, as the validation answered them
		assertLines(save(screen.downloadRaw, "all.txt"), "Alice,Alice@mail.example,,Valid,OKMailbox",
				"Nobody,nobody@mail.example,,Invalid,BogusNoMailbox",
				"Out,someone@elsewhere.example,,Unknown,MailServerNotReached", "carol@shop.example,Valid,OKMailbox");
	}

	@Test
	void sendsTheUnknownsByFtp() throws Exception {
		upload("list.csv", LIST);
		validate(KEY, 0);
		// Text without an @ is refused with this message.
		assertEquals("your email invalid", sendUnknowns("not an address"));
		assertEquals("Upload complete", sendUnknowns("me@mail.example"));
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1");
		assertTrue(ftp.login("FTP_USER", "FTP_PASSWORD"));
		ftp.enterLocalPassiveMode();
		// The name is Unknowns-, 14 digits, the key, a dash, the address and .csv. Equal-length
		// digits sort in numeric order, so the last match has the largest stamp, even when earlier
		// runs left files behind.
		String name = Arrays.stream(ftp.listFiles()).map(FTPFile::getName)
				.filter(n -> n.matches("Unknowns-\\d{14}" + KEY + "-me@mail\\.example\\.csv")).sorted()
				.reduce((a, b) -> b).orElseThrow();
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile(name, stored));
		ftp.disconnect();
		// Only the Unknown row is sent, in its five-field form, ending in a newline.
		assertEquals("Out,someone@elsewhere.example,,Unknown,MailServerNotReached\n", stored.toString("UTF-8"));
	}

	@Test
	void resetClearsTheListAndTheResults() throws Exception {
		upload("list.csv", LIST);
		validate(KEY, 0);
		on(screen.resetButton::doClick);
		// Reset must empty both the uploaded list and the stored replies.
		assertTrue(screen.content.isEmpty() && screen.responses.isEmpty());
		for (Component c : List.of(screen.downloadRaw, screen.downloadValid, screen.validMailCountLabel, screen.jPanel,
				screen.uploadFileSuccessLabel)) {
			assertFalse(c.isVisible(), c.toString());
		}
	}

	/** Types the address into the dialog of "Upload Unknown to us to verify"; returns the message that follows. */
	String sendUnknowns(String email) throws Exception {
		// Queued rather than awaited: the click opens a modal dialog whose call returns only once
		// the dialog closes, and this thread is the one that closes it.
		SwingUtilities.invokeLater(screen.uploadFTP::doClick);
		// getWantsInput picks out the input dialog from the message that follows it.
		JOptionPane input = await(JOptionPane.class, JOptionPane::getWantsInput);
		on(() -> {
			find(input, JTextField.class, c -> true).setText(email);
			find(input, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		// The reply is a plain message dialog whose message is a String.
		JOptionPane message = await(JOptionPane.class, p -> !p.getWantsInput() && p.getMessage() instanceof String);
		on(() -> find(message, JButton.class, b -> "OK".equals(b.getText())).doClick());
		return (String) message.getMessage();
	}

	void upload(String name, String text) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.writeString(file.toPath(), text);
		// This chooser selects the file and approves it without showing a dialog.
		screen.fc = new JFileChooser() {
			@Override
			public int showDialog(Component parent, String approveButtonText) {
				setSelectedFile(file);
				return APPROVE_OPTION;
			}
		};
		// Cleared first, or the wait below could pass on the previous upload's message.
		screen.uploadFileSuccessLabel.setText("");
		on(screen.selectFile::doClick);
		await(() -> screen.uploadFileSuccessLabel.getText().endsWith("uploaded"), "the upload");
	}

	void validate(String key, int rechecks) throws Exception {
		screen.apiKeyText.setText(key);
		// The spinner holds the number of rechecks for Unknown addresses.
		screen.spinner.setValue(rechecks);
		on(screen.validateUploadedEmailsButton::doClick);
		// The valid count label showing is taken as the end of the run.
		await(() -> screen.validMailCountLabel.isVisible(), "the validation");
	}

	void scrub() throws Exception {
		screen.apiKeyTextScrub.setText(SCRUB_KEY);
		on(screen.scrubEmails::doClick);
		await(() -> screen.validMailCountLabel.isVisible(), "the scrub");
	}

	/** Clicks a download button and approves its save dialog with the given name. */
	File save(JButton button, String name) throws Exception {
		File file = dir.resolve(name).toFile();
		// Queued for the same reason as the FTP click: the save dialog is modal.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = await(JFileChooser.class, c -> true);
		on(() -> {
			// Sets the name and approves the selection, as a user would. The file may be written
			// later, so assertLines polls for it.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return file;
	}

	/** Waits for the file to hold these lines, in any order, after the byte order mark if any. */
	static void assertLines(File file, String... expected) throws Exception {
		// Both sides are sorted, so line order doesn't matter.
		List<String> want = Arrays.stream(expected).sorted().toList();
		long end = System.currentTimeMillis() + 10000;
		List<String> got = null;
		// Reads every 100 ms until the lines match or 10 seconds pass. got stays null while the
		// file is missing, and the last read is what the assertion reports.
		while (System.currentTimeMillis() < end && !want.equals(got)) {
			Thread.sleep(100);
			if (file.exists()) {
				// This removes every U+FEFF, not only a leading one.
				got = Files.readString(file.toPath(), StandardCharsets.UTF_8).replace("\uFEFF", "").lines().sorted().toList();
			}
		}
		assertEquals(want, got, file.getName());
	}

	static int used(String key) throws Exception {
		return Integer.parseInt(JacksonPojoMapper.fromJson(HttpUtil.httpGET("http://127.0.0.1:5002/CheckEmail/" + key
				+ "/TokenInfo").getResponse(), LimitResponse.class).actualQueryCount);
	}

	static void on(Runnable r) throws Exception {
		// Runs r on the event thread and waits for it; an exception from r comes back wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(r);
	}

	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Checks every 50 ms for up to 20 seconds; fail throws, which ends the loop.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** Waits for a dialog on screen that holds such a component. */
	static <T extends Component> T await(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
		// A one-slot array lets the lambda hand back the match it found.
		Object[] found = new Object[1];
		await(() -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs are searched, and the assignment keeps the match that ends
				// the wait.
				if (w instanceof JDialog && w.isShowing() && (found[0] = find(w, type, test)) != null) {
					return true;
				}
			}
			return false;
		}, type.getSimpleName());
		return type.cast(found[0]);
	}

	static <T extends Component> T find(Container in, Class<T> type, java.util.function.Predicate<T> test) {
		// A depth-first, pre-order search: each child is tested before its own children, and the
		// first match wins; null if none.
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			T inner = c instanceof Container ? find((Container) c, type, test) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
