/*
 * Serializable record key holding a client ID and an index. Its builder mutates one instance and
 * build returns that same instance.
 */
package io.confluent.kafka.jms;

import java.io.Serializable;

class MessageKey implements Serializable {

  String clientID;
  long index;

  static Builder newBuilder() {
    return new Builder();
  }

  static class Builder {

    final MessageKey key = new MessageKey();

    Builder setClientID(String clientID) {
      this.key.clientID = clientID;
      return this;
    }

    Builder setIndex(long index) {
      this.key.index = index;
      return this;
    }

    MessageKey build() {
      return this.key;
    }
  }
}
