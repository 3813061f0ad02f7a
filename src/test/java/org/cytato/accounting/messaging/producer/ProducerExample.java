package org.cytato.accounting.messaging.producer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.datamodel.ResourceTypes;

/**
 * Plays the broker's part for the Producer: starts an embedded ActiveMQ broker at the address that
 * brokers.properties configures for the scope, sends two usage records through the Producer, reads them back
 * from the scope's accounting queue and prints them.
 */
public class ProducerExample {

	static final String SCOPE = "/testing/vo1";
	static final String BROKER = "tcp://localhost:61616";

	static BrokerService startBroker() throws Exception {
		BrokerService broker = new BrokerService();
		// Non-persistent and without JMX, so each run starts with an empty broker and keeps no
		// store behind.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(BROKER);
		broker.start();
		return broker;
	}

	static List<RawUsageRecord> receive(int count) throws JMSException {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER);
		// ActiveMQ refuses to deserialize ObjectMessage bodies from packages not listed here; the
		// record and its java.util members need both.
		factory.setTrustedPackages(Arrays.asList("org.cytato.accounting.datamodel", "java.util"));
		Connection connection = factory.createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The queue name is the scope plus a suffix, here /testing/vo1.resource-accounting.
			MessageConsumer consumer = session.createConsumer(session.createQueue(SCOPE + ".resource-accounting"));
			List<RawUsageRecord> records = new ArrayList<RawUsageRecord>();
			// receive gives null after ten seconds without a message, and the cast chain then
			// throws NullPointerException.
			for (int i = 0; i < count; i++)
				records.add((RawUsageRecord) ((ObjectMessage) consumer.receive(10000)).getObject());
			return records;
		} finally {
			// Closing the connection also closes the session and consumer made from it.
			connection.close();
		}
	}

	public static void main(String[] args) throws Exception {
		BrokerService broker = startBroker();
		for (String owner : Arrays.asList("user.alpha", "user.bravo")) {
			RawUsageRecord record = new RawUsageRecord();
			record.setResourceType(ResourceTypes.TASK.toString());
			record.setResourceOwner(owner);
			record.setResourceScope(SCOPE);
			Producer.getSingleton().sendMessageToQueue(record);
		}
		for (RawUsageRecord record : receive(2))
			System.out.println("received " + record);
		broker.stop();
		// the Producer's resending thread is not a daemon
		System.exit(0);
	}
}
