/*
 * Runs UsageTrackerRestAPI against a fresh in-memory Usage Tracker started for each test. It
 * covers uploading every record form, reading and counting with and without a query, deleting, the
 * metadata lists, reports, filter ratings, the authentication headers sent, and the main method's
 * demo. The server derives every answer from the uploaded records, so each expected value is
 * worked out by hand from the records the test itself sends.
 */
package org.cytato.accounting.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.cytato.accounting.datamodel.AbstractDelegateUsageRecord;
import org.cytato.accounting.datamodel.NamedElement;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.reports.Report;
import org.cytato.accounting.datamodel.reports.aggregation.AggregatedResult;
import org.cytato.accounting.security.authn.HTTPBasicAuthentication;
import org.cytato.accounting.ut.server.UsageTrackerStub;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

public class UsageTrackerRestAPITest {

	private static final String SCOPE = "/testing/vo1";

	private HttpServer server;
	private String uri;
	private UsageTrackerRestAPI ut;

	/**
	 * Port 0 lets the system pick a free port, so each test gets its own empty server and no
	 * records carry over between tests.
	 */
	@Before
	public void startTracker() throws Exception {
		server = UsageTrackerStub.start(0);
		uri = "http://localhost:" + server.getAddress().getPort() + "/usagetracker/rest";
		ut = new UsageTrackerRestAPI(uri);
	}

	@After
	public void stopTracker() {
		// A delay of 0 closes the server at once without waiting for exchanges still in progress.
		server.stop(0);
	}

