/*
 * Converts objects to and from bytes with standard Java serialization, in the two-argument form
 * that Kafka serializers and deserializers take; the topic argument is ignored. I/O and
 * class-lookup failures are rethrown as Kafka SerializationException.
 */
package io.confluent.kafka.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.kafka.common.errors.SerializationException;

final class JavaSerde {

  static byte[] serialize(String topic, Object data) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream outputStream = new ObjectOutputStream(bytes)) {
      outputStream.writeObject(data);
    } catch (IOException e) {
      throw new SerializationException(e);
    }
    // The bytes are taken only after the try block has closed the stream, so buffered object data
    // has been flushed into the array.
    return bytes.toByteArray();
  }

  @SuppressWarnings("unchecked")
  static <T> T deserialize(String topic, byte[] data) {
    try (ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(data))) {
      return (T) inputStream.readObject();
    } catch (IOException | ClassNotFoundException e) {
      throw new SerializationException(e);
    }
  }
}
