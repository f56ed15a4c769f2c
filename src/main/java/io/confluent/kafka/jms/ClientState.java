/*
 * Keeps, per session, the close actions of the producers and consumers created in it, so one
 * session or the whole connection can shut them down. close(session) removes that session's
 * closers and runs them in registration order.
 */
package io.confluent.kafka.jms;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;

class ClientState {

  interface Closer {
    void close() throws JMSException;
  }

  final ListMultimap<KafkaSession, Closer> closers = ArrayListMultimap.create();

  synchronized void register(KafkaSession session, MessageProducer producer) {
    this.closers.put(session, producer::close);
  }

  synchronized void register(KafkaSession session, MessageConsumer consumer) {
    this.closers.put(session, consumer::close);
  }

  synchronized void close(KafkaSession session) throws JMSException {
    for (Closer closer : this.closers.removeAll(session)) {
      closer.close();
    }
  }

  synchronized void close() throws JMSException {
    // Iterates over a copy of the keys because close(session) removes entries from the multimap
    // while the loop runs.
    for (KafkaSession session : ImmutableSet.copyOf(this.closers.keySet())) {
      close(session);
    }
  }
}
