/*
 * Creates a KafkaConnection from the Kafka client properties given at construction. Each call gets
 * its own JMSClientConfig, but all of them read the same Properties object, so changes made to it
 * later show up in connections created afterwards.
 */
package io.confluent.kafka.jms;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/** Opens JMS connections to Kafka. The properties are Kafka client settings: see the README. */
public class KafkaConnectionFactory implements ConnectionFactory {

  final Properties properties;

  public KafkaConnectionFactory(Properties properties) {
    this.properties = properties;
  }

  @Override
  public Connection createConnection() throws JMSException {
    return new KafkaConnection(new JMSClientConfig(this.properties));
  }

  @Override
  @Unsupported("Credentials are taken from the Kafka client settings. The user name and password are ignored.")
  public Connection createConnection(String userName, String password) throws JMSException {
    return createConnection();
  }
}
