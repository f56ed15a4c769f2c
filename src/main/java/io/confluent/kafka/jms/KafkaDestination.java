/*
 * Wraps a Kafka topic name and acts as both a JMS Queue and a Topic. Either name getter and
 * toString return that name.
 */
package io.confluent.kafka.jms;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Topic;

class KafkaDestination implements Queue, Topic, Serializable {

  final String topic;

  KafkaDestination(String topic) {
    this.topic = topic;
  }

  @Override public String getQueueName() throws JMSException { return this.topic; }
  @Override public String getTopicName() throws JMSException { return this.topic; }
  @Override public String toString() { return this.topic; }
}
