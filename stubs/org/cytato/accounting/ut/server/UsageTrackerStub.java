/*
 * Stand-in for the Usage Tracker service, which can't be had: a small in-memory server of the REST paths
 * that UsageTrackerRestAPI calls, computing every answer from the records it was sent. It accepts any
 * HTTP Basic credentials, standing in for the infrastructure's sign-in too, and logs who called.
 */
package org.cytato.accounting.ut.server;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.Consumer;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.ResourceScope;
import org.cytato.accounting.datamodel.ResourceType;
import org.cytato.accounting.datamodel.User;
import org.cytato.accounting.datamodel.adapter.EntryFilterRating;
import org.cytato.accounting.datamodel.reports.Report;
import org.cytato.accounting.datamodel.reports.aggregation.AggregatedResult;
import org.cytato.accounting.datamodel.reports.aggregation.FilterRating;
import org.cytato.accounting.security.authn.HTTPBasicAuthentication;
import org.cytato.accounting.ut.UpdateInfo;

import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.net.httpserver.HttpServer;

@Path("/")
@Produces("application/xml")
public class UsageTrackerStub implements ContainerRequestFilter {

	private static Logger logger = Logger.getLogger(UsageTrackerStub.class);

	private static final Map<String, String> GRANULES = Map.of("hour", "yyyyMMddHH", "day", "yyyyMMdd", "month",
			"yyyyMM", "year", "yyyy");

	// the JDK HttpServer's default executor serves one request at a time
	private Map<String, RawUsageRecord> records = new LinkedHashMap<String, RawUsageRecord>();
	private Map<String, Date> lastUpdates = new HashMap<String, Date>();

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		String authorization = request.getHeaderValue(HttpHeaders.AUTHORIZATION);
		if (authorization != null)
			logger.info(request.getMethod() + " " + request.getPath() + " by "
					+ new String(Base64.getDecoder().decode(authorization.substring("Basic ".length()))).split(":")[0]
					+ " on behalf of " + request.getHeaderValue(HTTPBasicAuthentication.DELEGATOR_HEADER));
		return request;
	}

	@POST
	@Path("usagerecords")
	@Produces("text/plain")
	public String insertUsageRecord(RawUsageRecord record) {
		records.put(record.getId(), record);
		lastUpdates.put(record.getResourceType(), new Date());
		return record.getId();
	}

	@GET
	@Path("usagerecords")
	public List<RawUsageRecord> getUsageRecords(@QueryParam("query") String query) {
		String[] condition = query == null ? null : query.split("=", 2);
		return records.values().stream()
				.filter(record -> condition == null || condition[1].equals(valueOf(record, condition[0])))
				.collect(Collectors.toList());
	}

	@GET
	@Path("usagerecords/records_size")
	@Produces("text/plain")
	public String getNumberOfRecords(@QueryParam("query") String query) {
		return String.valueOf(getUsageRecords(query).size());
	}

	@DELETE
	@Path("usagerecords")
	public void clear() {
		records.clear();
	}

	@DELETE
	@Path("usagerecords/{id}")
	public void deleteUsageRecord(@PathParam("id") String id) {
		records.remove(id);
	}

	@GET
	@Path("meta/update_info")
	public List<UpdateInfo> getUpdateInfo() {
		return distinct("resourceType").map(type -> new UpdateInfo(type, lastUpdates.get(type)))
				.collect(Collectors.toList());
	}

	@GET
	@Path("meta/users")
	public List<User> getUsers() {
		return distinct("resourceOwner", "creatorId").map(User::new).collect(Collectors.toList());
	}

	@GET
	@Path("meta/consumers")
	public List<Consumer> getTrackedConsumers() {
		return distinct("consumerId").map(Consumer::new).collect(Collectors.toList());
	}

	@GET
	@Path("meta/resource_types")
	public List<ResourceType> getTrackedResourceTypes() {
		return distinct("resourceType").map(ResourceType::new).collect(Collectors.toList());
	}

	@GET
	@Path("meta/resource_scopes")
	public List<ResourceScope> getTrackedResourceScopes() {
		return distinct("resourceScope").map(ResourceScope::new).collect(Collectors.toList());
	}

	@POST
	@Path("reports/{resourceType}/{reportType}")
	public List<AggregatedResult> getReport(@PathParam("resourceType") String resourceType, Report report) {
		SimpleDateFormat granule = new SimpleDateFormat(GRANULES.get(report.getAggregationGranule()));
		Map<String, AggregatedResult> results = new TreeMap<String, AggregatedResult>();
		for (RawUsageRecord record : select(resourceType, report)) {
			String start = granule.format(record.getStartTime());
			String dimensionValue = valueOf(record, report.getDimension());
			results.computeIfAbsent(start + " " + dimensionValue,
					key -> new AggregatedResult(dimensionValue, granule.parse(start, new ParsePosition(0))))
					.add(reportedValue(record, report));
		}
		return new ArrayList<AggregatedResult>(results.values());
	}

	@POST
	@Path("filters/{resourceType}/{reportType}")
	public FilterRating getFilterRating(@PathParam("resourceType") String resourceType, Report report) {
		Map<String, Double> values = new HashMap<String, Double>();
		for (RawUsageRecord record : select(resourceType, report))
			values.merge(valueOf(record, report.getDimension()), reportedValue(record, report), Double::sum);
		FilterRating rating = new FilterRating();
		values.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed())
				.forEach(entry -> rating.getRating().add(new EntryFilterRating(entry.getKey(), entry.getValue())));
		return rating;
	}

	// the records of the resource type that started in the report's period and pass all its filters
	private List<RawUsageRecord> select(String resourceType, Report report) {
		return records.values().stream()
				.filter(record -> resourceType.equals(record.getResourceType()) && record.getStartTime() != null
						&& !record.getStartTime().before(report.getStartPeriod())
						&& !record.getStartTime().after(report.getEndPeriod())
						&& report.getFilters().entrySet().stream()
								.allMatch(filter -> filter.getValue().contains(valueOf(record, filter.getKey()))))
				.collect(Collectors.toList());
	}

	private static double reportedValue(RawUsageRecord record, Report report) {
		return Double.parseDouble(valueOf(record, report.getReportProperty()));
	}

	private Stream<String> distinct(String... names) {
		return records.values().stream().flatMap(record -> Stream.of(names).map(name -> valueOf(record, name)))
				.filter(Objects::nonNull).distinct().sorted();
	}

	// a record's value by name: a field, or rsp:PROPERTY for a resource-specific property
	private static String valueOf(RawUsageRecord record, String name) {
		if (name.startsWith("rsp:"))
			return record.getResourceSpecificProperty(name.substring("rsp:".length()));
		return switch (name) {
		case "id" -> record.getId();
		case "resourceType" -> record.getResourceType();
		case "consumerId" -> record.getConsumerId();
		case "creatorId" -> record.getCreatorId();
		case "resourceOwner" -> record.getResourceOwner();
		case "resourceScope" -> record.getResourceScope();
		default -> throw new WebApplicationException(400);
		};
	}

	public static HttpServer start(int port) throws IOException {
		UsageTrackerStub stub = new UsageTrackerStub();
		ResourceConfig config = new DefaultResourceConfig();
		config.getSingletons().add(stub);
		config.getContainerRequestFilters().add(stub);
		HttpServer server = HttpServerFactory.create("http://localhost:" + port + "/usagetracker/rest", config);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		logger.info("Usage Tracker stand-in serving http://localhost:" + server.getAddress().getPort()
				+ "/usagetracker/rest");
	}
}
