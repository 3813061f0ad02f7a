/*
 * Checks that a raw usage record refuses a start later than its end, whichever of the two is set
 * first.
 */
package org.cytato.accounting.datamodel;

import static org.junit.Assert.assertThrows;

import java.util.Date;

import org.cytato.accounting.exception.InvalidValueException;
import org.junit.Test;

public class RawUsageRecordTest {

	@Test
	public void refusesStartAfterEnd() throws Exception {
		Date earlier = new Date(1000), later = new Date(2000);
		RawUsageRecord ended = new RawUsageRecord();
		ended.setEndTime(earlier);
		assertThrows(InvalidValueException.class, () -> ended.setStartTime(later));
		// Uses a fresh record for the reverse order: with only the start at 2000 ms, an end at
		// 1000 ms must be refused.
		RawUsageRecord started = new RawUsageRecord();
		started.setStartTime(later);
		assertThrows(InvalidValueException.class, () -> started.setEndTime(earlier));
	}
}
