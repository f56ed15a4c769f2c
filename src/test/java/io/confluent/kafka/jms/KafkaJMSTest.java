/*
 * Tests the Kafka-backed JMS provider against one embedded broker, started before the first test
 * and stopped after the last. Before each test, connect builds a fresh connection, session, queue
 * and producer, using a consumer group and queue name from the incremented static counter, so
 * tests never read each other's messages. The tests cover round trips of every message type with
 * headers and properties, headers set on send, timed and non-blocking receives while stopped and
 * started, listeners, browsing, session close, and refused inputs.
 */
package io.confluent.kafka.jms;

import static org.junit.Assert.*;

import io.github.embeddedkafka.EmbeddedKafka;

import java.util.Enumeration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.*;

import org.junit.*;
import org.junit.rules.Timeout;

public class KafkaJMSTest {

  /**
   * Only incremented in connect; its value names both the consumer group and the queue of the
   * current test.
   */
  static int count;
  /**
   * Several receives block with no timeout, so this rule fails a test that hangs instead of
   * stalling the run.
   */
  @Rule public Timeout timeout = Timeout.seconds(60);
  Connection connection;
  Session session;
  Queue queue;
  MessageProducer producer;

  @BeforeClass
  public static void startBroker() {
    KafkaJMSExample.startBroker();
  }

  @AfterClass
  public static void stopBroker() {
    EmbeddedKafka.stop();
  }

  @Before
  public void connect() throws JMSException {
    // The pre-increment gives the first test group test1, and the queue below reuses the same
    // count, so each test's group and queue names match.
    this.connection = new KafkaConnectionFactory(KafkaJMSExample.properties("test" + ++count)).createConnection();
    this.connection.start();
    this.session = this.connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    this.queue = this.session.createQueue("test" + count);
    this.producer = this.session.createProducer(this.queue);
  }

  @After
  public void close() throws JMSException {
    this.connection.close();
  }

  String text(Object message) throws JMSException {
    return ((TextMessage) message).getText();
  }

  @Test
  public void carriesEveryKindOfMessageWithHeadersAndProperties() throws Exception {
    MessageConsumer consumer = this.session.createConsumer(this.queue);
    BytesMessage bytes = this.session.createBytesMessage();
    bytes.writeUTF("bytes");
    MapMessage map = this.session.createMapMessage();
    map.setLong("long", 7L);
    StreamMessage stream = this.session.createStreamMessage();
    stream.writeDouble(1.5);
    Message[] sent = {this.session.createTextMessage("text"), bytes, map, stream,
        this.session.createObjectMessage(2), this.session.createMessage()};
    Message[] received = new Message[sent.length];
    // Sending and receiving one message at a time keeps received[i] paired with sent[i].
    for (int i = 0; i < sent.length; i++) {
      sent[i].setJMSCorrelationID("correlation");
      sent[i].setJMSReplyTo(this.queue);
      sent[i].setIntProperty("int", 1);
      this.producer.send(sent[i]);
      received[i] = consumer.receive();
      // send sets the message ID on the sent object, so equality shows the ID survives the trip.
      assertEquals(sent[i].getJMSMessageID(), received[i].getJMSMessageID());
      assertEquals(sent[i].getClass(), received[i].getClass());
      assertEquals("correlation", received[i].getJMSCorrelationID());
      // Compared as strings, so the check does not depend on the received destination being the
      // same object.
      assertEquals(this.queue.toString(), received[i].getJMSReplyTo().toString());
      assertEquals(1, received[i].getIntProperty("int"));
    }
    assertEquals("text", text(received[0]));
    assertEquals("bytes", ((BytesMessage) received[1]).readUTF());
    assertEquals(7L, ((MapMessage) received[2]).getLong("long"));
    // A delta of 0 demands an exact match, which works because 1.5 is exactly representable as a
    // double.
    assertEquals(1.5, ((StreamMessage) received[3]).readDouble(), 0);
    assertEquals(2, ((ObjectMessage) received[4]).getObject());
  }

  @Test
  public void sendSetsTheHeaders() throws Exception {
    Message message = this.session.createTextMessage("text");
    this.producer.send(message, DeliveryMode.NON_PERSISTENT, 7, 60000L);
    assertEquals("ID:" + this.queue + "-0-0", message.getJMSMessageID());
    // Expiration is timestamp plus time to live, for example a timestamp of 1000 gives 61000.
    assertEquals(message.getJMSTimestamp() + 60000L, message.getJMSExpiration());
    assertEquals(7, message.getJMSPriority());
    assertEquals(DeliveryMode.NON_PERSISTENT, message.getJMSDeliveryMode());
  }

  @Test(expected = JMSException.class)
  public void refusesANegativeTimeToLive() throws Exception {
    this.producer.send(this.session.createMessage(), DeliveryMode.PERSISTENT, 4, -1L);
  }

  @Test
  public void receivesWithATimeoutWithoutWaitingAndNothingWhileStopped() throws Exception {
    MessageConsumer consumer = this.session.createConsumer(this.queue);
    // Nothing has been sent yet, so the timed receive waits about a second and returns null.
    assertNull(consumer.receive(1000L));
    this.connection.stop();
    this.producer.send(this.session.createTextMessage("first"));
    this.producer.send(this.session.createTextMessage("second"));
    // While the connection is stopped, the two sent messages must not be delivered.
    assertNull(consumer.receive(500L));
    this.connection.start();
    // After restart the messages arrive in send order; the longer timeout leaves room for the
    // first fetch.
    assertEquals("first", text(consumer.receive(10000L)));
    assertEquals("second", text(consumer.receiveNoWait()));
    // Both messages have been consumed, so the queue is now empty.
    assertNull(consumer.receiveNoWait());
  }

  @Test
  public void deliversToAMessageListener() throws Exception {
    LinkedBlockingQueue<Message> delivered = new LinkedBlockingQueue<>();
    // The listener adds each delivered message to a blocking queue, which the poll below waits on
    // for up to 30 seconds.
    this.session.createConsumer(this.queue).setMessageListener(delivered::add);
    this.producer.send(this.session.createTextMessage("listened"));
    assertEquals("listened", text(delivered.poll(30, TimeUnit.SECONDS)));
  }

  @Test
  public void browsesAQueue() throws Exception {
    this.producer.send(this.session.createTextMessage("first"));
    QueueBrowser browser = this.session.createBrowser(this.queue);
    Enumeration<?> messages = browser.getEnumeration();
    assertEquals("first", text(messages.nextElement()));
    assertFalse(messages.hasMoreElements());
    browser.close();
    // Joins every thread whose name starts with pool-, so a thread left running after the browser
    // closes hangs the test until the timeout rule fails it.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().startsWith("pool-")) {
        thread.join();
      }
    }
  }

  @Test
  public void closingTheSessionClosesItsConsumers() throws Exception {
    MessageConsumer consumer = this.session.createConsumer(this.queue);
    this.session.close();
    // Closing the session also closes this consumer, so receive returns null instead of blocking.
    assertNull(consumer.receive());
  }

  @Test(expected = UnsupportedOperationException.class)
  public void refusesMessageSelectors() throws Exception {
    // Any message selector is rejected when the consumer is created.
    this.session.createConsumer(this.queue, "JMSPriority > 4");
  }

  @Test(expected = NullPointerException.class)
  public void refusesANullQueueName() throws Exception {
    this.session.createQueue(null);
  }
}
