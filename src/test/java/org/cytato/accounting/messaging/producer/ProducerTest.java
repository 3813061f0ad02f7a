/*
 * Tests the Producer against ProducerExample's embedded broker. A record sent while the broker
 * runs must arrive on its scope's accounting queue with no session left open. Records sent before
 * the broker starts must still be delivered once it is up.
 */
package org.cytato.accounting.messaging.producer;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.broker.BrokerService;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.messaging.ConnectionsManager;
import org.junit.Test;

public class ProducerTest {

	/**
	 * Builds a task record with a start time and a resource-specific property, so the compared
	 * text covers more than the required fields.
	 */
	private static RawUsageRecord record(String scope) throws Exception {
		RawUsageRecord record = new RawUsageRecord();
		record.setResourceType("task");
		record.setResourceOwner("user.alpha");
		record.setResourceScope(scope);
		record.setStartTime(new Date(1000));
		record.setResourceSpecificProperty("cores", "8");
		return record;
	}

	@Test
	public void sendsRecordToTheQueueOfItsScope() throws Exception {
		BrokerService broker = ProducerExample.startBroker();
		try {
			RawUsageRecord record = record(ProducerExample.SCOPE);
			Producer.getSingleton().sendMessageToQueue(record);
			assertEquals(record.toString(), ProducerExample.receive(1).get(0).toString());
			// the session that sent it is closed
			ActiveMQConnection connection = (ActiveMQConnection) ConnectionsManager.getQueueConnection(ProducerExample.SCOPE);
			// Inspects the scope's queue connection from ConnectionsManager; its statistics must
			// list zero sessions once the send is done.
			assertEquals(0, connection.getConnectionStats().getSessions().length);
		} finally {
			broker.stop();
		}
	}

	@Test
	public void resendsRecordsOnceTheBrokerStarts() throws Exception {
		// Sends a record for a scope with no broker configured first; the test still expects the
		// configured scope's record to come through after it.
		Producer.getSingleton().sendMessageToQueue(record("/testing/unconfigured"));
		RawUsageRecord record = record(ProducerExample.SCOPE);
		Producer.getSingleton().sendMessageToQueue(record);
		BrokerService broker = ProducerExample.startBroker();
		try {
			// Only the id is compared; receive waits at most ten seconds for the message, so the
			// resend must happen within that window.
			assertEquals(record.getId(), ProducerExample.receive(1).get(0).getId());
		} finally {
			broker.stop();
		}
	}
}
