/*
 * Implements a JMS bytes message whose writes go to an in-memory buffer and whose reads come from
 * a DataInputStream over the body. Written bytes are copied into the MessageValue body only when
 * builder() is called, which body() does, and so do reset(), getBodyLength() and the first read.
 * Each reset() restarts reading at the start of the body; without a reset, reading continues from
 * the current position. clearBody drops the body, the buffer and the read position.
 */
package io.confluent.kafka.jms;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;

class KafkaBytesMessage extends KafkaMessage implements BytesMessage {

  /**
   * Lets each typed read pass a DataInputStream accessor, so stream setup and exception wrapping
   * live in one place.
   */
  interface Read<T> {
    T apply(DataInputStream in) throws IOException;
  }

  /**
   * Holds everything written through out; builder() does not clear it, so later writes append
   * after earlier ones.
   */
  final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  final ByteArrayDataOutput out = ByteStreams.newDataOutput(this.bytes);
  /**
   * Current read stream. Null means no read has begun since construction or clearBody, so the next
   * read calls reset first.
   */
  DataInputStream in;

  public KafkaBytesMessage(MessageValue other) {
    super(other);
  }

  public KafkaBytesMessage() {
    super(MessageType.BytesMessage);
  }

  public KafkaBytesMessage(MessageValue.Builder builder) {
    super(builder);
  }

  @Override
  MessageValue.Builder builder() {
    // An empty buffer leaves the body alone, so a message built from a received value keeps its
    // received bytes.
    if (this.bytes.size() > 0) {
      this.builder.setBody(this.bytes.toByteArray());
    }
    return this.builder;
  }

  byte[] body() {
    // Returns an empty array when there is no body, so a fresh message reports a length of 0.
    return builder().hasBody() ? (byte[]) this.builder.getBody() : new byte[0];
  }

  <T> T read(Read<T> read) throws JMSException {
    try {
      if (this.in == null) {
        reset();
      }
      // Reading past the end raises EOFException, an IOException, which surfaces here as
      // JMSIOException.
      return read.apply(this.in);
    } catch (IOException e) {
      throw new JMSIOException("Exception thrown while reading bytes.", e);
    }
  }

  @Override public long getBodyLength() throws JMSException { return body().length; }
  @Override public boolean readBoolean() throws JMSException { return read(DataInputStream::readBoolean); }
  @Override public byte readByte() throws JMSException { return read(DataInputStream::readByte); }
  @Override public int readUnsignedByte() throws JMSException { return read(DataInputStream::readUnsignedByte); }
  @Override public short readShort() throws JMSException { return read(DataInputStream::readShort); }
  @Override public int readUnsignedShort() throws JMSException { return read(DataInputStream::readUnsignedShort); }
  @Override public char readChar() throws JMSException { return read(DataInputStream::readChar); }
  @Override public int readInt() throws JMSException { return read(DataInputStream::readInt); }
  @Override public long readLong() throws JMSException { return read(DataInputStream::readLong); }
  @Override public float readFloat() throws JMSException { return read(DataInputStream::readFloat); }
  @Override public double readDouble() throws JMSException { return read(DataInputStream::readDouble); }
  @Override public String readUTF() throws JMSException { return read(in -> in.readUTF()); }
  /**
   * Returns the number of bytes read into value, or -1 at end of stream, as DataInputStream.read
   * does.
   */
  @Override public int readBytes(byte[] value) throws JMSException { return read(in -> in.read(value)); }
  @Override public int readBytes(byte[] value, int length) throws JMSException { return read(in -> in.read(value, 0, length)); }
  @Override public void writeBoolean(boolean value) throws JMSException { this.out.writeBoolean(value); }
  @Override public void writeByte(byte value) throws JMSException { this.out.writeByte(value); }
  @Override public void writeShort(short value) throws JMSException { this.out.writeShort(value); }
  @Override public void writeChar(char value) throws JMSException { this.out.writeChar(value); }
  @Override public void writeInt(int value) throws JMSException { this.out.writeInt(value); }
  @Override public void writeLong(long value) throws JMSException { this.out.writeLong(value); }
  @Override public void writeFloat(float value) throws JMSException { this.out.writeFloat(value); }
  @Override public void writeDouble(double value) throws JMSException { this.out.writeDouble(value); }
  @Override public void writeUTF(String value) throws JMSException { this.out.writeUTF(value); }
  @Override public void writeBytes(byte[] value) throws JMSException { this.out.write(value); }
  @Override public void writeBytes(byte[] value, int offset, int length) throws JMSException { this.out.write(value, offset, length); }

  @Override
  @Unsupported("Bytes messages are written with the typed methods. This throws a MessageFormatException.")
  public void writeObject(Object value) throws JMSException {
    throw new MessageFormatException("writeObject is not supported by bytes messages.");
  }

  /**
   * Starts reading from the beginning again. Because body() calls builder(), the bytes written so
   * far become visible to reads.
   */
  @Override public void reset() throws JMSException { this.in = new DataInputStream(new ByteArrayInputStream(body())); }

  @Override
  public void clearBody() throws JMSException {
    super.clearBody();
    this.bytes.reset();
    this.in = null;
  }
}
