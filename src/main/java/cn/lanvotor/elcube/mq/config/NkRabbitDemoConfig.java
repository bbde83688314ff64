/*
 * Demonstrates the dead-letter pattern on the broker's built-in amq.direct exchange. elcube.demo
 * dead-letters rejected messages to elcube.demo.dead, and both queues are bound by their own
 * names. The consumer prints each message, then randomly acks it or rejects it without requeue. As
 * a result, roughly half of the messages end up in the dead queue.
 */
package cn.lanvotor.elcube.mq.config;

import com.rabbitmq.client.Channel;

import java.io.IOException;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.QueueBuilder;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.Header;

@Configuration
@EnableConfigurationProperties(NkMQClientProperties.class)
public class NkRabbitDemoConfig {

    /**
     * 默认直接交换机
     */
    @Bean
    public DirectExchange DemoExchangeDirect() {
        // amq.direct is predeclared by the broker, so this definition must match its existing
        // direct type.
        return new DirectExchange("amq.direct");
    }

    /**
     * 定义死信队列
     */
    @Bean
    public Queue DemoQueueDead() {
        return new Queue("elcube.demo.dead");
    }

    /**
     * 绑定死信队列到直接交换机
     */
    @Bean
    public Binding binding_QueueVoucherDead_ExchangeHbfDirect(){
        // Inside a @Configuration class, these @Bean method calls go through the proxy and return
        // the same singleton beans, rather than creating new instances.
        return BindingBuilder.bind(DemoQueueDead()).to(DemoExchangeDirect()).withQueueName();
    }

    /**
     * 定义队列
     */
    @Bean
    public Queue DemoQueue() {
        // The dead-letter routing key equals the dead queue's name, which matches its queue-name
        // binding on amq.direct.
        return QueueBuilder.durable("elcube.demo")
                .deadLetterExchange("amq.direct")
                .deadLetterRoutingKey("elcube.demo.dead")
                .build();
    }

    /**
     * 绑定队列到AMQP直接交换机
     */
    @Bean
    public Binding binding_QueueSys_ExchangeDefaultDirect(){
        return BindingBuilder.bind(DemoQueue()).to(DemoExchangeDirect()).withQueueName();
    }

    /**
     * 消费者
     */
    @Bean
    public DemoConsumer DemoRabbitConsumer() {
        return new DemoConsumer();
    }

    @RabbitListener(queues = {"elcube.demo"}, ackMode = "MANUAL")
    static class DemoConsumer {
        @RabbitHandler(isDefault = true)
        public void handler(Message<String> msg, @Header("amqp_deliveryTag") long deliveryTag, Channel channel) throws IOException {
            System.out.println("elcube收到的消息内容为：" + msg.getPayload());
            // Math.random() is uniform in [0,1), so each message has about an even chance of being
            // acked or rejected.
            if (Math.random() > 0.5) {
                System.out.println("确认");
                channel.basicAck(deliveryTag, false);
            } else {
                System.out.println("退回");
                // With requeue=false, the broker dead-letters the message to amq.direct with key
                // elcube.demo.dead.
                channel.basicReject(deliveryTag, false);
            }
        }
    }

}
