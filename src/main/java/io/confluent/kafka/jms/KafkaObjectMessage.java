/*
 * Implements ObjectMessage by storing the body in the message builder as Java-serialized bytes:
 * setObject serializes into the body, and getObject deserializes from it each time it is called.
 */
package io.confluent.kafka.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

class KafkaObjectMessage extends KafkaMessage implements ObjectMessage {

  public KafkaObjectMessage(MessageValue other) {
    super(other);
  }

  public KafkaObjectMessage() {
    super(MessageType.ObjectMessage);
  }
  
  public KafkaObjectMessage(MessageValue.Builder builder) {
    super(builder);
  }

  @Override
  public Serializable getObject() throws JMSException {
    // A missing body and a body that is not a byte array each raise a JMSException instead of
    // returning null.
    if (!builder.hasBody()) {
      throw new JMSException("Message does not have the body set.");
    }
    if (!(builder.getBody() instanceof byte[])) {
      throw new JMSException("Message body is not bytes.");
    }
    
    byte[] buffer = (byte[]) builder.getBody();
    
    try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
        ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream)) {
      // Each call builds a fresh object from the bytes, so changing the returned instance does not
      // change the stored body.
      return (Serializable) inputStream.readObject();
    } catch (IOException | ClassNotFoundException ex) {
      throw new JMSIOException("Exception thrown while reading object.", ex);
    }
  
  }

  @Override
  public void setObject(Serializable object) throws JMSException {
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream = new ObjectOutputStream(byteArrayOutputStream)) {
      outputStream.writeObject(object);
      // The object stream is flushed before the array is taken so that bytes it still holds are
      // included in the body.
      outputStream.flush();
      builder.setBody(byteArrayOutputStream.toByteArray());
    } catch (IOException e) {
      throw new JMSIOException("Exception thrown while writing object.", e);
    }
  }
}
