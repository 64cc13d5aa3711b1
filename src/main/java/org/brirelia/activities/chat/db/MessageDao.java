/*
 * Binds Message entities to the chat_messages table in the wmf.db database for the
 * AbstractEntityDAO base. The base creates rows through newInstance, which returns an empty
 * Message.
 */
package org.brirelia.activities.chat.db;

import org.quaderex.db.AbstractEntityDAO;

public class MessageDao extends AbstractEntityDAO<Message, Long> {

    @Override
    protected String getTableName() {
        return Message.DB.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected Message newInstance() {
        return new Message();
    }

    @Override
    protected String[] getKeyColumns() {
        return null;
    }

    @Override
    protected String getSearchCondition() {
        return null;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        return null;
    }
}
