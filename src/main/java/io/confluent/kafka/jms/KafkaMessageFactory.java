/*
 * Turns a consumed record into a JMS message. The value's message type picks the subclass
 * constructor, and the record's topic, partition and offset become the message ID. The consumer
 * argument is not used.
 */
package io.confluent.kafka.jms;

import javax.jms.Message;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.TopicPartition;

final class KafkaMessageFactory {

  static Message createMessage(Consumer<MessageKey, MessageValue> consumer,
      ConsumerRecord<MessageKey, MessageValue> record) {
    KafkaMessage message = record.value().messageType.create.apply(record.value());
    message.setJMSMessageID(new TopicPartition(record.topic(), record.partition()), record.offset());
    return message;
  }
}
