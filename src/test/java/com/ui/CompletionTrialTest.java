/*
 * Launches com.ui.Test as a child JVM with this test's own java executable and class path, sharing
 * its console, and passes only if it exits with 0 within 60 seconds.
 */
package com.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CompletionTrialTest {

	@Test
	void theTrialRunsAndEnds() throws Exception {
		Process trial = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "com.ui.Test").inheritIO().start();
		try {
			assertTrue(trial.waitFor(60, TimeUnit.SECONDS), "com.ui.Test did not end");
			assertEquals(0, trial.exitValue());
		} finally {
			trial.destroyForcibly();
		}
	}
}
