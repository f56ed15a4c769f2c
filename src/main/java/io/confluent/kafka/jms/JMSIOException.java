/*
 * Wraps an I/O failure as a JMSException that carries the cause.
 */
package io.confluent.kafka.jms;

class JMSIOException extends KafkaJMSException {

  JMSIOException(String message, Exception cause) {
    super(message, cause);
  }
}
