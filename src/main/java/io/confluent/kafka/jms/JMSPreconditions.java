/*
 * Checks that JMS objects passed in by callers are this library's own implementations, then casts
 * them, and throws the matching JMS exception otherwise.
 */
package io.confluent.kafka.jms;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.Message;
import javax.jms.MessageFormatException;

final class JMSPreconditions {

  static KafkaDestination checkDestination(Destination destination) throws InvalidDestinationException {
    // A null destination also fails instanceof, so it is rejected with a message that ends in
    // null.
    if (!(destination instanceof KafkaDestination)) {
      throw new InvalidDestinationException("Not a KafkaDestination: " + destination);
    }
    return (KafkaDestination) destination;
  }

  static KafkaMessage checkMessage(Message message) throws MessageFormatException {
    if (!(message instanceof KafkaMessage)) {
      throw new MessageFormatException("Not a KafkaMessage: " + message);
    }
    return (KafkaMessage) message;
  }
}