	/**
	 * The consumer id is derived as "consumer." plus the owner, so tests can predict the tracked
	 * consumers. The network-in amount becomes the overallNetworkIn property that reports sum. The
	 * start is parsed in the default time zone.
	 */
	private static RawUsageRecord record(String owner, String scope, String start, long networkIn) throws Exception {
		RawUsageRecord record = new RawUsageRecord();
		record.setResourceType("task");
		record.setResourceOwner(owner);
		record.setConsumerId("consumer." + owner);
		record.setResourceScope(scope);
		record.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start));
		record.setResourceSpecificProperty("overallNetworkIn", String.valueOf(networkIn));
		return record;
	}

	/**
	 * Compares objects by their toString text as a set, so the order the server returns them in
	 * does not matter.
	 */
	private static Set<String> texts(Collection<?> objects) {
		return objects.stream().map(Object::toString).collect(Collectors.toSet());
	}

	private static Set<String> names(Collection<? extends NamedElement> elements) {
		return elements.stream().map(NamedElement::getName).collect(Collectors.toSet());
	}

	@Test
	public void uploadsRecordsOfEveryKind() throws Exception {
		RawUsageRecord raw = record("user.alpha", SCOPE, "2013-01-01 10:00", 1);
		// The static type UsageRecord decides which insertUsageRecord overload this record goes
		// through.
		UsageRecord plain = record("user.bravo", SCOPE, "2013-01-02 10:00", 2);
		// An anonymous subclass is enough here; only its delegate raw record is filled in.
		AbstractDelegateUsageRecord typed = new AbstractDelegateUsageRecord() {
		};
		typed.getDelegateUR().setResourceType("job");
		List<UsageRecord> bulk = Arrays.asList(record("user.charlie", SCOPE, "2013-01-03 10:00", 3),
				record("user.delta", SCOPE, "2013-01-04 10:00", 4));
		ut.insertUsageRecord(raw);
		ut.insertUsageRecord(plain);
		ut.insertUsageRecord(typed);
		ut.insertUsageRecords(bulk);
		// The typed record is expected back as its delegate raw record, not as the wrapper.
		List<Object> sent = new ArrayList<Object>(Arrays.asList(raw, plain, typed.getDelegateUR()));
		sent.addAll(bulk);
		// A null query asks for all records.
		assertEquals(texts(sent), texts(ut.getUsageRecords(null)));
	}

	@Test
	public void readsRecordsBackWithAndWithoutQuery() throws Exception {
		RawUsageRecord alpha = record("user.alpha", SCOPE, "2013-01-01 10:00", 1);
		RawUsageRecord bravo = record("user.bravo", SCOPE, "2013-01-01 10:00", 2);
		ut.insertUsageRecords(Arrays.asList(alpha, bravo));
		assertEquals(2, ut.getUsageRecords(null).size());
		// The query form is field=value; only bravo's record has resourceOwner user.bravo.
		assertEquals(texts(Arrays.asList(bravo)), texts(ut.getUsageRecords("resourceOwner=user.bravo")));
	}

	@Test
	public void countsRecordsWithAndWithoutQuery() throws Exception {
		ut.insertUsageRecords(Arrays.asList(record("user.alpha", SCOPE, "2013-01-01 10:00", 1),
				record("user.bravo", SCOPE, "2013-01-01 10:00", 2)));
		assertEquals(2, ut.getNumberOfRecords(null));
		// The rsp: prefix addresses a resource-specific property; only the second record has
		// overallNetworkIn 2.
		assertEquals(1, ut.getNumberOfRecords("rsp:overallNetworkIn=2"));
	}

	@Test
	public void deletesOneRecordThenAll() throws Exception {
		RawUsageRecord alpha = record("user.alpha", SCOPE, "2013-01-01 10:00", 1);
		RawUsageRecord bravo = record("user.bravo", SCOPE, "2013-01-01 10:00", 2);
		ut.insertUsageRecords(Arrays.asList(alpha, bravo));
		// Deletes a single record, after which only bravo remains; clear then empties the store,
		// so the count drops to 0.
		ut.deleteUsageRecord(alpha);
		assertEquals(texts(Arrays.asList(bravo)), texts(ut.getUsageRecords(null)));
		ut.clear();
		assertEquals(0, ut.getNumberOfRecords(null));
	}

	@Test
	public void tellsWhatItTracks() throws Exception {
		RawUsageRecord alpha = record("user.alpha", SCOPE, "2013-01-01 10:00", 1);
		// The creator id counts as a user too, so two records yield three users.
		alpha.setCreatorId("user.charlie");
		RawUsageRecord bravo = record("user.bravo", "/testing/vo2", "2013-01-01 10:00", 2);
		bravo.setResourceType("job");
		// Taken before the upload, so every reported last-update time must be at or after it.
		Date before = new Date();
		ut.insertUsageRecords(Arrays.asList(alpha, bravo));
		assertEquals(Set.of("user.alpha", "user.bravo", "user.charlie"), names(ut.getUsers()));
		assertEquals(Set.of("consumer.user.alpha", "consumer.user.bravo"), names(ut.getTrackedConsumers()));
		assertEquals(Set.of("task", "job"), names(ut.getTrackedResourceTypes()));
		assertEquals(Set.of(SCOPE, "/testing/vo2"), names(ut.getTrackedResourceScopes()));
		Collection<UpdateInfo> updates = ut.getUpdateInfo();
		// Expects one update entry per tracked resource type, whatever the scope.
		assertEquals(Set.of("task", "job"), updates.stream().map(UpdateInfo::getResourceType).collect(Collectors.toSet()));
		for (UpdateInfo update : updates)
			assertFalse(update.getLastUpdate().before(before));
	}

	// task traffic of two owners: one record of another scope, one of another type, one out of the period
	private Report uploadTrafficAndAskByOwner() throws Exception {
		RawUsageRecord job = record("user.alpha", SCOPE, "2013-01-01 10:00", 7000);
		job.setResourceType("job");
		// Only three records pass the report: alpha 100 and bravo 200 on 1 January, and alpha 3 on
		// 3 January. The 4000, 7000 and 50000 amounts are filtered out.
		ut.insertUsageRecords(Arrays.asList(record("user.alpha", SCOPE, "2013-01-01 10:00", 100),
				record("user.bravo", SCOPE, "2013-01-01 20:00", 200), record("user.alpha", SCOPE, "2013-01-03 10:00", 3),
				record("user.alpha", "/testing/vo2", "2013-01-01 10:00", 4000), job,
				record("user.alpha", SCOPE, "2014-01-01 10:00", 50000)));
		Report report = new Report();
		report.setResourceType("task");
		report.setReportType("network-traffic");
		report.setReportProperty("rsp:overallNetworkIn");
		// With a daily granule and the owner as the dimension, records are summed per day and per
		// owner.
		report.setAggregationGranule("day");
		report.setDimension("resourceOwner");
		report.setFilters(Map.of("resourceScope", Arrays.asList(SCOPE)));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		report.setStartPeriod(day.parse("2013-01-01"));
		report.setEndPeriod(day.parse("2013-12-31"));
		return report;
	}

	@Test
	public void reportsSumsPerDimensionAndGranuleInTimeOrder() throws Exception {
		Collection<AggregatedResult> results = ut.getReport(uploadTrafficAndAskByOwner());
		// Three groups result: 1 Jan alpha 100, 1 Jan bravo 200, 3 Jan alpha 3. The list must come
		// in time order, then by owner within a day, with values as doubles.
		assertEquals(Arrays.asList("user.alpha 100.0", "user.bravo 200.0", "user.alpha 3.0"), results.stream()
				.map(result -> result.getDimensionValue() + " " + result.getValue()).collect(Collectors.toList()));
	}

	@Test
	public void ratesDimensionValuesHighestFirst() throws Exception {
		// The rating sums over the whole period: alpha gives 100 + 3 = 103 and bravo gives 200.
		// Sorted highest first, bravo leads.
		assertEquals(Arrays.asList("user.bravo 200.0", "user.alpha 103.0"),
				ut.getFilterRating(uploadTrafficAndAskByOwner()).getRating().stream()
						.map(entry -> entry.getEntry() + " " + entry.getValue()).collect(Collectors.toList()));
	}

	@Test
	public void sendsCredentialsAndDelegator() throws Exception {
		List<Headers> received = new ArrayList<Headers>();
		// A bare header-recording server replaces the tracker here. It answers every request with
		// the single byte '0', which the client reads as a count of zero.
		HttpServer headers = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		headers.createContext("/", exchange -> {
			received.add(exchange.getRequestHeaders());
			// The declared length of 1 matches the one byte written next.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('0');
			exchange.close();
		});
		headers.start();
		String headersUri = "http://localhost:" + headers.getAddress().getPort();
		UsageTrackerRestAPI user = new UsageTrackerRestAPI(headersUri);
		user.setUserToken("user.alpha", "secret");
		user.getNumberOfRecords(null);
		UsageTrackerRestAPI delegate = new UsageTrackerRestAPI(headersUri);
		delegate.setUserToken("user.alpha", "secret", "user.bravo");
		delegate.getNumberOfRecords(null);
		// Both requests have completed by now, so received holds two header sets in call order.
		headers.stop(0);
		// Both clients were given the same name and password, so the Basic Authorization value
		// must be the same for both.
		assertEquals("Basic dXNlci5hbHBoYTpzZWNyZXQ=", received.get(0).getFirst("Authorization"));
		// Without a third argument no delegator header is sent; with one, the header carries that
		// name.
		assertNull(received.get(0).getFirst(HTTPBasicAuthentication.DELEGATOR_HEADER));
		assertEquals("Basic dXNlci5hbHBoYTpzZWNyZXQ=", received.get(1).getFirst("Authorization"));
		assertEquals("user.bravo", received.get(1).getFirst(HTTPBasicAuthentication.DELEGATOR_HEADER));
	}

	@Test
	public void mainRatesTheTrafficOfTheRecordsItUploads() throws Exception {
		// System.out is swapped for a buffer so the printed output of main can be inspected;
		// finally restores it even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			UsageTrackerRestAPI.main(new String[] { uri });
		} finally {
			System.setOut(out);
		}
		// main is expected to have uploaded 500 records to the tracker at uri.
		assertEquals(500, ut.getNumberOfRecords(null));
		// Recomputes the expected traffic from what main uploaded: the sum of overallNetworkIn
		// over task records starting before 1 June 2013.
		Date end = new SimpleDateFormat("yyyy-MM-dd").parse("2013-06-01");
		double traffic = 0;
		for (UsageRecord record : ut.getUsageRecords("resourceType=task"))
			if (((RawUsageRecord) record).getStartTime().before(end))
				traffic += Double.parseDouble(((RawUsageRecord) record).getResourceSpecificProperty("overallNetworkIn"));
		assertTrue(printed.toString().contains("AggregatedResult ["));
		// The scope's printed line must show exactly this sum in Java's double text form, on a
		// line of its own.
		assertTrue(printed.toString().contains("\n" + SCOPE + " - " + traffic + "\n"));
	}
}
