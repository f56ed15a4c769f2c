/*
 * Defines how a Kafka producer keyed by MessageKey and valued by MessageValue is created.
 */
package io.confluent.kafka.jms;

import org.apache.kafka.clients.producer.Producer;

interface ProducerFactory {
  Producer<MessageKey, MessageValue> create();
}
