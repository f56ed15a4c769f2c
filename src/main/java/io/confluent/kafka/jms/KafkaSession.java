/*
 * Implements a JMS Session on top of Kafka clients. The message factory methods return the
 * Kafka-backed message classes. createProducer and createConsumer each get a new Kafka client from
 * factories built from the session config and register the result with the shared ClientState, and
 * close hands this session to that same ClientState. createBrowser builds its own subscribed
 * consumer and does not register it. Transactions, session listeners, durable subscribers,
 * temporary destinations and message selectors are unsupported: those methods do nothing, return
 * false or null, or throw UnsupportedOperationException.
 */
package io.confluent.kafka.jms;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Arrays;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.apache.kafka.clients.consumer.Consumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaSession implements Session {

  static final Logger log = LoggerFactory.getLogger(KafkaSession.class);
  
  final String clientID;
  /**
   * Stored from the constructor, but getAcknowledgeMode does not read it.
   */
  final int acknowledgeMode;
  final KafkaConnection connection;
  final ClientState clientState;
  final JMSClientConfig jmsClientConfig;
  /**
   * The two factories are not final, so other factories can replace them after construction.
   */
  ProducerFactory producerFactory;
  ConsumerFactory consumerFactory;
  
  
  public KafkaSession(JMSClientConfig jmsClientConfig, 
      int acknowledgeMode, KafkaConnection connection, ClientState clientState) {
    
    this.jmsClientConfig = jmsClientConfig;
    this.acknowledgeMode = acknowledgeMode;
    this.connection      = connection;
    this.clientState     = clientState;
    // Copied from the config and passed to each producer, where it goes into every message key.
    this.clientID        = this.jmsClientConfig.clientID;
    this.producerFactory = new ProducerFactoryImpl(this.jmsClientConfig.producer);
    this.consumerFactory = new ConsumerFactoryImpl(this.jmsClientConfig.consumer);
  }
  
  @Override
  public BytesMessage createBytesMessage() throws JMSException {
    return new KafkaBytesMessage();
  }

  @Override
  public MapMessage createMapMessage() throws JMSException {
    return new KafkaMapMessage();
  }

  @Override
  public Message createMessage() throws JMSException {
    return new KafkaMessage(MessageType.Message);
  }

  @Override
  public ObjectMessage createObjectMessage() throws JMSException {
    return new KafkaObjectMessage();
  }

  @Override
  public ObjectMessage createObjectMessage(Serializable object) throws JMSException {
    // The message is created first and the object set afterwards, so a serialization failure
    // surfaces as a JMSException from setObject.
    ObjectMessage message = createObjectMessage();
    message.setObject(object);
    return message;
  }

  @Override
  public StreamMessage createStreamMessage() throws JMSException {
    return new KafkaStreamMessage();
  }

  @Override
  public TextMessage createTextMessage() throws JMSException {
    return new KafkaTextMessage();
  }

  @Override
  public TextMessage createTextMessage(String text) throws JMSException {
    TextMessage message = createTextMessage();
    message.setText(text);
    return message;
  }

  @Override
  @Unsupported("Transactions are not supported by Kafka. This will always return false.")
  public boolean getTransacted() throws JMSException {
    return false;
  }

  @Override
  public int getAcknowledgeMode() throws JMSException {
    // Returns AUTO_ACKNOWLEDGE whatever mode was passed to the constructor.
    return AUTO_ACKNOWLEDGE;
  }

  @Override
  @Unsupported("Transactions are not supported by Kafka. This is a noop.")
  public void commit() throws JMSException {
  }

  @Override
  @Unsupported("Transactions are not supported by Kafka. This is a noop.")
  public void rollback() throws JMSException {
  }

  @Override
  public void close() throws JMSException {
    // Closing is handed to the ClientState along with this session; the session itself holds no
    // clients to close.
    this.clientState.close(this);
  }

  @Override
  @Unsupported("Transactions are not supported by Kafka")
  public void recover() throws JMSException {
  }

  @Override
  @Unsupported("Session based MessageListeners are not supported.")
  public MessageListener getMessageListener() throws JMSException {
    return null;
  }

  @Override
  @Unsupported("Session based MessageListeners are not supported.")
  public void setMessageListener(MessageListener listener) throws JMSException {
  }

  @Override
  public void run() {
  }

  @Override
  public MessageProducer createProducer(Destination destination) throws JMSException {
    KafkaDestination kafkaDestination = JMSPreconditions.checkDestination(destination);
    // Each call creates a separate Kafka producer, which the returned MessageProducer owns and
    // closes.
    KafkaMessageProducer messageProducer = 
        new KafkaMessageProducer(this.producerFactory.create(), this.clientID, kafkaDestination);
    
    this.clientState.register(this, messageProducer);
    return messageProducer;
  }
  
  @Override
  public MessageConsumer createConsumer(Destination destination) throws JMSException {
    // Delegates with no selector and noLocal set to false.
    return createConsumer(destination, null, false);
  }

  @Override
  @Unsupported("Message selectors are not not supported. An exception will be thrown if one is set.")
  public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
    return createConsumer(destination, messageSelector, false);
  }

  @Override
  @Unsupported("Message selectors are not not supported. An exception will be thrown if one is set.")
  public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal)
      throws JMSException {
    // Any non-null selector is rejected, even an empty string, unlike createBrowser, which accepts
    // empty ones; noLocal is never read.
    if (null != messageSelector) {
      throw new UnsupportedOperationException("messageSelectors are not implemented.");
    }
    
    // The destination is checked after the selector, so a bad selector is reported first.
    KafkaDestination kafkaDestination = JMSPreconditions.checkDestination(destination);
    
    // The consumer is not subscribed here; it is handed unsubscribed to KafkaMessageConsumer
    // together with the connection.
    KafkaMessageConsumer messageConsumer = new KafkaMessageConsumer(
        this.jmsClientConfig, 
        this.consumerFactory.create(), 
        kafkaDestination, 
        connection);
    
    this.clientState.register(this, messageConsumer);
    return messageConsumer;
  }

  @Override
  public Queue createQueue(String queueName) throws JMSException {
    Preconditions.checkNotNull(queueName, "queueName cannot be null");
    // Only null is rejected, and with a NullPointerException rather than a JMSException, so an
    // empty name is accepted.
    return new KafkaDestination(queueName);
  }

  @Override
  public Topic createTopic(String topicName) throws JMSException {
    Preconditions.checkNotNull(topicName, "topicName cannot be null");
    // Topics and queues both become KafkaDestination, so a queue and a topic with the same name
    // refer to the same Kafka topic.
    return new KafkaDestination(topicName);
  }

  @Override
  @Unsupported("Durable Subscribers are not supported.")
  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Override
  @Unsupported("Durable Subscribers are not supported.")
  public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal)
      throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Override
  public QueueBrowser createBrowser(Queue queue) throws JMSException {
    // Delegates with a null selector, which the overload accepts.
    return createBrowser(queue, null);
  }

  @Override
  @Unsupported("QueueBrowsers with message selectors are not supported.")
  public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException {
  
    // Both null and empty selectors pass this check, so an empty one is kept and later returned by
    // getMessageSelector.
    if (!Strings.isNullOrEmpty(messageSelector)) {
      throw new UnsupportedOperationException("QueueBrowsers with message selectors are not supported.");
    }
    KafkaDestination destination = JMSPreconditions.checkDestination(queue);

    Consumer<MessageKey, MessageValue> consumer = this.consumerFactory.create();
    // The browser's consumer subscribes to this single topic by group subscription and is not
    // registered with the ClientState, so only closing the browser commits its offsets and closes
    // it.
    consumer.subscribe(Arrays.asList(destination.topic));
    
    KafkaMessageQueue messageQueue = new KafkaMessageQueue(this.jmsClientConfig, consumer);
    KafkaQueueBrowser queueBrowser = new KafkaQueueBrowser(destination, messageSelector, messageQueue);
    
    return queueBrowser;
  }

  @Override
  @Unsupported("Kafka does not have a concept of a temporary topic.")
  public TemporaryQueue createTemporaryQueue() throws JMSException {
    throw new UnsupportedOperationException();
  }

  @Override
  @Unsupported("Kafka does not have a concept of a temporary topic.")
  public TemporaryTopic createTemporaryTopic() throws JMSException {
    throw new UnsupportedOperationException();
  }

  /**
   * Does nothing for any name, including null.
   */
  @Override
  @Unsupported("Durable Subscribers are not supported.")
  public void unsubscribe(String name) throws JMSException {
  
  }

}
