/*
 * Lists the message kinds and maps each one to the constructor that wraps a received MessageValue
 * in the matching KafkaMessage subclass.
 */
package io.confluent.kafka.jms;

import java.util.function.Function;

enum MessageType {
  Message(KafkaMessage::new), ObjectMessage(KafkaObjectMessage::new), BytesMessage(KafkaBytesMessage::new),
  MapMessage(KafkaMapMessage::new), StreamMessage(KafkaStreamMessage::new), TextMessage(KafkaTextMessage::new);

  final Function<MessageValue, KafkaMessage> create;

  MessageType(Function<MessageValue, KafkaMessage> create) {
    this.create = create;
  }
}
