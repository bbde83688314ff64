/*
 * Combines two RabbitMQ clients. The management HTTP Client lists and peeks queues, while
 * RabbitTemplate publishes, re-routes and removes messages for the DevOps endpoints. When a cloud
 * id is configured, afterPropertiesSet registers the cloud sync exchange, this cloud's queue, its
 * ".dead" queue and their bindings as singleton beans. It uses the queue name as the routing key,
 * so any RabbitAdmin bean in the context can declare them. declareBinding and removeBinding then
 * add or drop extra routing keys on that queue at runtime. These two methods need a non-blank
 * cloud id, because only then are the queue and exchange fields assigned.
 */
package cn.lanvotor.elcube.mq;

import cn.lanvotor.elcube.cloud.NkCloudMQManager;
import cn.lanvotor.elcube.co.mq.NkMQManager;

import com.rabbitmq.http.client.Client;
import com.rabbitmq.http.client.GetAckMode;
import com.rabbitmq.http.client.GetEncoding;
import com.rabbitmq.http.client.domain.InboundMessage;
import com.rabbitmq.http.client.domain.QueueInfo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.amqp.core.Address;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.SingletonBeanRegistry;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty("spring.rabbitmq.client.url")
public class NkMQManagerImpl implements NkMQManager, NkCloudMQManager, InitializingBean, BeanFactoryAware {

    @Value("${nk.cloud.id:}")
    private String cloudId;

    @Value("${spring.rabbitmq.client.url}")
    private String url;

    @Value("${spring.rabbitmq.client.username:admin}")
    private String username;

    @Value("${spring.rabbitmq.client.password:admin}")
    private String password;

    @Value("${spring.rabbitmq.virtual-host:}")
    private String virtualHost;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    private Client client;

    private RabbitAdmin rabbitAdmin;

    private BeanFactory beanFactory;

    private DirectExchange exchange;

    private Queue queue;

    public List<InboundMessage> getMessages(String queue, int rows) {
        // NACK_REQUEUE_TRUE returns the fetched messages to the queue, so this peeks at up to
        // "rows" messages without consuming them.
        return client.get(virtualHost, queue, rows, GetAckMode.NACK_REQUEUE_TRUE, GetEncoding.AUTO);
    }

    public List<QueueInfo> getQueues() {
        return client.getQueues(virtualHost);
    }

    public void publish(String exchange, String queue, Serializable message) {
        // A null exchange falls back to the template's configured exchange, and the queue name is
        // passed as the routing key.
        rabbitTemplate.convertAndSend(StringUtils.defaultString(exchange, rabbitTemplate.getExchange()), queue, message);
    }

    // 从队列取出一条消息，按 x-first-death 头投递回原交换机和队列
    public void resume(String queue) {
        // The callback receives one message and sends its payload back unchanged to the address
        // built below. The address uses the first-death exchange as the exchange and the
        // first-death queue as the routing key. For example, a message rejected from
        // elcube.cloud.A is republished to elcube.cloud.sync with key elcube.cloud.A, and the
        // queue-name binding routes it back to elcube.cloud.A.
        rabbitTemplate.receiveAndReply(queue, payload -> payload, (msg, payload) -> {
            String oExchange = msg.getMessageProperties().getHeader("x-first-death-exchange");
            String oQueue = msg.getMessageProperties().getHeader("x-first-death-queue");
            return new Address(oExchange, oQueue);
        });
    }

    public void discard(String queue) {
        // Removes one message from the queue and discards it; when the queue is empty nothing is
        // removed.
        rabbitTemplate.receive(queue);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The management API client is built from the configured URL and credentials, which
        // default to admin/admin when unset.
        client = new Client(new java.net.URL(url), username, password);
        rabbitAdmin = new RabbitAdmin(rabbitTemplate.getConnectionFactory());
        if (StringUtils.isNotBlank(cloudId)) {
            // The cast requires the bean factory to be a SingletonBeanRegistry, as Spring's
            // default listable bean factory is.
            SingletonBeanRegistry beanRegistry = (SingletonBeanRegistry) this.beanFactory;
            // 全局云交换机
            exchange = new DirectExchange("elcube.cloud.sync");
            beanRegistry.registerSingleton("ELCubeCloudSyncExchange", exchange);
            // 云队列标识
            String queueName = "elcube.cloud." + cloudId;
            // 死信队列名称
            String queueNameDead = queueName + ".dead";
            // 定义当前云死信队列
            Queue queueDead = new Queue(queueNameDead);
            // Bean names carry the queue name, so each cloud id produces distinct bean names.
            beanRegistry.registerSingleton("ELCubeCloudSyncQueue" + queueNameDead, queueDead);
            // 将死信队列绑定到云交换机
            Binding bindingDead = BindingBuilder.bind(queueDead).to(exchange).withQueueName();
            beanRegistry.registerSingleton("ELCubeCloudSyncBinding" + queueNameDead, bindingDead);
            // 定义本地队列
            queue = QueueBuilder.durable(queueName)
                    // 指定死信交换机名称
                    .deadLetterExchange("elcube.cloud.sync")
                    // 失败消息的路由键
                    .deadLetterRoutingKey(queueNameDead)
                    .build();
            // The queue is durable, and rejected messages are re-published to elcube.cloud.sync
            // with routing key "<queue>.dead". For cloud id A, that is elcube.cloud.A.dead, which
            // bindingDead routes to the dead queue.
            beanRegistry.registerSingleton("ELCubeCloudSyncQueue" + queueName, queue);
            // 绑定交换机，默认使用队列名作为routingKey
            Binding binding = BindingBuilder.bind(queue).to(exchange).withQueueName();
            beanRegistry.registerSingleton("ELCubeCloudSyncBinding" + queueName, binding);
        }
    }

    @Override
    public void declareBinding(String bindingKey) {
        // Adds a second routing key, so messages published to the sync exchange with bindingKey
        // also reach this cloud's queue.
        Binding bindingCustom = BindingBuilder.bind(queue).to(exchange).with(bindingKey);
        rabbitAdmin.declareBinding(bindingCustom);
    }

    @Override
    public void removeBinding(String bindingKey) {
        Binding bindingCustom = BindingBuilder.bind(queue).to(exchange).with(bindingKey);
        // Removes only the binding for this key; the queue-name binding registered at startup
        // stays in place.
        rabbitAdmin.removeBinding(bindingCustom);
    }

}
