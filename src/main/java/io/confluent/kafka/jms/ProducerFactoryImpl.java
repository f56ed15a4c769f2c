/*
 * Creates real Kafka producers from the stored client properties, serializing both keys and values
 * with JavaSerde.
 */
package io.confluent.kafka.jms;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;

class ProducerFactoryImpl implements ProducerFactory {

  final Properties properties;

  ProducerFactoryImpl(Properties properties) {
    // The Properties object is kept by reference, so later changes to it affect producers created
    // afterwards.
    this.properties = properties;
  }

  @Override
  public Producer<MessageKey, MessageValue> create() {
    // Each call opens a new producer with its own broker connections, so the caller owns it and
    // must close it.
    return new KafkaProducer<>(this.properties, JavaSerde::serialize, JavaSerde::serialize);
  }
}
