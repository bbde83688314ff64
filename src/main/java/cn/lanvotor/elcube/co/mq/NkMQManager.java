package cn.lanvotor.elcube.co.mq;

import com.rabbitmq.http.client.domain.InboundMessage;
import com.rabbitmq.http.client.domain.QueueInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Looks into and moves the messages of the broker's queues.
 */
public interface NkMQManager {

    List<QueueInfo> getQueues();

    List<InboundMessage> getMessages(String queue, int rows);

    void publish(String exchange, String queue, Serializable message);

    void resume(String queue);

    void discard(String queue);
}
