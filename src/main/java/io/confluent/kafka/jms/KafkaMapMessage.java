/*
 * Implements a JMS map message by keeping a HashMap as the MessageValue body, created on first
 * access. Typed setters box the value and store it under its name. Typed getters fetch the object
 * and cast it to the wrapper type, so no conversion happens between types.
 */
package io.confluent.kafka.jms;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;

class KafkaMapMessage extends KafkaMessage implements MapMessage {

  public KafkaMapMessage(MessageValue other) {
    super(other);
  }

  public KafkaMapMessage() {
    super(MessageType.MapMessage);
  }

  public KafkaMapMessage(MessageValue.Builder builder) {
    super(builder);
  }

  @SuppressWarnings("unchecked")
  Map<String, Object> map() {
    if (!this.builder.hasBody()) {
      this.builder.setBody(new HashMap<String, Object>());
    }
    return (Map<String, Object>) this.builder.getBody();
  }

  @Override public Enumeration getMapNames() throws JMSException { return Collections.enumeration(map().keySet()); }
  @Override public boolean itemExists(String name) throws JMSException { return map().containsKey(name); }
  /**
   * Returns null both for a missing name and for a name stored with a null value.
   */
  @Override public Object getObject(String name) throws JMSException { return map().get(name); }
  /**
   * Casts without conversion: a value stored with setInt and read with getLong throws
   * ClassCastException, and a missing name throws NullPointerException on unboxing.
   */
  @Override public boolean getBoolean(String name) throws JMSException { return (Boolean) getObject(name); }
  @Override public byte getByte(String name) throws JMSException { return (Byte) getObject(name); }
  @Override public short getShort(String name) throws JMSException { return (Short) getObject(name); }
  @Override public char getChar(String name) throws JMSException { return (Character) getObject(name); }
  @Override public int getInt(String name) throws JMSException { return (Integer) getObject(name); }
  @Override public long getLong(String name) throws JMSException { return (Long) getObject(name); }
  @Override public float getFloat(String name) throws JMSException { return (Float) getObject(name); }
  @Override public double getDouble(String name) throws JMSException { return (Double) getObject(name); }
  /**
   * Returns null for a missing name, because no unboxing happens.
   */
  @Override public String getString(String name) throws JMSException { return (String) getObject(name); }
  @Override public byte[] getBytes(String name) throws JMSException { return (byte[]) getObject(name); }
  @Override public void setObject(String name, Object value) throws JMSException { map().put(name, value); }
  @Override public void setBoolean(String name, boolean value) throws JMSException { setObject(name, value); }
  @Override public void setByte(String name, byte value) throws JMSException { setObject(name, value); }
  @Override public void setShort(String name, short value) throws JMSException { setObject(name, value); }
  @Override public void setChar(String name, char value) throws JMSException { setObject(name, value); }
  @Override public void setInt(String name, int value) throws JMSException { setObject(name, value); }
  @Override public void setLong(String name, long value) throws JMSException { setObject(name, value); }
  @Override public void setFloat(String name, float value) throws JMSException { setObject(name, value); }
  @Override public void setDouble(String name, double value) throws JMSException { setObject(name, value); }
  @Override public void setString(String name, String value) throws JMSException { setObject(name, value); }
  /**
   * Stores the caller's array itself, so later changes to that array change the entry.
   */
  @Override public void setBytes(String name, byte[] value) throws JMSException { setObject(name, value); }

  @Override
  public void setBytes(String name, byte[] value, int offset, int length) throws JMSException {
    // Copies the slice: offset 2 and length 3 store elements 2, 3 and 4. If offset+length runs
    // past the end, the copy is padded with zeros.
    setObject(name, Arrays.copyOfRange(value, offset, offset + length));
  }
}
