/*
 * Describes a database: its name, version, table creation SQL and migration tasks keyed by
 * integer.
 */
package org.quaderex.db;

import java.util.List;
import java.util.Map;

public interface DBInfo {
	public List<String> getTableCreationQueries();

	public int getDatabaseVersion();

	public String getDatabaseName();

	public Map<Integer, MigrationTask> getMigrationTasks();
}
