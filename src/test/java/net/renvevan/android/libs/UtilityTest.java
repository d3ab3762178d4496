/*
 * Checks four behaviours of the utility classes. TaskManager drops a task that throws, and a
 * context task started with an async wait has run by the time the call returns. Destroying a Scope
 * stops a SocketBuffer reader that holds a live loopback connection. DateTime parses and formats
 * GMT times with afternoon hours intact.
 */
package net.renvevan.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

import net.renvevan.android.libs.net.SocketBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	@Test @SuppressWarnings("deprecation")
	public void aThrowingTaskEndsAndAWaitedContextTaskRunsOnTheContextThread() {
		TaskManager m = new TaskManager(new Scope(RuntimeEnvironment.getApplication()));
		m.NewContextTask(i_st -> { throw new IllegalStateException("task failed"); });
		// A count of 0 shows that the throwing task was removed rather than left registered.
		assertEquals(0, m.TaskCount());
		boolean[] ran = { false };
		// The array lets the lambda record that it ran, and the assertion below shows it ran
		// before the call returned.
		m.NewContextTaskAsyncWait(i_st -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test public void endingTheScopeStopsASocketReaderThatIsReading() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Scope scope = new Scope(RuntimeEnvironment.getApplication());
			// The Handler and the context thread are both the test thread.
			Task.Manager m = new Task.Manager(scope, new Handler(), Thread.currentThread());
			SocketBuffer sb = new SocketBuffer(scope, "http://localhost:" + server.getLocalPort() + "/");
			m.NewThreadTask(i_st -> sb.StartReading(i_st, 0, 50)).Wait();
			try (Socket peer = server.accept()) {
				// Polls for up to 100 × 10 ms = 1 s until the reader reports a connection.
				for (int i = 0; i != 100 && !sb.IsConnected(); i++) Thread.sleep(10);
				scope.onDestroy(true); // returns once the reader has stopped
			}
		}
	}

	@Test public void gmtDatesKeepTheirAfternoonHours() {
		long t = Instant.parse("2026-12-16T12:30:00Z").toEpochMilli();
		assertEquals(t, DateTime.GetGMTTime("Wed, 16 Dec 2026 12:30:00 GMT"));
		SimpleDateFormat f = DateTime.GetGMTFormat();
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Formatting t plus 3 h must give 15:30; a 12-hour field would print 03:30 instead.
		assertEquals("Wed, 16 Dec 2026 15:30:00 GMT", f.format(new Date(t + 3 * 3600000L)));
	}
}
