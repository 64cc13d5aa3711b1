/*
 * Builds a DBInfo from a context, string resource ids holding table creation SQL, a version and a
 * name. The values are wrapped in an anonymous implementation that reads the resources on demand.
 */
package org.quaderex.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brirelia.utils.L;

public class DBInfoFactory {
	public static DBInfo create(final Context theContext, final List<Integer> theResIdList, final int theDatabaseVersion, final String theDatabaseName) {
		DBInfo result = new DBInfo() {
			@Override
			public List<String> getTableCreationQueries() {
				// Each call resolves the resources again, keeps the list order and passes each
				// string to L.e.
				List<String> queryList = new ArrayList<String>();
				for (Integer resId : theResIdList) {
					queryList.add(theContext.getString(resId));
					L.e("= : " + theContext.getString(resId));
				}
				return queryList;
			}

			@Override
			public int getDatabaseVersion() {
				return theDatabaseVersion;
			}

			@Override
			public String getDatabaseName() {
				return theDatabaseName;
			}

			@Override
			public Map<Integer, MigrationTask> getMigrationTasks() {
				// A new empty map on each call, so no migration tasks are supplied.
				Map<Integer, MigrationTask> map = new LinkedHashMap<Integer, MigrationTask>();
				return map;
			}
		};
		return result;
	}
}
