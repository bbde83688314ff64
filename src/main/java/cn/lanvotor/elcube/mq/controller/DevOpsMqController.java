/*
 * Exposes the NkMQManagerImpl operations as REST endpoints under /ops/mq, restricted to the listed
 * authorities. The controller only exists when that manager bean is present. Each endpoint
 * delegates directly: list queues, peek messages, move one message back to its origin, drop one
 * message, or send a text body.
 */
package cn.lanvotor.elcube.mq.controller;

import cn.lanvotor.elcube.annotation.NkNote;
import cn.lanvotor.elcube.mq.NkMQManagerImpl;

import com.rabbitmq.http.client.domain.InboundMessage;
import com.rabbitmq.http.client.domain.QueueInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@NkNote("26.[DevOps]队列管理")
@RestController
@RequestMapping("/ops/mq")
@PreAuthorize("hasAnyAuthority('*:*','DEVOPS:*','DEVOPS:MQ')")
@ConditionalOnBean(NkMQManagerImpl.class)
public class DevOpsMqController {

    @Autowired
    private NkMQManagerImpl mqManager;

    @RequestMapping(value = "/queues", method = RequestMethod.GET)
    public List<QueueInfo> queues() {
        return mqManager.getQueues();
    }

    @RequestMapping(value = "/queues/{queue}/get", method = RequestMethod.GET)
    public List<InboundMessage> messages(@PathVariable String queue, @RequestParam(value = "rows", defaultValue = "10") Integer rows) {
        // Peeks at up to rows messages, defaulting to 10; they are requeued and not consumed.
        return mqManager.getMessages(queue, rows);
    }

    @RequestMapping(value = "/queues/{queue}/resume", method = RequestMethod.POST)
    public void resume(@PathVariable String queue) {
        // Each call moves at most one message back to its first-death exchange and queue.
        mqManager.resume(queue);
    }

    @RequestMapping(value = "/queues/{queue}/discard", method = RequestMethod.POST)
    public void discard(@PathVariable String queue) {
        // Each call removes at most one message.
        mqManager.discard(queue);
    }

    @RequestMapping(value = "/queues/{queue}/send", method = RequestMethod.POST)
    public void send(@PathVariable String queue, @RequestBody String message) {
        // A null exchange makes publish use the template's configured exchange, with the path
        // queue name as the routing key and the raw request body as the message.
        mqManager.publish(null, queue, message);
    }

}
