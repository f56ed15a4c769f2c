/*
 * Implements a JMS stream message as a list of boxed values, held as the MessageValue body and
 * read back in order through a cursor index. Writes append to the list. Reads return the element
 * at the cursor and advance it, and reset or clearBody move the cursor back to the start.
 */
package io.confluent.kafka.jms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.StreamMessage;

class KafkaStreamMessage extends KafkaMessage implements StreamMessage {

  /**
   * Next element to read; writes leave it unchanged.
   */
  int index;

  public KafkaStreamMessage(MessageValue other) {
    super(other);
  }

  public KafkaStreamMessage() {
    super(MessageType.StreamMessage);
  }

  public KafkaStreamMessage(MessageValue.Builder builder) {
    super(builder);
  }

  @SuppressWarnings("unchecked")
  List<Object> list() {
    // Creates the list lazily, so a new or cleared message reads as end of stream.
    if (!this.builder.hasBody()) {
      this.builder.setBody(new ArrayList<Object>());
    }
    return (List<Object>) this.builder.getBody();
  }

  @Override
  public Object readObject() throws JMSException {
    // Checks before fetching, so reading past the last element raises MessageEOFException and
    // leaves the index unchanged.
    if (this.index >= list().size()) {
      throw new MessageEOFException("The end of the stream has been reached.");
    }
    return list().get(this.index++);
  }

  /**
   * Casts without conversion. A value of another type throws ClassCastException after readObject
   * has already advanced the cursor, and a null element throws NullPointerException on unboxing.
   */
  @Override public boolean readBoolean() throws JMSException { return (Boolean) readObject(); }
  @Override public byte readByte() throws JMSException { return (Byte) readObject(); }
  @Override public short readShort() throws JMSException { return (Short) readObject(); }
  @Override public char readChar() throws JMSException { return (Character) readObject(); }
  @Override public int readInt() throws JMSException { return (Integer) readObject(); }
  @Override public long readLong() throws JMSException { return (Long) readObject(); }
  @Override public float readFloat() throws JMSException { return (Float) readObject(); }
  @Override public double readDouble() throws JMSException { return (Double) readObject(); }
  @Override public String readString() throws JMSException { return (String) readObject(); }
  @Override public void writeObject(Object value) throws JMSException { list().add(value); }
  @Override public void writeBoolean(boolean value) throws JMSException { writeObject(value); }
  @Override public void writeByte(byte value) throws JMSException { writeObject(value); }
  @Override public void writeShort(short value) throws JMSException { writeObject(value); }
  @Override public void writeChar(char value) throws JMSException { writeObject(value); }
  @Override public void writeInt(int value) throws JMSException { writeObject(value); }
  @Override public void writeLong(long value) throws JMSException { writeObject(value); }
  @Override public void writeFloat(float value) throws JMSException { writeObject(value); }
  @Override public void writeDouble(double value) throws JMSException { writeObject(value); }
  @Override public void writeString(String value) throws JMSException { writeObject(value); }
  /**
   * Adds the caller's array itself as one element.
   */
  @Override public void writeBytes(byte[] value) throws JMSException { writeObject(value); }

  @Override
  public void writeBytes(byte[] value, int offset, int length) throws JMSException {
    // Copies the slice into one element: offset 1 and length 2 store elements 1 and 2.
    writeObject(Arrays.copyOfRange(value, offset, offset + length));
  }

  @Override
  public int readBytes(byte[] value) throws JMSException {
    // Copies the whole element into value, which must be at least as long, and returns the
    // element's length.
    byte[] bytes = (byte[]) readObject();
    System.arraycopy(bytes, 0, value, 0, bytes.length);
    return bytes.length;
  }

  @Override public void reset() throws JMSException { this.index = 0; }

  @Override
  public void clearBody() throws JMSException {
    super.clearBody();
    reset();
  }
}
