/*
 * Supplies Kafka consumers whose keys are MessageKey and whose values are MessageValue.
 */
package io.confluent.kafka.jms;

import org.apache.kafka.clients.consumer.Consumer;

interface ConsumerFactory {
  Consumer<MessageKey, MessageValue> create();
}
