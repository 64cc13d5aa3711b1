/*
 * Lets its implementer open the news item with the given id.
 */
package org.brirelia.activities.news.listeners;

public interface OpenNewsListener {
    void openNews(int newsId);
}
