/*
 * Wraps a usage-tracking REST service with a Jersey 1 client, and includes a small driver that
 * fills the service with random test records and queries it. Each request method rebuilds the
 * resource from the stored base URI, appends a fixed path, and then either posts a record or
 * report as the body, or reads back an array that it copies into a collection.
 * Basic-authentication filters from setUserToken go on the shared client, so requests built after
 * that call carry the credentials. The static generators build RawUsageRecord objects from
 * shuffled value lists and random calendar dates and upload them one by one, and main then asks
 * for an aggregated report and a filter rating.
 */
package org.cytato.accounting.ut;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.net.URI;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;

import javax.ws.rs.core.UriBuilder;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.AbstractDelegateUsageRecord;
import org.cytato.accounting.datamodel.Consumer;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.ResourceScope;
import org.cytato.accounting.datamodel.ResourceType;
import org.cytato.accounting.datamodel.ResourceTypes;
import org.cytato.accounting.datamodel.UsageRecord;
import org.cytato.accounting.datamodel.User;
import org.cytato.accounting.datamodel.adapter.EntryFilterRating;
import org.cytato.accounting.datamodel.reports.Report;
import org.cytato.accounting.datamodel.reports.aggregation.AggregatedResult;
import org.cytato.accounting.datamodel.reports.aggregation.FilterRating;
import org.cytato.accounting.exception.InvalidValueException;
import org.cytato.accounting.security.authn.HTTPBasicAuthentication;

public class UsageTrackerRestAPI {

	private static Logger logger=Logger.getLogger(UsageTrackerRestAPI.class);
	
	/**
	 * Resource for the base URI, set by the constructor and replaced from uri at the start of each
	 * method that sends a request, so any value lasts only until the next call.
	 */
	private WebResource service;
	/**
	 * Shared Jersey client; every resource made from it inherits its filters, which is why request
	 * methods recreate service after setUserToken has added authentication.
	 */
	private Client client;

	private String uri;

	/**
	 * Only builds the client and the first resource; no request is sent, so an unreachable host
	 * shows up only on the first call, while a string that is not a valid URI makes UriBuilder
	 * throw here.
	 */
	public UsageTrackerRestAPI(String uri){
		ClientConfig config = new DefaultClientConfig();

		client = Client.create(config);
		this.uri=uri;
		service=client.resource(getBaseURI(this.uri));
	}

	private static URI getBaseURI(String uri) {
		return UriBuilder.fromUri(uri).build();
	}

	/**
	 * Sends one POST per record in iteration order; if a post throws, the loop stops and the
	 * records already posted stay on the server.
	 */
	public void insertUsageRecords(Collection<UsageRecord> records){
		service = client.resource(uri);
		logger.debug("bulk upload of "+records.size()+" usage records...");

		for(UsageRecord ur:records)
			insertUsageRecord(ur);
		logger.debug("bulk upload completed");
	}


	/**
	 * POSTs the record as an XML body to usagerecords, accepting a plain-text reply that is not
	 * read.
	 */
	public void insertUsageRecord(UsageRecord ur){
		service = client.resource(uri);
		logger.debug("uploading usage record "+ur.getId()+"...");

		service.path("usagerecords").accept("text/plain").type("application/xml")
		.post(ur);

		logger.debug("uploaded");

	}

	/**
	 * Unwraps the delegate and uploads the inner record through the UsageRecord overload.
	 */
	public void insertUsageRecord(AbstractDelegateUsageRecord ur){
		insertUsageRecord(ur.getDelegateUR());
	}

	/**
	 * Same request as the UsageRecord overload, picked at compile time when the static type is
	 * RawUsageRecord, as in the generators.
	 */
	public void insertUsageRecord(RawUsageRecord ur){
		service = client.resource(uri);
		logger.debug("uploading usage record "+ur.getId()+"...");

		service.path("usagerecords").accept("text/plain").type("application/xml")
		.post(ur);

		logger.debug("uploaded");

	}

