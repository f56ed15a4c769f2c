/*
 * Base JMS message that stores every header, property and body in one MessageValue, reached
 * through a MessageValue.Builder. All three constructors end in the builder one, which also keeps
 * a direct reference to the builder's value so that headers are written straight into it. The type
 * constructor starts from an empty value and sets its message type; the MessageValue constructor
 * wraps a received value. Subclasses handle bodies through getBody and setBody, and override
 * builder() when pending data must be flushed first.
 */
package io.confluent.kafka.jms;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.kafka.common.TopicPartition;

class KafkaMessage implements Message {

  /**
   * Wraps the same MessageValue as value; body reads and writes go through it.
   */
  final MessageValue.Builder builder;
  /**
   * Same object as builder.value; used for header and property access without going through the
   * builder.
   */
  final MessageValue value;

  public KafkaMessage(MessageType messageType) {
    this(MessageValue.newBuilder());
    // Runs after this(...) has created the fresh value. The type later selects the subclass that a
    // consumer recreates the message as.
    this.value.messageType = messageType;
  }

  public KafkaMessage(MessageValue other) {
    // Wraps the given value itself, so setters on this message write into that value.
    this(new MessageValue.Builder(other));
  }

  public KafkaMessage(MessageValue.Builder builder) {
    this.builder = builder;
    this.value = builder.value;
  }

  MessageValue.Builder builder() {
    return this.builder;
  }

  /**
   * Builds IDs such as ID:orders-0-42 for offset 42 of partition 0 of topic orders, since
   * TopicPartition prints as topic-partition.
   */
  void setJMSMessageID(TopicPartition topicPartition, long offset) {
    this.value.messageID = "ID:" + topicPartition + "-" + offset;
  }

  @Override public String getJMSMessageID() throws JMSException { return this.value.messageID; }
  @Override public void setJMSMessageID(String id) throws JMSException { this.value.messageID = id; }
  @Override public long getJMSTimestamp() throws JMSException { return this.value.timestamp; }
  @Override public void setJMSTimestamp(long timestamp) throws JMSException { this.value.timestamp = timestamp; }
  @Override public String getJMSCorrelationID() throws JMSException { return this.value.correlationID; }
  @Override public void setJMSCorrelationID(String correlationID) throws JMSException { this.value.correlationID = correlationID; }
  @Override public Destination getJMSReplyTo() throws JMSException { return this.value.replyTo; }
  @Override public void setJMSReplyTo(Destination replyTo) throws JMSException { this.value.replyTo = replyTo; }
  @Override public int getJMSDeliveryMode() throws JMSException { return this.value.deliveryMode; }
  @Override public void setJMSDeliveryMode(int deliveryMode) throws JMSException { this.value.deliveryMode = deliveryMode; }
  @Override public boolean getJMSRedelivered() throws JMSException { return this.value.redelivered; }
  @Override public void setJMSRedelivered(boolean redelivered) throws JMSException { this.value.redelivered = redelivered; }
  @Override public String getJMSType() throws JMSException { return this.value.type; }
  @Override public void setJMSType(String type) throws JMSException { this.value.type = type; }
  @Override public long getJMSExpiration() throws JMSException { return this.value.expiration; }
  @Override public void setJMSExpiration(long expiration) throws JMSException { this.value.expiration = expiration; }
  @Override public int getJMSPriority() throws JMSException { return this.value.priority; }
  @Override public void setJMSPriority(int priority) throws JMSException { this.value.priority = priority; }

  @Override
  public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
    // ISO-8859-1 maps each char below 256 to one byte, so an ID set with
    // setJMSCorrelationIDAsBytes comes back byte for byte.
    return getJMSCorrelationID() == null ? null : getJMSCorrelationID().getBytes(StandardCharsets.ISO_8859_1);
  }

  @Override
  public void setJMSCorrelationIDAsBytes(byte[] id) throws JMSException {
    setJMSCorrelationID(id == null ? null : new String(id, StandardCharsets.ISO_8859_1));
  }

  @Override
  public Destination getJMSDestination() throws JMSException {
    // Only the topic name is stored, so each call builds a new KafkaDestination object.
    return this.value.destination == null ? null : new KafkaDestination(this.value.destination);
  }

  @Override
  public void setJMSDestination(Destination destination) throws JMSException {
    // Anything other than a KafkaDestination, including null, raises InvalidDestinationException.
    this.builder.setJMSDestination(JMSPreconditions.checkDestination(destination).topic);
  }

  /**
   * Properties are a HashMap in the value, so getPropertyNames enumerates them in no fixed order.
   */
  @Override public void clearProperties() throws JMSException { this.value.properties.clear(); }
  @Override public boolean propertyExists(String name) throws JMSException { return this.value.properties.containsKey(name); }
  @Override public Enumeration getPropertyNames() throws JMSException { return Collections.enumeration(this.value.properties.keySet()); }
  @Override public Object getObjectProperty(String name) throws JMSException { return this.value.properties.get(name); }
  /**
   * Typed property getters cast without conversion: a missing property throws NullPointerException
   * on unboxing, and one stored with another type throws ClassCastException.
   */
  @Override public boolean getBooleanProperty(String name) throws JMSException { return (Boolean) getObjectProperty(name); }
  @Override public byte getByteProperty(String name) throws JMSException { return (Byte) getObjectProperty(name); }
  @Override public short getShortProperty(String name) throws JMSException { return (Short) getObjectProperty(name); }
  @Override public int getIntProperty(String name) throws JMSException { return (Integer) getObjectProperty(name); }
  @Override public long getLongProperty(String name) throws JMSException { return (Long) getObjectProperty(name); }
  @Override public float getFloatProperty(String name) throws JMSException { return (Float) getObjectProperty(name); }
  @Override public double getDoubleProperty(String name) throws JMSException { return (Double) getObjectProperty(name); }
  /**
   * Returns null for a missing property, because no unboxing happens.
   */
  @Override public String getStringProperty(String name) throws JMSException { return (String) getObjectProperty(name); }
  /**
   * Accepts any object, not only the JMS property types.
   */
  @Override public void setObjectProperty(String name, Object value) throws JMSException { this.value.properties.put(name, value); }
  @Override public void setBooleanProperty(String name, boolean value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setByteProperty(String name, byte value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setShortProperty(String name, short value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setIntProperty(String name, int value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setLongProperty(String name, long value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setFloatProperty(String name, float value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setDoubleProperty(String name, double value) throws JMSException { setObjectProperty(name, value); }
  @Override public void setStringProperty(String name, String value) throws JMSException { setObjectProperty(name, value); }

  @Override
  @Unsupported("Sessions are AUTO_ACKNOWLEDGE. This is a noop.")
  public void acknowledge() throws JMSException {
  }

  /**
   * Sets the body to null. Bytes and stream messages override this, call it first and then reset
   * their own read state.
   */
  @Override public void clearBody() throws JMSException { this.builder.setBody(null); }
}
