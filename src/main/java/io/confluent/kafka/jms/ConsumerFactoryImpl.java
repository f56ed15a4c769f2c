/*
 * Builds a new KafkaConsumer on each create call from the stored properties, and decodes both keys
 * and values with JavaSerde's Java object deserialization.
 */
package io.confluent.kafka.jms;

import java.util.Properties;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.KafkaConsumer;

class ConsumerFactoryImpl implements ConsumerFactory {

  final Properties properties;

  ConsumerFactoryImpl(Properties properties) {
    this.properties = properties;
  }

  @Override
  public Consumer<MessageKey, MessageValue> create() {
    return new KafkaConsumer<>(this.properties, JavaSerde::deserialize, JavaSerde::deserialize);
  }
}
