/*
 * Looks up the newest deployed version of a decision key in the Camunda repository and returns the
 * key with the decision's deployed resource read as UTF-8 text.
 */
package cn.lanvotor.elcube.task.impl;

import cn.lanvotor.elcube.task.NkBpmDefService;
import cn.lanvotor.elcube.task.model.ResourceDefinition;
import org.camunda.bpm.engine.RepositoryService;
import org.camunda.bpm.engine.repository.DecisionDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

@Service
public class NkBpmDefServiceImpl implements NkBpmDefService {

    @Autowired
    private RepositoryService repositoryService;

    @Override
    public ResourceDefinition getDmnDefinitionByKey(String key) {
        // singleResult returns null when no decision has this key, which becomes the null answer
        // below.
        DecisionDefinition decision = repositoryService.createDecisionDefinitionQuery()
                .decisionDefinitionKey(key).latestVersion().singleResult();
        if (decision == null) {
            return null;
        }
        // Try-with-resources closes the stream. The XML is the whole resource file the decision
        // was deployed in.
        try (InputStream xml = repositoryService.getResourceAsStream(decision.getDeploymentId(), decision.getResourceName())) {
            ResourceDefinition definition = new ResourceDefinition();
            definition.setKey(key);
            definition.setXml(StreamUtils.copyToString(xml, StandardCharsets.UTF_8));
            return definition;
        } catch (IOException e) {
            // Read failures surface as unchecked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
