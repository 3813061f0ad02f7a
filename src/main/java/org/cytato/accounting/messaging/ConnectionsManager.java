/*
 * Keeps one started ActiveMQ queue connection per scope in static state, using broker URLs read
 * once from the classpath and keyed by scope name. The two writers, addScope and reloadConnection,
 * synchronize on the class. getQueueConnection reads the concurrent map without locking and hands
 * out only usable connections.
 */
package org.cytato.accounting.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.cytato.common.messaging.endpoints.BrokerNotConfiguredInScopeException;

/**
 * Keeps one started queue connection per scope, to the broker that brokers.properties names for the scope.
 */
public class ConnectionsManager {

	private static Logger logger = Logger.getLogger(ConnectionsManager.class);

	private static Properties brokers = new Properties();
	private static Map<String, ActiveMQConnection> connections = new ConcurrentHashMap<String, ActiveMQConnection>();

	static {
		// Runs once at class load; on a read error it only logs, which leaves brokers empty, so
		// every later addScope throws BrokerNotConfiguredInScopeException.
		try (InputStream in = ConnectionsManager.class.getResourceAsStream("/brokers.properties")) {
			brokers.load(in);
		} catch (IOException e) {
			logger.error("cannot read brokers.properties", e);
		}
	}

	public static synchronized void addScope(String scope) throws BrokerNotConfiguredInScopeException, JMSException {
		// A usable connection makes the call a no-op, while a closed or transport-failed one reads
		// as null here.
		if (getQueueConnection(scope) != null)
			return;
		String broker = brokers.getProperty(scope);
		if (broker == null)
			throw new BrokerNotConfiguredInScopeException("no broker configured in scope " + scope);
		logger.debug("connecting to the broker " + broker + " of scope " + scope);
		ActiveMQConnection connection = (ActiveMQConnection) new ActiveMQConnectionFactory(broker).createQueueConnection();
		// The connection is started before it is published, so lock-free readers never receive an
		// unstarted connection.
		connection.start();
		connections.put(scope, connection);
	}

	public static QueueConnection getQueueConnection(String scope) {
		ActiveMQConnection connection = connections.get(scope);
		if (connection == null || connection.isClosed() || connection.isTransportFailed())
			return null;
		return connection;
	}

	public static synchronized void reloadConnection(String scope) {
		// Removing before closing means that a failure in close or addScope, which is only logged
		// at debug, leaves the scope unregistered, so getQueueConnection returns null for it.
		ActiveMQConnection connection = connections.remove(scope);
		try {
			if (connection != null)
				connection.close();
			addScope(scope);
		} catch (Exception e) {
			logger.debug("cannot connect to the broker of scope " + scope + ": " + e.getMessage());
		}
	}
}
