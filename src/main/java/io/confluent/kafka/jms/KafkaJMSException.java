/*
 * Wraps an exception as a JMSException, setting it as both the linked exception and the cause.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;

class KafkaJMSException extends JMSException {

  KafkaJMSException(String message, Exception cause) {
    super(message);
    setLinkedException(cause);
    initCause(cause);
  }

  KafkaJMSException(Exception cause) {
    this(cause.getMessage(), cause);
  }
}
