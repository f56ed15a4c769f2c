/*
 * Reads the client ID from client.id and the poll timeout from consumer.poll.timeout.ms, which
 * defaults to 1000 ms. Producer and consumer settings are the same Properties instance.
 */
package io.confluent.kafka.jms;

import java.util.Properties;

class JMSClientConfig {

  String clientID;
  final Properties producer;
  final Properties consumer;
  final long consumerPollTimeoutMS;

  JMSClientConfig(Properties properties) {
    this.producer = properties;
    this.consumer = properties;
    this.clientID = properties.getProperty("client.id");
    this.consumerPollTimeoutMS = Long.parseLong(properties.getProperty("consumer.poll.timeout.ms", "1000"));
  }
}
