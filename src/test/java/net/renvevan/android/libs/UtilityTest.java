package net.renvevan.android.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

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
		assertEquals(0, m.TaskCount());
		boolean[] ran = { false };
		m.NewContextTaskAsyncWait(i_st -> ran[0] = true);
		assertTrue(ran[0]);
	}

	@Test public void gmtDatesKeepTheirAfternoonHours() {
		long t = Instant.parse("2026-12-16T12:30:00Z").toEpochMilli();
		assertEquals(t, DateTime.GetGMTTime("Wed, 16 Dec 2026 12:30:00 GMT"));
		SimpleDateFormat f = DateTime.GetGMTFormat();
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		assertEquals("Wed, 16 Dec 2026 15:30:00 GMT", f.format(new Date(t + 3 * 3600000L)));
	}
}
