/*
 * Provides message(), which runs a save on another thread and answers the MessageDialog it opens,
 * and uses it to check that saving into a missing folder is reported.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SerializerTest {

	/** Runs the job on its own thread and answers the message dialog it opens: its text, or null if none opened. */
	static String message(Runnable job) throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the message dialog needs a display");
		Thread opener = new Thread(job);
		opener.start();
		// Polls every 20 ms for up to 250 rounds, about 5 seconds, and stops early once the job's
		// thread has ended.
		for (int i = 0; i < 250 && opener.isAlive(); i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w instanceof MessageDialog && w.isVisible()) {
					String text = ((Label) ((MessageDialog) w).getComponent(0)).getText();
					((MessageDialog) w).buttonPressed("OK");
					opener.join(5000);
					return text;
				}
		}
		return null;
	}

	@Test
	void aSaveThatCannotWriteSaysSo(@TempDir File dir) throws Exception {
		String file = new File(dir, "missing/board.obj").getPath();
		assertNotNull(message(() -> Serializer.save(file, new Record())));
	}
}
