/*
 * Maps UserArchiveModel to the UserArchiveModel SQLite table for DBFlow. It binds the model's five
 * fields into insert, update and delete statements and reads rows back from cursors. The id column
 * auto-increments. The plain insert query leaves id out so SQLite assigns it, and
 * updateAutoIncrement then writes it back to the model. The compiled insert includes id. Each bind
 * method's slot order must match its SQL string exactly.
 */
package com.cyroren.nodraw3d.model.database;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class UserArchiveModel_Table extends ModelAdapter<UserArchiveModel> {
  /**
   * Typed column reference used to build queries, for example id.eq(...) in
   * getPrimaryConditionClause.
   */
  public static final Property<Integer> id = new Property<Integer>(UserArchiveModel.class, "id");

  public static final Property<Integer> mapId = new Property<Integer>(UserArchiveModel.class, "mapId");

  public static final Property<Integer> archiveId = new Property<Integer>(UserArchiveModel.class, "archiveId");

  public static final Property<Long> time = new Property<Long>(UserArchiveModel.class, "time");

  public static final Property<Long> lastModified = new Property<Long>(UserArchiveModel.class, "lastModified");

  /**
   * Order matches the column order in the CREATE TABLE statement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,mapId,archiveId,time,lastModified};

  public UserArchiveModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserArchiveModel> getModelClass() {
    return UserArchiveModel.class;
  }

  @Override
  public final String getTableName() {
    return "`UserArchiveModel`";
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Property getProperty(String name) {
    // Backtick quoting makes "mapId" and "`mapId`" match the same case.
    final String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`mapId`": {
        return mapId;
      }
      case "`archiveId`": {
        return archiveId;
      }
      case "`time`": {
        return time;
      }
      case "`lastModified`": {
        return lastModified;
      }
      default: {
        // A name that belongs to no column of this table throws rather than returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserArchiveModel model,
      int start) {
    // Slots are offset by start. With start 0 (plain insert, no id) mapId to lastModified fill
    // slots 1 to 4. With start 1 they fill slots 2 to 5.
    statement.bindLong(1 + start, model.getMapId());
    statement.bindLong(2 + start, model.getArchiveId());
    statement.bindLong(3 + start, model.getTime());
    statement.bindLong(4 + start, model.getLastModified());
  }

  @Override
  public final void bindToContentValues(ContentValues values, UserArchiveModel model) {
    // The full-row form includes id, while bindToInsertValues leaves it out so SQLite can assign
    // one.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserArchiveModel model) {
    values.put("`mapId`", model.getMapId());
    values.put("`archiveId`", model.getArchiveId());
    values.put("`time`", model.getTime());
    values.put("`lastModified`", model.getLastModified());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, UserArchiveModel model) {
    // In the compiled statement id takes slot 1, so the insert columns begin at start=1, i.e.
    // slots 2 to 5.
    statement.bindLong(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Slot order must match getUpdateStatementQuery: id, mapId, archiveId, time and lastModified in SET,
   * then id again for WHERE (slot 6).
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserArchiveModel model) {
    statement.bindLong(1, model.getId());
    statement.bindLong(2, model.getMapId());
    statement.bindLong(3, model.getArchiveId());
    statement.bindLong(4, model.getTime());
    statement.bindLong(5, model.getLastModified());
    // The sixth slot is the WHERE id. Because slot 1 writes the same id, the row keeps its key.
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserArchiveModel model) {
    // The single slot matches the one placeholder in the delete query.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final void updateAutoIncrement(UserArchiveModel model, Number id) {
    // Stores the id SQLite assigned after an insert, narrowed to int.
    model.setId(id.intValue());
  }

  @Override
  public final Number getAutoIncrementingId(UserArchiveModel model) {
    return model.getId();
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT on the primary key gives each inserted row a new id.
    return "CREATE TABLE IF NOT EXISTS `UserArchiveModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mapId` INTEGER, `archiveId` INTEGER, `time` INTEGER, `lastModified` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id, so this statement always lets SQLite choose the key.
    return "INSERT INTO `UserArchiveModel`(`mapId`,`archiveId`,`time`,`lastModified`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET also rewrites id, which is why bindToUpdateStatement binds the id twice.
    return "UPDATE `UserArchiveModel` SET `id`=?,`mapId`=?,`archiveId`=?,`time`=?,`lastModified`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserArchiveModel` WHERE `id`=?";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserArchiveModel model) {
    // Each column is read by name, so the cursor's column order does not matter. A missing or NULL
    // column yields the default instead of failing.
    model.setId(cursor.getIntOrDefault("id"));
    model.setMapId(cursor.getIntOrDefault("mapId"));
    model.setArchiveId(cursor.getIntOrDefault("archiveId"));
    model.setTime(cursor.getLongOrDefault("time"));
    model.setLastModified(cursor.getLongOrDefault("lastModified"));
  }

  @Override
  public final UserArchiveModel newInstance() {
    return new UserArchiveModel();
  }

  @Override
  public final ModelSaver<UserArchiveModel> createSingleModelSaver() {
    // This saver works with the auto-increment id, so an insert fills the model's id through
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<UserArchiveModel>();
  }

  /**
   * Unlike getInsertStatementQuery, this includes id, matching bindToStatement's five slots.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserArchiveModel`(`id`,`mapId`,`archiveId`,`time`,`lastModified`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final boolean exists(UserArchiveModel model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as never saved, and no query runs. Otherwise a count query on the
    // primary key decides.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(UserArchiveModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserArchiveModel model) {
    // The primary key is id alone, so the clause matches at most one row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
