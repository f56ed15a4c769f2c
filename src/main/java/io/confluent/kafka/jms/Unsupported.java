package io.confluent.kafka.jms;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks what Kafka can't do, with the reason and what the method does instead. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@interface Unsupported {
  String value();
}
