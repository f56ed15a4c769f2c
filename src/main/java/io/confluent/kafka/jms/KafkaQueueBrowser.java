/*
 * Implements QueueBrowser over a KafkaMessageQueue. Every enumeration shares that queue, so
 * iterating removes messages from its buffer, and close commits the consumer's positions and
 * closes it.
 */
package io.confluent.kafka.jms;

import java.io.IOException;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

class KafkaQueueBrowser implements QueueBrowser {

  final KafkaDestination kafkaDestination;
  final String messageSelector;
  final KafkaMessageQueue messageQueue;

  KafkaQueueBrowser(KafkaDestination kafkaDestination, 
      String messageSelector, KafkaMessageQueue messageQueue) {
    this.kafkaDestination = kafkaDestination;
    this.messageSelector = messageSelector;
    this.messageQueue = messageQueue;
  }

  @Override
  public Queue getQueue() throws JMSException {
    return kafkaDestination;
  }

  @Override
  public String getMessageSelector() throws JMSException {
    return this.messageSelector;
  }

  @Override
  public Enumeration getEnumeration() throws JMSException {
    // Each call wraps the same queue, so a second enumeration picks up where the first one stopped
    // rather than starting over.
    return new KafkaMessageQueue.Enumeration(messageQueue);
  }

  @Override
  public void close() throws JMSException {
    try {
      messageQueue.close();
    } catch (IOException e) {
      // The IOException from closing the queue is rethrown as a KafkaJMSException to fit the JMS
      // signature.
      throw new KafkaJMSException(e);
    }
  }
  
}
