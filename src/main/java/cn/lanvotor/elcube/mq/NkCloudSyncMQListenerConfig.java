/*
 * Consumes the current cloud's sync queue and turns each message into a Spring application event.
 * It only applies when nk.cloud.id is set, and listens on "elcube.cloud." plus that id. The
 * container delivers each message to the listener with manual acknowledgement. The listener
 * decodes the UTF-8 JSON body into an NkCloudSyncPayload and republishes it as an
 * NkCloudSyncEvent. It acks on success and rejects without requeue on any exception. When the
 * queue carries the dead-letter arguments declared in NkMQManagerImpl, rejected messages are
 * routed to its ".dead" queue.
 */
package cn.lanvotor.elcube.mq;

import cn.lanvotor.elcube.cloud.NkCloudProperties;
import cn.lanvotor.elcube.cloud.NkCloudSyncEvent;
import cn.lanvotor.elcube.cloud.NkCloudSyncPayload;

import com.alibaba.fastjson.JSON;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.rabbit.listener.api.ChannelAwareMessageListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 监听当前云的同步队列，将收到的消息作为云同步事件发布
 */
@ConditionalOnProperty(value = "nk.cloud.id")
@Configuration
public class NkCloudSyncMQListenerConfig {

	private static final Logger log = LoggerFactory.getLogger(NkCloudSyncMQListenerConfig.class);

	@Autowired
	private NkCloudProperties cloudProperties;

	@Bean
	public NkCloudChannelAwareMessageListener NkCloudChannelAwareMessageListener() {
		// Created as a bean so that Spring calls setApplicationEventPublisher; built any other
		// way, the publisher field stays null.
		return new NkCloudChannelAwareMessageListener();
	}

	public static class NkCloudChannelAwareMessageListener implements ChannelAwareMessageListener, ApplicationEventPublisherAware {

		private ApplicationEventPublisher applicationEventPublisher;

		@Override
		public void onMessage(Message message, Channel channel) throws Exception {
			try {
				String json = new String(message.getBody(), StandardCharsets.UTF_8);
				NkCloudSyncPayload payload = JSON.parseObject(json, NkCloudSyncPayload.class);
				// With Spring's default event multicaster, synchronous listeners run on this
				// consumer thread before the ack. An exception thrown by such a listener therefore
				// ends in the catch block and the message is rejected.
				applicationEventPublisher.publishEvent(
						new NkCloudSyncEvent(this, payload.getProducerId(), payload.getType(), payload.getPayload())
				);
				// Acknowledges only this delivery tag (multiple=false), leaving other in-flight
				// messages on the channel untouched.
				channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
			} catch (Exception e) {
				log.error("云同步发生错误：" + e.getMessage(), e);
				// Passing requeue=false keeps a message that can never be parsed from being
				// redelivered in an endless loop. The broker drops it or dead-letters it instead.
				channel.basicReject(message.getMessageProperties().getDeliveryTag(), false);
			}
		}

		@Override
		public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
			this.applicationEventPublisher = applicationEventPublisher;
		}

	}


	@Bean
	public SimpleMessageListenerContainer simpleMessageListenerContainer(
			ConnectionFactory connectionFactory,
			NkCloudChannelAwareMessageListener handle) {
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
		// 设置并发线程
		container.setConcurrentConsumers(1);
		// The container starts with one consumer and may scale up to ten concurrent consumers
		// under load.
		container.setMaxConcurrentConsumers(10);
		// 设置要监听的队列名
		container.setQueueNames("elcube.cloud." + cloudProperties.getId());
		// MANUAL leaves acknowledgement entirely to the basicAck and basicReject calls in
		// onMessage.
		container.setAcknowledgeMode(AcknowledgeMode.MANUAL);
		container.setExposeListenerChannel(true);
		container.setMessageListener(handle);
		return container;
	}

}