	/**
	 * A null or empty query sends a plain GET on usagerecords; any other string is passed
	 * unchanged as the query parameter. The result is a Vector holding the deserialized
	 * RawUsageRecord objects in server order.
	 */
	public Collection<UsageRecord> getUsageRecords(String query){
		service = client.resource(uri);
		RawUsageRecord[] records=null;
		if(query!=null && !query.equals(""))
			records=service.path("usagerecords").queryParam("query", query).get(RawUsageRecord[].class);
		else records=service.path("usagerecords").get(RawUsageRecord[].class);

		logger.debug("retrieved "+records.length+" usage records");

		Collection<UsageRecord> out=new Vector<UsageRecord>();
		for(RawUsageRecord r:records)
			out.add(r);
		return out;
	}

	/**
	 * GETs meta/update_info and copies the returned array into a Vector.
	 */
	public Collection<UpdateInfo> getUpdateInfo(){
		logger.debug("querying the Usage Tracker for update information...");
		service = client.resource(uri);
		UpdateInfo[] infos=service.path("meta").path("update_info").get(UpdateInfo[].class);

		logger.debug("done");
		Collection<UpdateInfo> out=new Vector<UpdateInfo>();
		for(UpdateInfo i:infos)
			out.add(i);
		return out;
	}

	/**
	 * GETs meta/users; like the other meta lookups it copies the array element by element into a
	 * new Vector.
	 */
	public Collection<User> getUsers(){
		logger.debug("retrieving tracked users...");

		service = client.resource(uri);

		User[] users=
				service.path("meta").
				path("users").get(User[].class);

		logger.debug("retrieved "+users.length+" users");
		Collection<User> out=new Vector<User>();
		for(User u:users)
			out.add(u);
		return out;
	}

	/**
	 * Reads meta/consumers the same way as getUsers, without logging.
	 */
	public Collection<Consumer> getTrackedConsumers(){

		service = client.resource(uri);

		Consumer[] consumers=service.path("meta").path("consumers").get(Consumer[].class);

		Collection<Consumer> out=new Vector<Consumer>();
		for(Consumer c:consumers)
			out.add(c);
		return out;
	}

	/**
	 * Reads meta/resource_types the same way.
	 */
	public Collection<ResourceType> getTrackedResourceTypes(){

		service = client.resource(uri);


		ResourceType[] resourceTypes=service.path("meta").path("resource_types").get(ResourceType[].class);

		Collection<ResourceType> out=new Vector<ResourceType>();
		for(ResourceType c:resourceTypes)
			out.add(c);
		return out;
	}

	/**
	 * Reads meta/resource_scopes the same way.
	 */
	public Collection<ResourceScope> getTrackedResourceScopes(){

		service = client.resource(uri);


		ResourceScope[] resourceScopes=service.path("meta").path("resource_scopes").get(ResourceScope[].class);

		Collection<ResourceScope> out=new Vector<ResourceScope>();
		for(ResourceScope c:resourceScopes)
			out.add(c);
		return out;
	}

	/**
	 * Reads usagerecords/records_size as text, with the same query rule as getUsageRecords, and
	 * parses it; a body of "42" returns 42, and a non-numeric body makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public long getNumberOfRecords(String query){

		service = client.resource(uri);
		String numberOfRecords="";
		if(query!=null && !query.equals(""))
			numberOfRecords=service.path("usagerecords").path("records_size").queryParam("query", query).get(String.class);
		else numberOfRecords=service.path("usagerecords").path("records_size").get(String.class);
		logger.debug(numberOfRecords+" usage records");
		return Long.valueOf(numberOfRecords);
	}


	/**
	 * Sends DELETE to the usagerecords collection path with no query or id.
	 */
	public void clear(){
		logger.debug("clearing the usage tracker...");

		service = client.resource(uri);
		service.path("usagerecords").delete();
		logger.debug("done");
	}

