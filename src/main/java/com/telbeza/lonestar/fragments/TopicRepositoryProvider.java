package com.telbeza.lonestar.fragments;

import com.telbeza.lonestar.content.TopicRepository;

/**
 * Implemented by the host activity to expose the {@link TopicRepository}.
 */
public interface TopicRepositoryProvider {
    /**
     * findTopic treats a null result as having no repository and returns no topic.
     */
    TopicRepository getRepository();
}
