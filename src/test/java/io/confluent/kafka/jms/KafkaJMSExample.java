/*
 * Starts an embedded Kafka broker, sends each command-line argument as a JMS text message to one
 * queue, then receives the same number of messages back and prints each message ID and text. The
 * broker is stopped in a finally block, so it shuts down even if sending or receiving throws. The
 * broker start and client settings are shared with the test class, so both use the same ports.
 */
package io.confluent.kafka.jms;

import io.github.embeddedkafka.EmbeddedKafka;
import io.github.embeddedkafka.EmbeddedKafkaConfig;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

public class KafkaJMSExample {

  static void startBroker() {
    // Kafka listens on 6001, matching bootstrap.servers below, and ZooKeeper on 6000; the zero
    // rebalance delay lets a new consumer group get its partitions at once instead of waiting.
    EmbeddedKafka.start(EmbeddedKafkaConfig.apply(6001, 6000,
        EmbeddedKafkaConfig.apply$default$3().updated("group.initial.rebalance.delay.ms", "0"),
        EmbeddedKafkaConfig.apply$default$4(), EmbeddedKafkaConfig.apply$default$5()));
  }

  static Properties properties(String groupID) {
    Properties properties = new Properties();
    properties.setProperty("bootstrap.servers", "localhost:6001");
    properties.setProperty("group.id", groupID);
    // A new group with no committed offsets starts from the beginning of the topic, so messages
    // sent before the consumer first polls are still received.
    properties.setProperty("auto.offset.reset", "earliest");
    properties.setProperty("client.id", "example");
    return properties;
  }

  public static void main(String[] args) throws Exception {
    startBroker();
    try {
      Connection connection = new KafkaConnectionFactory(properties("example")).createConnection();
      Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      Queue queue = session.createQueue("example");
      MessageConsumer consumer = session.createConsumer(queue);
      MessageProducer producer = session.createProducer(queue);
      // Delivery only begins once the connection is started, so the receives below depend on this
      // call.
      connection.start();
      for (String word : args) {
        producer.send(session.createTextMessage(word));
      }
      for (int i = 0; i < args.length; i++) {
        // Waits up to 30 seconds for each message, so every argument sent above is read back once.
        TextMessage message = (TextMessage) consumer.receive(30000L);
        System.out.println("received " + message.getJMSMessageID() + ": " + message.getText());
      }
      connection.close();
    } finally {
      EmbeddedKafka.stop();
    }
  }
}
