/*
 * Subscribes a Kafka consumer to one topic and pulls messages from a KafkaMessageQueue. Messages
 * are taken either on demand through the receive calls, or on a background daemon thread that
 * feeds a MessageListener. Both paths go through poll, which fetches only while the connection is
 * started and checks a deadline after each attempt. close marks the consumer closed, which ends
 * any poll loop, and then closes the queue.
 */
package io.confluent.kafka.jms;

import com.google.common.util.concurrent.Uninterruptibles;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;

import org.apache.kafka.clients.consumer.Consumer;

class KafkaMessageConsumer implements MessageConsumer {

  final KafkaConnection connection;
  final KafkaMessageQueue messageQueue;
  volatile MessageListener messageListener;
  volatile boolean closed;
  /**
   * Written only inside the synchronized setMessageListener.
   */
  Thread listenerThread;

  KafkaMessageConsumer(JMSClientConfig jmsClientConfig, Consumer<MessageKey, MessageValue> consumer,
      KafkaDestination destination, KafkaConnection connection) {
    this.connection = connection;
    consumer.subscribe(Arrays.asList(destination.topic));
    this.messageQueue = new KafkaMessageQueue(jmsClientConfig, consumer);
  }

  Message poll(long deadline) {
    // A stopped connection sleeps 10 ms per pass instead of spinning. The deadline is checked
    // after each pass, so receiveNoWait still makes one attempt before returning null.
    while (!this.closed && !Thread.currentThread().isInterrupted()) {
      if (this.connection.started) {
        Message message = this.messageQueue.poll();
        if (message != null) {
          return message;
        }
      } else {
        Uninterruptibles.sleepUninterruptibly(10, TimeUnit.MILLISECONDS);
      }
      if (System.currentTimeMillis() >= deadline) {
        break;
      }
    }
    return null;
  }

  void deliver() {
    Message message;
    MessageListener listener;
    // Rereads the listener before each message, so setting it to null ends the thread after the
    // current delivery. A null from poll, which with no deadline comes only on close or interrupt,
    // also ends the thread.
    while ((listener = this.messageListener) != null && (message = poll(Long.MAX_VALUE)) != null) {
      listener.onMessage(message);
    }
  }

  @Override
  @Unsupported("Message selectors are not supported. This always returns null.")
  public String getMessageSelector() throws JMSException {
    return null;
  }

  @Override public MessageListener getMessageListener() throws JMSException { return this.messageListener; }

  @Override
  public synchronized void setMessageListener(MessageListener messageListener) throws JMSException {
    this.messageListener = messageListener;
    // A new thread starts only when none is alive, so a replaced listener is picked up by the
    // running thread at its next message.
    if (messageListener != null && (this.listenerThread == null || !this.listenerThread.isAlive())) {
      this.listenerThread = new Thread(this::deliver);
      this.listenerThread.setDaemon(true);
      this.listenerThread.start();
    }
  }

  @Override public Message receive() throws JMSException { return poll(Long.MAX_VALUE); }

  @Override
  public Message receive(long timeout) throws JMSException {
    // Zero means wait without limit. Otherwise the deadline is now plus timeout: 500 gives a
    // deadline 500 ms ahead.
    return poll(timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout);
  }

  @Override public Message receiveNoWait() throws JMSException { return poll(0L); }

  @Override
  public void close() throws JMSException {
    // A second close after the first has finished returns at once, so the queue is closed once.
    if (this.closed) {
      return;
    }
    this.closed = true;
    try {
      this.messageQueue.close();
    } catch (IOException e) {
      throw new KafkaJMSException(e);
    }
  }
}
