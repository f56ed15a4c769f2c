/*
 * Text message whose body is the String stored directly in the MessageValue; a new or cleared
 * message returns null from getText.
 */
package io.confluent.kafka.jms;

import javax.jms.JMSException;
import javax.jms.TextMessage;

class KafkaTextMessage extends KafkaMessage implements TextMessage {

  public KafkaTextMessage(MessageValue other) {
    super(other);
  }

  public KafkaTextMessage() {
    super(MessageType.TextMessage);
  }

  public KafkaTextMessage(MessageValue.Builder builder) {
    super(builder);
  }

  @Override public String getText() throws JMSException { return (String) this.builder.getBody(); }
  @Override public void setText(String text) throws JMSException { this.builder.setBody(text); }
}
