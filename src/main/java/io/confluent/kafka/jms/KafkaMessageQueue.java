/*
 * Presents a Kafka consumer as a lazily filled java.util.Queue of JMS messages. Every Queue
 * operation goes through delegate(), which, when the local buffer is empty, runs one consumer.poll
 * and appends the converted records. Polls and the final commit and close are all submitted to the
 * same single-thread executor, so the consumer is touched only from that thread. close commits the
 * consumer's current positions, closes it, and marks the queue closed. The nested Enumeration
 * drains the queue by polling it.
 */
package io.confluent.kafka.jms;

import com.google.common.collect.ForwardingQueue;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.jms.Message;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KafkaMessageQueue extends ForwardingQueue<Message> implements Closeable {

  private static final Logger log = LoggerFactory.getLogger(KafkaMessageQueue.class);
  private final Consumer<MessageKey, MessageValue> consumer;
  /**
   * A concurrent deque that delegate fills from poll results and that callers drain through the
   * forwarded Queue methods.
   */
  private final Queue<Message> messageQueue;
  private final JMSClientConfig jmsClientConfig;
  /**
   * A single worker thread, so every consumer call runs on one thread, as the Kafka consumer is
   * not meant for concurrent use.
   */
  private final ExecutorService executorService;
  /**
   * Set only after close finishes; it lets delegate tell a poll that failed because of closing
   * apart from a real error.
   */
  private final AtomicBoolean closed = new AtomicBoolean(false);
  
  KafkaMessageQueue(JMSClientConfig jmsClientConfig, Consumer<MessageKey, MessageValue> consumer) {
    this.consumer      = consumer;
    this.jmsClientConfig = jmsClientConfig;
    this.messageQueue  = new ConcurrentLinkedDeque<>();
    this.executorService = Executors.newSingleThreadExecutor();
  }
  
  @Override
  protected Queue<Message> delegate() {
    // Refills only when the buffer is empty, so even isEmpty or peek on an empty queue can block
    // for up to consumerPollTimeoutMS while Kafka is polled.
    if (this.messageQueue.isEmpty()) {
      if (log.isDebugEnabled()) {
        log.debug("messageQueue is empty. calling consumer.poll()");
      }
      Future<ConsumerRecords<MessageKey, MessageValue>> recordsFuture = executorService.submit(new Callable<ConsumerRecords<MessageKey, MessageValue>>() {
        @Override
        public ConsumerRecords<MessageKey, MessageValue> call() throws Exception {
          return consumer.poll(jmsClientConfig.consumerPollTimeoutMS);
        }
      });
      
      try {
        
        ConsumerRecords<MessageKey, MessageValue> records;
        try {
          // The calling thread waits here for the poll running on the executor thread.
          records = recordsFuture.get();
        } catch (ExecutionException ex) {
          // After close, a failed poll is ignored and the empty buffer is returned; otherwise the
          // exception goes to the outer catch, which logs it and also falls through to returning
          // the buffer, so poll errors never reach callers.
          if (this.closed.get()) {
            return this.messageQueue;
          }
          throw ex;
        }
        if (!records.isEmpty()) {
          List<Message> messages = new ArrayList<Message>(records.count());
          for (ConsumerRecord<MessageKey, MessageValue> record : records) {
            // Records are converted in the order the poll returned them, and that order is kept
            // when they are appended.
            Message message = KafkaMessageFactory.createMessage(consumer, record);
            messages.add(message);
          }
          if (log.isDebugEnabled()) {
            log.debug("Adding {} message(s) to the queue.", messages.size());
          }
          this.messageQueue.addAll(messages);
        } else {
          if (log.isDebugEnabled()) {
            log.debug("No messages were returned from consumer.poll()");
          }
        }
      } catch (InterruptedException e) {
        // interrupted while waiting for records; return whatever is queued.
        Thread.currentThread().interrupt();
      } catch (Exception ex) {
        if (log.isErrorEnabled()) {
          log.error("Exception thrown while getting records.", ex);
        }
      }
    }
    // May still be empty if the poll returned nothing or failed.
    return this.messageQueue;
  }

  @Override
  public void close() throws IOException {
    Future<?> voidFuture = this.executorService.submit(new Runnable() {
      @Override
      public void run() {
        // For each assigned partition, the committed offset is the consumer's position, the next
        // offset it would fetch, so records already moved into the buffer count as consumed even
        // if no caller has taken them yet.
        Set<TopicPartition> topicPartitions = consumer.assignment();
        Map<TopicPartition, OffsetAndMetadata> offsets = new HashMap<>(topicPartitions.size());
        for (TopicPartition topicPartition : topicPartitions) {
          long position = consumer.position(topicPartition);
          OffsetAndMetadata offsetAndMetadata = new OffsetAndMetadata(position);
          offsets.put(topicPartition, offsetAndMetadata);
          if (log.isDebugEnabled()) {
            log.debug("Committing {} to {}", topicPartition, position);
          }
        }
        if (log.isDebugEnabled()) {
          log.debug("Calling consumer.commitSync with {} TopicPartitions.", offsets.size());
        }
        // With no assigned partitions this commits an empty map.
        consumer.commitSync(offsets);
        if (log.isDebugEnabled()) {
          log.debug("Closing consumer");
        }
        consumer.close();
      }
    });
    
    // On timeout or any failure the error is only logged and close carries on, so this method does
    // not throw the IOException its signature allows.
    try {
      //this blocks for up to 30 seconds if the kafka cluster is unavailable or slow.
      voidFuture.get(30L, TimeUnit.SECONDS);  
    } catch (Exception e) {
      if (log.isErrorEnabled()) {
        log.error("exception thrown", e);
      }
    }
    // shutdown lets the commit task finish if it is still running but stops the executor from
    // taking new tasks.
    this.executorService.shutdown();
    // Set only after the executor is shut down, so a poll that fails because of closing is ignored
    // by delegate.
    this.closed.set(true);
  }

  static class Enumeration implements java.util.Enumeration<Message> {

    final KafkaMessageQueue messageQueue;
    
    Enumeration(KafkaMessageQueue messageQueue) {
      this.messageQueue = messageQueue;
    }
    
    @Override
    public boolean hasMoreElements() {
      // isEmpty goes through delegate, so this can trigger a Kafka poll and returns false only
      // when the buffer is empty after that poll.
      return !this.messageQueue.isEmpty();
    }

    @Override
    public Message nextElement() {
      // poll removes the message from the shared buffer, so browsing consumes it; it returns null
      // if the buffer is empty.
      return this.messageQueue.poll();
    }
    
  }
}
