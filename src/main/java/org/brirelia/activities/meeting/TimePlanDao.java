/*
 * Gives the AbstractEntityDAO base a DAO for MeetingVO entities keyed by Long. Each hook it
 * overrides returns null, so it supplies the base class no table, database, key columns, search
 * condition or new instance.
 */
package org.brirelia.activities.meeting;

import org.quaderex.db.AbstractEntityDAO;

public class TimePlanDao extends AbstractEntityDAO<MeetingVO,Long>{
    @Override
    protected String getSearchCondition() {
        return null;
    }

    @Override
    protected String[] getSearchConditionArguments(Long theId) {
        return null;
    }

    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    protected String getDatabaseName() {
        return null;
    }

    @Override
    protected MeetingVO newInstance() {
        return null;
    }

    @Override
    protected String[] getKeyColumns() {
        return null;
    }
}
