/*
 * Serializable container for everything a message carries: headers, properties and a body of any
 * type. Builder wraps one instance and mutates it in place, so messages and their builder share
 * state.
 */
package io.confluent.kafka.jms;

import java.io.Serializable;
import java.util.HashMap;

import javax.jms.Destination;
import javax.jms.Message;

class MessageValue implements Serializable {

  MessageType messageType;
  String messageID, destination, correlationID, type;
  Destination replyTo;
  long timestamp, expiration;
  /**
   * Delivery mode and priority start at the JMS defaults; timestamp and expiration start at 0.
   */
  int deliveryMode = Message.DEFAULT_DELIVERY_MODE;
  int priority = Message.DEFAULT_PRIORITY;
  boolean redelivered;
  final HashMap<String, Object> properties = new HashMap<>();
  Object body;

  long getJMSTimestamp() {
    return this.timestamp;
  }

  static Builder newBuilder() {
    return new Builder(new MessageValue());
  }

  static class Builder {

    final MessageValue value;

    Builder(MessageValue value) {
      this.value = value;
    }

    Builder setJMSDestination(String destination) {
      this.value.destination = destination;
      return this;
    }

    boolean hasBody() {
      return this.value.body != null;
    }

    Object getBody() {
      return this.value.body;
    }

    Builder setBody(Object body) {
      this.value.body = body;
      return this;
    }

    // The producer serializes the value at once, so it is handed out as it is.
    MessageValue build() {
      return this.value;
    }
  }
}
