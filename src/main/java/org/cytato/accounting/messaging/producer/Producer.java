/*
 * Usage records are sent as persistent JMS object messages to a per-scope queue. Callers use
 * getSingleton().sendMessageToQueue. A record goes into a bounded in-memory retry buffer when its
 * broker scope can't be registered, no connection exists, or sending throws. A background thread
 * started at class load drains that buffer every 100 ms and feeds each record back through
 * sendMessageToQueue. The connection field is shared static state overwritten on each send, and
 * the synchronized method serializes callers with the retry thread.
 */
package org.cytato.accounting.messaging.producer;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.apache.log4j.Logger;
import org.cytato.accounting.datamodel.RawUsageRecord;
import org.cytato.accounting.messaging.ConnectionsManager;
import org.cytato.common.messaging.endpoints.BrokerNotConfiguredInScopeException;

public class Producer implements Runnable {
	
	//AUTO_ACKNOWLEDGE = 1
	private static int ackMode = QueueSession.AUTO_ACKNOWLEDGE;
	private static boolean transacted = false;
	
	private static String queueName = "resource-accounting";
	private static Producer singleton;

	/**
	 * With 1000 pending records, further failed records are logged and dropped instead of
	 * buffered.
	 */
	private static Integer MAX_ACCOUNTING_QUEUE_SIZE = 1000;
	private static ConcurrentLinkedQueue<RawUsageRecord> messageForQueue = null;

	private static QueueConnection connection;
	private static Logger logger = Logger.getLogger(Producer.class);

	private Producer() {
		
	}
	
	/**
	 * Send a message to the queue
	 * @param message
	 */
	
	public synchronized void sendMessageToQueue(RawUsageRecord message) {
			
		String scope = message.getResourceScope();
		logger.debug("current scope = "+scope);
		try {
			// A registration failure buffers the record, yet execution still goes on to fetch a
			// connection for that scope.
			ConnectionsManager.addScope(scope);
		}
		catch (BrokerNotConfiguredInScopeException ex) {
			logger.debug("Exception sending message to the Broker");		
			enqueueMessageForQueue(message);
		}
		catch (Exception e1) {
			logger.debug("Exception sending message to the Broker 2");			
			enqueueMessageForQueue(message);
		}
		connection =  ConnectionsManager.getQueueConnection(scope);
		logger.debug("CONNECTION = "+connection);
		if (connection == null) {
			// The contains check keeps a second equal copy out of the buffer when registration
			// above already queued it.
			ConnectionsManager.reloadConnection(scope);
			if (!messageForQueue.contains(message))
				enqueueMessageForQueue(message);
		}
		else {
			QueueSession session = null;
			try {
				session = connection.createQueueSession(transacted, ackMode);
				logger.debug("session created");
				// Scope "x" gives the queue name "x.resource-accounting".
				Queue queue = session.createQueue(scope+"."+queueName);
				logger.debug(connection.getClientID());
				logger.debug("accounting queue has been created");
				QueueSender sender = session.createSender(queue);
				sender.setDeliveryMode(javax.jms.DeliveryMode.PERSISTENT);		
				
				ObjectMessage objMsg = session.createObjectMessage();	
				objMsg.setObject(message);
				// The ID is the hex form of a random long seeded from the current milliseconds.
				objMsg.setJMSMessageID(createRandomString());
				sender.send(objMsg);
				logger.debug("Message "+message.toString()+" SENT");
				
			} catch (JMSException e) {
				logger.debug("Exception sending message to the Broker");		
				enqueueMessageForQueue(message);
			}
			catch (Exception e) {
				logger.debug("Exception sending message to the Broker");		
				enqueueMessageForQueue(message);
			}
			finally {
				try {
					// The session is closed whether or not the send succeeded, so each call opens
					// and releases one session.
					if (session != null)
						session.close();
				} catch (JMSException e) {
					logger.debug("Exception closing the session");
				}
			}
		}
	}
	
	/**
	 * Create a Random String
	 * @return
	 */
	private String createRandomString() {
		Random random = new Random(System.currentTimeMillis());
		long randomLong = random.nextLong();
		return Long.toHexString(randomLong);
	}
	
	public static Producer getSingleton() {
		return singleton;
	}
	
	static {
		// The buffer is created before the drain thread starts, since run locks on it immediately.
		singleton  = new Producer();
		messageForQueue = new ConcurrentLinkedQueue<RawUsageRecord>();		
		Thread t = new Thread(singleton);
		t.start();
	}
	
	/**
	 * Enqueue a message for the queue
	 * @param message
	 */
	private void enqueueMessageForQueue(RawUsageRecord message)
	{
		try {
			synchronized(messageForQueue)
			{
				// The size check and the add share one lock, so concurrent failures cannot push
				// the buffer past its cap.
				if(messageForQueue.size()>=MAX_ACCOUNTING_QUEUE_SIZE)
				{
					logger.debug("Reached Maximum queue size, message discarded");
					logger.debug(message.toString());
				}
				else
					messageForQueue.add(message);	
			}
		} catch (Exception ex) {
			logger.debug("Error enqueuing Message : "+ message.toString());
			return;
		
		}
		
		return;	
	}

	@Override
	public void run() {
		int sizeQueue = 0;
		while(true)
		{
			synchronized(messageForQueue)
			{
				sizeQueue = messageForQueue.size();
			}
			if(sizeQueue == 0)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption is printed and ignored; the loop never exits.
					e.printStackTrace();
				}
			}
			else
			if(sizeQueue > 0)
			{
				RawUsageRecord message = null;
				synchronized (messageForQueue) {
					// A resend that fails again puts the record back at the tail of the buffer.
					message = messageForQueue.poll();
				}
				
				sendMessageToQueue(message);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
