/*
 * Binds Profile to the profile table in wmf.db: a row is found with the condition "_id = ?" and
 * the id as its single bound argument, and the same _id column serves as the key.
 */
package org.brirelia.profile.model;

import org.quaderex.db.AbstractEntityDAO;

public class ProfileDao extends AbstractEntityDAO<Profile, String> {

    @Override
    protected String getSearchCondition() {
        return Profile.DB.COLUMN_ID + " = ?";
    }

    @Override
    protected String[] getSearchConditionArguments(String theId) {
        return new String[] {theId};
    }

    @Override
    protected String getTableName() {
        return Profile.DB.TABLE_NAME;
    }

    @Override
    protected String getDatabaseName() {
        return "wmf.db";
    }

    @Override
    protected Profile newInstance() {
        return new Profile();
    }

    @Override
    protected String[] getKeyColumns() {
        return new String[] {Profile.DB.COLUMN_ID};
    }
}
