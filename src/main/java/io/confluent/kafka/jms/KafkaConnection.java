/*
 * Represents one JMS connection. It hands its config and a shared ClientState to each session it
 * creates, and closing it runs everything registered in that ClientState. The started flag is
 * volatile because consumer threads read it to decide whether to fetch messages. Metadata,
 * connection consumers and exception listeners are not provided.
 */
package io.confluent.kafka.jms;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

class KafkaConnection implements Connection {

  /**
   * setClientID writes into this object. Each createConnection builds a fresh config, so the
   * change stays with this connection.
   */
  final JMSClientConfig jmsClientConfig;
  final ClientState clientState = new ClientState();
  volatile boolean started;

  KafkaConnection(JMSClientConfig jmsClientConfig) {
    this.jmsClientConfig = jmsClientConfig;
  }

  @Override
  @Unsupported("Transactions are not supported by Kafka. Sessions are AUTO_ACKNOWLEDGE.")
  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
    // transacted is ignored; acknowledgeMode is passed along unchanged.
    return new KafkaSession(this.jmsClientConfig, acknowledgeMode, this, this.clientState);
  }

  @Override public String getClientID() throws JMSException { return this.jmsClientConfig.clientID; }
  @Override public void setClientID(String clientID) throws JMSException { this.jmsClientConfig.clientID = clientID; }

  @Override
  @Unsupported("Connection metadata is not supported.")
  public ConnectionMetaData getMetaData() throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Override
  @Unsupported("ExceptionListeners are not supported.")
  public ExceptionListener getExceptionListener() throws JMSException {
    return null;
  }

  @Override
  @Unsupported("ExceptionListeners are not supported.")
  public void setExceptionListener(ExceptionListener listener) throws JMSException {
  }

  /**
   * Until start is called, consumers of this connection sleep instead of fetching messages.
   */
  @Override public void start() throws JMSException { this.started = true; }
  @Override public void stop() throws JMSException { this.started = false; }

  @Override
  public void close() throws JMSException {
    // Runs every closer that any session of this connection has registered.
    this.clientState.close();
  }

  @Override
  @Unsupported("ConnectionConsumers are not supported.")
  public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
      ServerSessionPool sessionPool, int maxMessages) throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Override
  @Unsupported("Durable Subscribers are not supported.")
  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName,
      String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
    throw new UnsupportedOperationException();
  }
}
