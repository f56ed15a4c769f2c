/*
 * Adapts one Kafka producer to the JMS MessageProducer contract. The setters store the default
 * delivery mode, priority and time to live, and the short send overloads fill in these defaults
 * and the destination given at construction before calling the full send. The full send stamps the
 * JMS headers on the message and builds a key from the client ID and a per-producer counter. It
 * then hands the record to Kafka and blocks until the broker answers, setting the message ID from
 * the topic, partition and offset that came back.
 */
package io.confluent.kafka.jms;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.SystemTime;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageProducer implements MessageProducer {

  static final Logger         log = LoggerFactory.getLogger(KafkaMessageProducer.class);
  final String                clientID;
  boolean                     disableMessageID;
  boolean                     disableMessageTimestamp;
  int                         deliveryMode     = Message.DEFAULT_DELIVERY_MODE;
  int                         priority         = Message.DEFAULT_PRIORITY;
  long                        timeToLive       = Message.DEFAULT_TIME_TO_LIVE;
  KafkaDestination            destination;
  final Producer<MessageKey, MessageValue> producer;
  /**
   * Incremented before each send, so the first key index is 1 and every later key from this
   * instance gets the next number; paired with clientID, it makes keys distinct per producer
   * instance.
   */
  final AtomicLong            messageIndex     = new AtomicLong(0L);
  /**
   * Source of the send time for messages that arrive without a timestamp; not final, so another
   * Time can be put in its place.
   */
  Time time = new SystemTime();
  
  
  KafkaMessageProducer(Producer<MessageKey, MessageValue> producer, String clientID, KafkaDestination destination) {
    this.producer    = producer;
    this.clientID    = clientID;
    this.destination = destination;
  }

  @Override
  public boolean getDisableMessageID() throws JMSException {
    return disableMessageID;
  }

  @Override
  public void setDisableMessageID(boolean disableMessageID) throws JMSException {
    this.disableMessageID = disableMessageID;
  }

  @Override
  public boolean getDisableMessageTimestamp() throws JMSException {
    return disableMessageTimestamp;
  }

  @Override
  public void setDisableMessageTimestamp(boolean disableMessageTimestamp) throws JMSException {
    this.disableMessageTimestamp = disableMessageTimestamp;
  }

  @Override
  public int getDeliveryMode() throws JMSException {
    return deliveryMode;
  }

  @Override
  public void setDeliveryMode(int deliveryMode) throws JMSException {
    this.deliveryMode = deliveryMode;
  }

  @Override
  public int getPriority() throws JMSException {
    return priority;
  }

  @Override
  public void setPriority(int priority) throws JMSException {
    this.priority = priority;
  }

  @Override
  public long getTimeToLive() throws JMSException {
    return timeToLive;
  }

  @Override
  public void setTimeToLive(long timeToLive) throws JMSException {
    // Only negative values are rejected; zero is accepted and later means no expiration.
    if (timeToLive < 0) {
      throw new JMSException("timeToLive must be greater than 0.");
    }
    this.timeToLive = timeToLive;
  }

  @Override
  public Destination getDestination() throws JMSException {
    return this.destination;
  }

  @Override
  public void close() throws JMSException {
    // Each MessageProducer created by KafkaSession.createProducer gets its own Kafka producer from
    // the factory, so closing here ends only that client.
    this.producer.close();
  }

  @Override
  public void send(Message message) throws JMSException {
    // The overloads without a destination use the one bound at construction, and those without
    // delivery settings use the current values of the fields.
    this.send(destination, message, deliveryMode, priority, timeToLive);
  }

  @Override
  public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
    this.send(destination, message, deliveryMode, priority, timeToLive);
  }

  @Override
  public void send(Destination destination, Message message) throws JMSException {
    this.send(destination, message, deliveryMode, priority, timeToLive);
  }

  @Override
  public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive)
      throws JMSException {
    
    // Both the destination and the message are validated, along with the time to live, before any
    // header is written, so a rejected call leaves the message untouched.
    KafkaDestination kafkaDestination = JMSPreconditions.checkDestination(destination);
    KafkaMessage kafkaMessage = JMSPreconditions.checkMessage(message);
    if (timeToLive < 0) {
      throw new JMSException("timeToLive must be greater than or equal to 0.");
    }
    
    // A timestamp of zero or less counts as unset, so a message resent with a positive timestamp
    // keeps its original time.
    if (message.getJMSTimestamp() <= 0) {
      long timestamp = time.milliseconds();
      message.setJMSTimestamp(timestamp);
    }
    
    message.setJMSDeliveryMode(deliveryMode);
    message.setJMSPriority(priority);
    // Expiration is the timestamp plus the time to live: a timestamp of 1000 with a time to live
    // of 500 gives 1500, while a time to live of 0 gives 0, the JMS value for never expiring.
    if (timeToLive == 0) {
      message.setJMSExpiration(0L);
    } else {
      message.setJMSExpiration(message.getJMSTimestamp() + timeToLive);
    }
    if (log.isDebugEnabled()) {
      log.debug("Calling build on KafkaMessage\n{}", kafkaMessage);
    }
    
    // The key holds the producer's client ID and the next counter value, for example the client ID
    // with index 3 on this instance's third send.
    MessageKey key = MessageKey.newBuilder()
        .setClientID(clientID)
        .setIndex(messageIndex.incrementAndGet())
        .build();
    
    // The destination header written into the value is the topic name of the target resolved
    // above, which may differ from the producer's default destination.
    MessageValue value = kafkaMessage.builder()
        .setJMSDestination(kafkaDestination.topic)
        .build();
    
    // The partition is left null, so Kafka's partitioner picks it, and the record timestamp is
    // taken from the built value's JMSTimestamp.
    ProducerRecord<MessageKey, MessageValue> producerRecord = 
        new ProducerRecord<MessageKey, MessageValue>(kafkaDestination.topic, 
            null, value.getJMSTimestamp(), key, value);
    
    Future<RecordMetadata> result = this.producer.send(producerRecord);
  
    try {
      // Blocks with no timeout until the broker acknowledges or the send fails, so every send call
      // is synchronous.
      RecordMetadata metadata = result.get();
      TopicPartition topicPartition = new TopicPartition(metadata.topic(), metadata.partition());
      // The message ID is set only after a successful acknowledgement and is derived from the
      // topic, partition and offset where the record landed.
      kafkaMessage.setJMSMessageID(topicPartition, metadata.offset());
      if (log.isDebugEnabled()) {
        log.debug("Message accepted to partition {} offset {}", 
          metadata.partition(), 
          metadata.offset());
      }
    } catch (InterruptedException | ExecutionException e) {
      if (log.isErrorEnabled()) {
        log.error("Exception thrown while sending message.", e);
      }
      // Both interruption and a failed send reach the caller as a KafkaJMSException that wraps the
      // cause.
      throw new KafkaJMSException(e);
    }
  }
}