	/**
	 * The record id is appended as a path segment, so id "abc" sends DELETE to usagerecords/abc.
	 */
	public void deleteUsageRecord(UsageRecord record) {
		service = client.resource(uri);

		logger.info("deleting usage record "+record.getId()+"...");
		service.path("usagerecords/"+record.getId()).delete();
		logger.info("deleted");

	}

	/**
	 * Each call adds another filter to the shared client and none is removed, so calling it twice
	 * leaves both filters in place.
	 */
	public void setUserToken(String username, String password){
		client.addFilter(new HTTPBasicAuthentication(username, password));

	}

	/**
	 * Same as the two-argument form, also passing a delegator to the authentication filter.
	 */
	public void setUserToken(String username, String password, String delegator){
		client.addFilter(new HTTPBasicAuthentication(username, password, delegator));
	}

	/**
	 * Uploads n task-independent job records, each built from random picks out of the lists below
	 * plus random start, end and creation dates.
	 */
	private static void generateJobRecords(UsageTrackerRestAPI ut, int n){

		// dimensions
		List<String> resourceScopes=Arrays.asList("/infra.example","/infra.example/vo1",
				"/infra.example/vo2","/infra.example/vo1/vre1","/infra.example/vo1/vre2");
		List<String> dataTypes=Arrays.asList("STORAGE","DATABASE","TREE","GEO");
		List<String> resourceOwners=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> consumerIds=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> refHosts=Arrays.asList("cloud.provider-a.example","infra.provider-b.example","provider-c.example","provider-d.example");
		List<String> qualifiers=Arrays.asList("data-transformation","search","map-reduce");
		List<String> names=Arrays.asList("abc","acd","bca","bac");



		// The record index i feeds vmsUsed, so the values run from 0 to n-1.
		for(int i=0;i<n;i++){
			RawUsageRecord t=new RawUsageRecord();
			t.setResourceType(ResourceTypes.JOB.toString());


			// consumer id
			Collections.shuffle(consumerIds);
			t.setConsumerId("test");

			// creator
			Collections.shuffle(resourceOwners);
			// Shuffling a list and taking element 0 picks one value uniformly; the shuffled order
			// carries into the next iteration, which does not change the pick.
			t.setCreatorId(resourceOwners.get(0));

			//resourceOwner
			Collections.shuffle(resourceOwners);
			// Shuffled again, so the owner is drawn independently and may be the same user as the
			// creator.
			t.setResourceOwner(resourceOwners.get(0));

			// resource scope
			Collections.shuffle(resourceScopes);
			t.setResourceScope("/testing/vo1");


			//jobId
			t.setResourceSpecificProperty("jobId", UUID.randomUUID().toString());

			//qualifier
			Collections.shuffle(qualifiers);
			t.setResourceSpecificProperty("jobQualifier", qualifiers.get(0));

			//name
			Collections.shuffle(names);
			t.setResourceSpecificProperty("jobName", names.get(0));

			//status
			t.setResourceSpecificProperty("jobStatus", "completed");

			//vms
			t.setResourceSpecificProperty("vmsUsed", String.valueOf(i));


			/***  sart usage computation  ***/
			//building randomNum
			long startOfYear = 0;
			try {
				startOfYear = new SimpleDateFormat("yyyy").parse("2012").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long r=1471229928;
			long millisInYear=Math.round(r * Math.random());


			//create the random timestamp
			Timestamp randomTS= new Timestamp(startOfYear+millisInYear);
			// Both dates are redrawn together until the end is not before the start; equal
			// instants are accepted, and each pass is an independent draw.
			Calendar startTime = randomDate();
			Calendar endTime = randomDate();
			while (endTime.before(startTime)) {

				startTime = randomDate();
				endTime = randomDate();
			}


			// If a time setter rejects a value, the stack trace is printed and the record is still
			// uploaded with the fields set so far.
			try {
				//record
				t.setStartTime(startTime.getTime());
				t.setEndTime(endTime.getTime());
				// Start and end are also stored as epoch-millisecond strings in resource-specific
				// properties.
				t.setResourceSpecificProperty("jobStart",  String.valueOf(startTime.getTimeInMillis()));
				t.setResourceSpecificProperty("jobEnd",String.valueOf(endTime.getTimeInMillis()));
				// wall duration 
				long wallDuration = endTime.getTimeInMillis()-startTime.getTimeInMillis();
				// Ordering the dates first keeps this non-negative; a start at 1000 ms and an end
				// at 4600 ms give "3600".
				t.setResourceSpecificProperty("wallDuration", String.valueOf(wallDuration));

			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
			// The creation time is a third independent draw, not tied to start or end.
			t.setCreateTime(randomDate().getTime());

			/***  end usage computation  ***/
			ut.insertUsageRecord(t);
		}
	}

	/**
	 * Uploads n task records built the same way as job records, with host, VM and traffic
	 * properties in place of qualifier and status.
	 */
	private static void generateTaskRecords(UsageTrackerRestAPI ut, int n){

		// dimensions
		List<String> resourceScopes=Arrays.asList("/infra.example","/infra.example/vo1",
				"/infra.example/vo2","/infra.example/vo1/vre1","/infra.example/vo1/vre2");
		List<String> dataTypes=Arrays.asList("STORAGE","DATABASE","TREE","GEO");
		List<String> resourceOwners=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> consumerIds=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> refHosts=Arrays.asList("cloud.provider-a.example","infra.provider-b.example","provider-c.example","provider-d.example");
		List<String> refVMs=Arrays.asList("vm1","vm2","vm3","vm4");
		List<String> qualifiers=Arrays.asList("data-transformation","search","map-reduce");
		List<String> names=Arrays.asList("abc","acd","bca","bac");



		// Several properties scale with i, so values are predictable per record: i=3 gives
		// overallNetworkIn 3330, overallNetworkOut 600, cores 24 and processors 3.
		for(int i=0;i<n;i++){
			RawUsageRecord t=new RawUsageRecord();
			t.setResourceType(ResourceTypes.TASK.toString());


			// consumer id
			Collections.shuffle(consumerIds);
			t.setConsumerId("test");
			
			// creator
			Collections.shuffle(resourceOwners);
			t.setCreatorId(resourceOwners.get(0));

			//resourceOwner
			Collections.shuffle(resourceOwners);
			t.setResourceOwner(resourceOwners.get(0));

			// resource scope
			Collections.shuffle(resourceScopes);

			t.setResourceScope("/testing/vo1");

			//taskId
			t.setResourceSpecificProperty("jobId", UUID.randomUUID().toString());

			//host
			Collections.shuffle(refHosts);
			// refHost and domain take the same picked host within one record.
			t.setResourceSpecificProperty("refHost", refHosts.get(0));
			t.setResourceSpecificProperty("domain", refHosts.get(0));


			//VM
			Collections.shuffle(refVMs);
			t.setResourceSpecificProperty("refVM", refVMs.get(0));

			//name
			Collections.shuffle(names);
			t.setResourceSpecificProperty("jobName", names.get(0));

			//phase
			t.setResourceSpecificProperty("usagePhase", "completed");

			// network traffic in
			t.setResourceSpecificProperty("overallNetworkIn", String.valueOf(i*1110));

			// network traffic out
			t.setResourceSpecificProperty("overallNetworkOut", String.valueOf(i*200));

			//cores
			t.setResourceSpecificProperty("cores", String.valueOf(i*8));

			//processors
			t.setResourceSpecificProperty("processors", String.valueOf(i));

			/***  sart usage computation  ***/
			//building randomNum
			long startOfYear = 0;
			try {
				startOfYear = new SimpleDateFormat("yyyy").parse("2012").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long r=1471229928;
			long millisInYear=Math.round(r * Math.random());


			//create the random timestamp
			Timestamp randomTS= new Timestamp(startOfYear+millisInYear);
			Calendar startTime = randomDate();
			Calendar endTime = randomDate();
			while (endTime.before(startTime)) {

				startTime = randomDate();
				endTime = randomDate();
			}


			try {
				//record
				t.setStartTime(startTime.getTime());
				t.setEndTime(endTime.getTime());
				// Task records store start and end under usageStart and usageEnd rather than
				// jobStart and jobEnd.
				t.setResourceSpecificProperty("usageStart",  String.valueOf(startTime.getTimeInMillis()));
				t.setResourceSpecificProperty("usageEnd",String.valueOf(endTime.getTimeInMillis()));
				// wall duration 
				long wallDuration = endTime.getTimeInMillis()-startTime.getTimeInMillis();
				t.setResourceSpecificProperty("wallDuration", String.valueOf(wallDuration));

			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
			t.setCreateTime(randomDate().getTime());

			/***  end usage computation  ***/
			System.out.println(t);
			ut.insertUsageRecord(t);
		}
	}
	// generates fake storage records
	private static void generateStorageUsageRecords(UsageTrackerRestAPI ut, int n){

		// Candidate operation names; one is drawn per record below.
		List<String> operationTypes=Arrays.asList("GET","DELETE","UPDATE","PUT");

		// dimensions
		List<String> resourceScopes=Arrays.asList("/infra.example","/infra.example/vo1",
				"/infra.example/vo2","/infra.example/vo1/vre1","/infra.example/vo1/vre2");
		List<String> dataTypes=Arrays.asList("STORAGE","DATABASE","TREE","GEO");
		List<String> resourceOwners=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> consumerIds=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> providerIds=Arrays.asList("cloud.provider-a.example","infra.provider-b.example","provider-c.example","provider-d.example");
		List<String> qualifiers=Arrays.asList("application/xml","application/zip","image/jpeg","text/xml");
		List<String> callerIPs=Arrays.asList("build.provider-a.example","stats.provider-b.example","sdmx.provider-c.example","data-transfer.provider-d.example");
		List<String> objectURIs=Arrays.asList("http://example.org/absolute/URI/with/absolute/path/to/resource.txt");


		// Builds n storage-usage records. The objectURI embeds i*2, so i=5 ends in object10.bulk.
		for(int i=0;i<n;i++){
			RawUsageRecord t=new RawUsageRecord();
			t.setResourceType(ResourceTypes.STORAGE_USAGE.toString());


			// consumer id
			Collections.shuffle(consumerIds);
			t.setConsumerId(consumerIds.get(0));


			//resourceOwner
			Collections.shuffle(resourceOwners);
			t.setResourceOwner(resourceOwners.get(0));

			// resource scope
			Collections.shuffle(resourceScopes);
			t.setResourceScope("/testing/vo1");

			// backend provider id 
			Collections.shuffle(providerIds);
			t.setResourceSpecificProperty("providerId", providerIds.get(0));

			// url identifying the accessed object
			t.setResourceSpecificProperty("objectURI", "http://example.org/absolute/URI/with/absolute/path/to/object"+i*2+".bulk");

			// operation type
			Collections.shuffle(operationTypes);
			t.setResourceSpecificProperty("operationType", operationTypes.get(0));

			// qualifier
			Collections.shuffle(qualifiers);
			t.setResourceSpecificProperty("qualifier", qualifiers.get(0));

			// data type
			Collections.shuffle(dataTypes);
			t.setResourceSpecificProperty("dataType", dataTypes.get(0));

			// data volume and count
			t.setResourceSpecificProperty("dataVolume", String.valueOf((10231089-i*2)));
			// Like dataVolume above (10231089-i*2), dataCount falls by 2 per record: i=0 gives
			// 1000 and i=99 gives 802.
			t.setResourceSpecificProperty("dataCount", String.valueOf((1000-i*2)));


			// caller ip
			Collections.shuffle(callerIPs);
			t.setResourceSpecificProperty("callerIP", callerIPs.get(0));


			/***  sart usage computation  ***/
			//building randomNum
			long startOfYear = 0;
			try {
				startOfYear = new SimpleDateFormat("yyyy").parse("2013").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long r=1471229928;
			long millisInYear=Math.round(r * Math.random());


			//create the random timestamp
			Timestamp randomTS= new Timestamp(startOfYear+millisInYear);
			Calendar startTime = randomDate();
			Calendar endTime = randomDate();
			while (endTime.before(startTime)) {

				startTime = randomDate();
				endTime = randomDate();
			}


			// Storage-usage records get only start and end times, with no wall-duration property.
			try {
				//record
				t.setStartTime(startTime.getTime());
				t.setEndTime(endTime.getTime());
			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
			t.setCreateTime(randomDate().getTime());

			/***  end usage computation  ***/
			ut.insertUsageRecord(t);
		}
	}

	// generates fake storage records
	private static void generateStorageStatusRecords(UsageTrackerRestAPI ut, int n){

		// dimensions
		List<String> resourceScopes=Arrays.asList("/infra.example","/infra.example/vo1",
				"/infra.example/vo2","/infra.example/vo1/vre1","/infra.example/vo1/vre2");
		List<String> dataTypes=Arrays.asList("STORAGE","DATABASE","TREE","GEO");
		List<String> resourceOwners=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> consumerIds=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> providerIds=Arrays.asList("cloud.provider-a.example","infra.provider-b.example","provider-c.example","provider-d.example");
		List<String> qualifiers=Arrays.asList("application/xml","application/zip","image/jpeg","text/xml");

		for(int i=0;i<n;i++){
			RawUsageRecord t=new RawUsageRecord();
			t.setResourceType(ResourceTypes.STORAGE_STATUS.toString());


			// consumer id
			Collections.shuffle(consumerIds);
			t.setConsumerId(consumerIds.get(0));

			// creator
			Collections.shuffle(resourceOwners);
			t.setCreatorId(resourceOwners.get(0));

			//resourceOwner
			Collections.shuffle(resourceOwners);
			t.setResourceOwner(resourceOwners.get(0));

			// resource scope
			Collections.shuffle(resourceScopes);

			t.setResourceScope("/testing/vo1");


			// backend provider id 
			Collections.shuffle(providerIds);
			t.setResourceSpecificProperty("providerId", providerIds.get(0));

			// qualifier
			Collections.shuffle(qualifiers);
			t.setResourceSpecificProperty("qualifier", qualifiers.get(0));

			// data type
			Collections.shuffle(dataTypes);
			t.setResourceSpecificProperty("dataType", dataTypes.get(0));

			// random data volume
			int max = 10000;
			int min = 1;
			Random r = new Random();
			// nextInt(10000) returns 0 to 9999, and adding min shifts this to 1 to 10000.
			int rd = r.nextInt((max - min) + 1) + min;
		
			while(rd<0){
				rd = r.nextInt((max - min) + 1) + min;
			}
			t.setResourceSpecificProperty("dataVolume", String.valueOf(rd));

			// Falls by 2 per record from 10100, so i=50 gives 10000.
			t.setResourceSpecificProperty("dataCount", String.valueOf((10100-i*2)));


			/***  sart usage computation  ***/
			//building randomNum
			long startOfYear = 0;
			try {
				startOfYear = new SimpleDateFormat("yyyy").parse("2012").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long r2=1471229928;
			long millisInYear=Math.round(r2 * Math.random());


			//create the random timestamp
			Timestamp randomTS= new Timestamp(startOfYear+millisInYear);
			Calendar startTime = randomDate();
			Calendar endTime = randomDate();
			while (endTime.before(startTime)) {

				startTime = randomDate();
				endTime = randomDate();
			}


			
			t.setCreateTime(randomDate().getTime());

			try {
				//record
				t.setStartTime(randomDate().getTime());
				t.setEndTime(randomDate().getTime());
			} catch (InvalidValueException e) {
				e.printStackTrace();
			}


			/***  end usage computation  ***/
			System.out.println("record = " + t);
			ut.insertUsageRecord(t);

		}
	}


	// generates fake service records
	private static void generateServiceRecords(UsageTrackerRestAPI ut, int n){

		// dimensions
		List<String> resourceScopes=Arrays.asList("/infra.example","/infra.example/vo1",
				"/infra.example/vo2","/infra.example/vo1/vre1","/infra.example/vo1/vre2");
		List<String> resourceOwners=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> consumerIds=Arrays.asList("user.alpha","user.bravo","user.charlie",
				"user.delta","user.echo","user.foxtrot","user.golf");
		List<String> callerIPs=Arrays.asList("build.provider-a.example","stats.provider-b.example","sdmx.provider-c.example","data-transfer.provider-d.example");
		List<String> domains=Arrays.asList("provider-d.example","provider-c.example","provider-a.example","provider-b.example");
		// ContentManagement appears three times in four entries, so it is picked with probability
		// 3/4.
		List<String> serviceClasses=Arrays.asList("Personalisation","ContentManagement","ContentManagement","ContentManagement");
		// The duplicate entry gives CytaToModelLibrary a 1/2 chance per record.
		List<String> serviceNames=Arrays.asList("CytaToModelLibrary","CytaToModelLibrary","StorageManagementService","ContentManager");

		List<String> refHosts=Arrays.asList("build.provider-a.example","stats.provider-b.example","sdmx.provider-c.example","data-transfer.provider-d.example");
		List<String> refVMs=Arrays.asList("build.provider-a.example","stats.provider-b.example","sdmx.provider-c.example","data-transfer.provider-d.example");


		for(int i=0;i<n;i++){
			RawUsageRecord t=new RawUsageRecord();
			// The resource type is a literal string here, while the other generators use
			// ResourceTypes constants.
			t.setResourceType("service");


			// consumer id
			Collections.shuffle(consumerIds);
			t.setConsumerId(consumerIds.get(0));


			//resourceOwner
			Collections.shuffle(resourceOwners);
			t.setResourceOwner(resourceOwners.get(0));

			// resource scope
			Collections.shuffle(resourceScopes);
			t.setResourceScope("/testing/vo1");

			//host
			Collections.shuffle(refHosts);
			t.setResourceSpecificProperty("refHost", refHosts.get(0));


			//VM
			Collections.shuffle(refVMs);
			t.setResourceSpecificProperty("refVM", refVMs.get(0));


			// service class
			Collections.shuffle(serviceClasses);
			t.setResourceSpecificProperty("serviceClass", serviceClasses.get(0));


			// service name
			Collections.shuffle(serviceNames);
			t.setResourceSpecificProperty("serviceName", serviceNames.get(0));


			Collections.shuffle(domains);
			t.setResourceSpecificProperty("domain",domains.get(0));
			// Computed as 120-i*i, so i=10 gives 20 and i=12 gives -24.
			t.setResourceSpecificProperty("averageInvocationTime", String.valueOf(120-i*i));
			// Computed as 120-2i, so i=60 gives 0 and i=99 gives -78.
			t.setResourceSpecificProperty("invocationCount", String.valueOf(120-i*2));


			// caller ip
			Collections.shuffle(callerIPs);
			t.setResourceSpecificProperty("callerIP", callerIPs.get(0));


			/***  sart usage computation  ***/
			//building randomNum
			long startOfYear = 0;
			try {
				startOfYear = new SimpleDateFormat("yyyy").parse("2013").getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			long r=1471229928;
			long millisInYear=Math.round(r * Math.random());


			//create the random timestamp
			Timestamp randomTS= new Timestamp(startOfYear+millisInYear);
			Calendar startTime = randomDate();
			Calendar endTime = randomDate();
			while (endTime.before(startTime)) {

				startTime = randomDate();
				endTime = randomDate();
			}


			try {
				//record
				t.setStartTime(startTime.getTime());
				t.setEndTime(endTime.getTime());

			} catch (InvalidValueException e) {
				e.printStackTrace();
			}
			t.setCreateTime(randomDate().getTime());

			/***  end usage computation  ***/
			ut.insertUsageRecord(t);
		}
	}

	/**
	 * POSTs the report to reports/<resourceType>/<reportType> and copies the returned array into
	 * an ArrayList; main's report goes to reports/task/network-traffic.
	 */
	public Collection<AggregatedResult> getReport(Report r){
		service = client.resource(uri);

		AggregatedResult[] results=service.path("reports").path(r.getResourceType()).path(r.getReportType()).post(AggregatedResult[].class,r);
		Collection<AggregatedResult> out=new ArrayList<AggregatedResult>();
		for(AggregatedResult c:results)
			out.add(c);
		return out;
	}

	public FilterRating getFilterRating(Report r){
		service = client.resource(uri);
		// Same path scheme and body as getReport, under filters instead of reports, returning one
		// FilterRating object.
		return service.path("filters").path(r.getResourceType()).path(r.getReportType()).post(FilterRating.class,r);
	}

	public static void main(String[] args) {
		// A first argument replaces the default base URI.
		UsageTrackerRestAPI ut=new UsageTrackerRestAPI(args.length>0?args[0]:"http://localhost:8080/usagetracker/rest");

		// Uploads 100 records of each of the five kinds before querying, so the report has data in
		// range.
		generateTaskRecords(ut, 100);
		generateJobRecords(ut, 100);
		generateServiceRecords(ut, 100);
		generateStorageStatusRecords(ut, 100);
		generateStorageUsageRecords(ut, 100);


		Report r=new Report();		
		r.setResourceType("task");
		r.setReportType("network-traffic");

		// The property name is sent exactly as written and is interpreted by the service.
		r.setReportProperty("rsp:overallNetworkIn");

		r.setAggregationGranule("day");
		r.setDimension("resourceScope");

		//filtering
		Map<String, List<String>> genericFilters=new HashMap<String, List<String>>();

		ArrayList<String> genericValues=new ArrayList<String>();
		// Every generator sets this resource scope, so the filter matches all uploaded records.
		genericValues.add("/testing/vo1");
		genericFilters.put("resourceScope", genericValues);

		r.setFilters(genericFilters);



		//time interval
		Calendar cal=Calendar.getInstance();
		// Calendar.set leaves the millisecond field at its value from getInstance, so both bounds
		// carry the current milliseconds.
		cal.set(2010, Calendar.MAY, 1, 0,0,0);
		r.setStartPeriod(cal.getTime());
		cal.set(2013, Calendar.MAY, 31,23,59,59);
		r.setEndPeriod(cal.getTime());

		System.out.println(r);
		Collection<AggregatedResult> results=ut.getReport(r);


		for(AggregatedResult aggregatedResult:results){
			System.out.println(aggregatedResult.toString());
		}
		System.out.println("filtering....\n");
		// Sends the same report object again, this time to the filters endpoint.
		FilterRating rating=ut.getFilterRating(r);
		for(EntryFilterRating entryFilterRating:rating.getRating()){
			System.out.println(entryFilterRating.getEntry()+" - "+entryFilterRating.getValue());
		}
	}

	/**
	 * Starts from the current date and time, puts a random day from 1 to 365 into DAY_OF_MONTH,
	 * and picks a year. GregorianCalendar is lenient by default, so an out-of-range day rolls
	 * forward when the fields are resolved: in March, a day of 40 becomes April 9. A large day can
	 * spill into the following year, and the time of day stays at the current time.
	 */
	public static GregorianCalendar randomDate() {
		GregorianCalendar gc = new GregorianCalendar();

		int year = 2013;
		int max = 365;
		int min = 1;
		int rd = random.nextInt((max - min) + 1) + min;

		gc.set(Calendar.DAY_OF_MONTH, rd);
		// Subtracts 0 or 1, so the base year is the one in the code or the year before.
		gc.set(Calendar.YEAR, year - random.nextInt(2));

		return gc;
	}

	/**
	 * One Random shared by all randomDate calls; it is set up during class initialisation, so it
	 * exists before any static method runs.
	 */
	private static final Random random = new Random();
}
