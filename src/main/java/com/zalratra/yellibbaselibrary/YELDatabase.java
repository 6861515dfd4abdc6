/*
 * SQLite helper whose schema is kept by per-table version numbers instead of SQLiteOpenHelper's
 * version, which stays at 1 with empty onCreate and onUpgrade. Callers register tables with
 * AddTable and then call CheckForUpdates. For each table it reads the stored version from YELTools
 * settings under table_<name>_ver. An empty value leads to CreateTable, and a lower number leads
 * to UpdateTable, which adds missing columns. Each writes the new version back after its SQL
 * succeeds. The rest runs raw queries and turns cursor rows into maps keyed by column name.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YELDatabase extends SQLiteOpenHelper {


	private Context context;
	private YELDatabase This;
	private String DatabaseName;
	private int DatabaseVersion;
	/**
	 * Filled by AddTable and read only by CheckForUpdates, which handles tables in the order they
	 * were added.
	 */
	private ArrayList<Table> Tables = new ArrayList<>();


	public YELDatabase(Context context, String DatabaseName) {
		super(context, DatabaseName, null, 1);
		this.context = context;
		This = this;
		this.DatabaseName = DatabaseName;

	}


	public class Table {
		private String tableName;
		private ArrayList<TableColumns> tableColumns;
		private int Version;


		public Table(String TableName, ArrayList<TableColumns> TableColumn,
				int Version) {
			this.tableName = TableName;
			this.tableColumns = TableColumn;
			this.Version = Version;
		}


		public String TableName() {
			return tableName;
		}
	}

	/**
	 * Column definition. A Size above 0 is appended after the type, in parentheses. Only the
	 * boolean constructor can mark a primary key.
	 */
	public class TableColumns {
		private String ColName;
		private String DataType;
		private int Size;
		private boolean primary;
		public static final String STRING = "VARCHAR";
		public static final String TEXT = "TEXT";
		public static final String INTEGER = "INTEGER";
		public static final String BOOLEAN = "BOOLEAN";
		public static final String FLOAT = "FLOAT";
		public static final String DATETIME = "DATETIME";


		public TableColumns(String ColName, String DataType) {
			this.ColName = ColName;
			this.DataType = DataType;
			this.Size = 0;
			this.primary = false;
		}


		public TableColumns(String ColName, String DataType, int Size) {
			this.ColName = ColName;
			this.DataType = DataType;
			this.Size = Size;
			this.primary = false;
		}


		public TableColumns(String ColName, String DataType, boolean primary) {
			this.ColName = ColName;
			this.DataType = DataType;
			this.Size = 0;
			this.primary = primary;
		}
	}


	/**
	 * Does nothing when sqlite_master already lists the table, and in that case stores no version.
	 * The settings key then stays empty and the next CheckForUpdates comes back here.
	 */
	private void CreateTable(Table table) {
		SQLiteDatabase db;
		db = This.getWritableDatabase();
		String sql;
		sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"
				+ table.TableName() + "'";
		Cursor cursor = db.rawQuery(sql, null);
		boolean ltableFound = false;
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				ltableFound = true;
			} else {
				ltableFound = false;
			}
		}
		cursor.close();

		if (ltableFound == false) {
			sql = "CREATE TABLE " + table.TableName();
			sql += "( ";
			for (int i = 0; i < table.tableColumns.size(); i++) {
				String Key = "";
				String Size = "";
				String ColumnName = table.tableColumns.get(i).ColName;
				String DataType = table.tableColumns.get(i).DataType;
				String Separator = ", ";

				if (table.tableColumns.get(i).Size > 0)
					Size = "(" + table.tableColumns.get(i).Size + ")";

				if (table.tableColumns.get(i).primary)
					Key = "primary key";

				if (i == table.tableColumns.size() - 1) {
					Separator = "";
				}
				// Example: id INTEGER primary plus name VARCHAR size 20 gives CREATE TABLE t( id
				// INTEGER  primary key, name VARCHAR (20) ) with no separator after the last
				// column. A column cannot be both sized and primary, because only the boolean
				// constructor sets primary and it fixes Size at 0.
				sql = sql + ColumnName + " " + DataType + " " + Size + " "
						+ Key + Separator;
			}

			sql += ") ";
			try {
				db.execSQL(sql);
				YELTools tools = new YELTools(context);
				// Stored only after the table was created, so a failed CREATE leaves the key empty
				// and the next check tries again.
				tools.SetSettings("table_" + table.TableName() + "_ver", String.valueOf(table.Version));
				db.close();
			} catch (SQLException sqle) {
				throw sqle;
			}
		}
	}

	/**
	 * Only acts on a table that exists. Columns are matched by name, and columns no longer listed
	 * stay in the table untouched.
	 */
	private void UpdateTable(Table table) {
		SQLiteDatabase db;
		int columnIndex;
		boolean noError = true;
		db = This.getWritableDatabase();
		String sql;
		sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"
				+ table.TableName() + "'";

		Cursor cursor = db.rawQuery(sql, null);
		boolean ltableFound = false;
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				ltableFound = true;
			} else {
				ltableFound = false;
			}
		}
		cursor.close();
		if (ltableFound == true) {

			for (int i = 0; i < table.tableColumns.size(); i++) {
				String ColumnName = table.tableColumns.get(i).ColName;
				String DataType = table.tableColumns.get(i).DataType;

				Cursor mCursor;
				boolean foundColumn;
				try {
					// LIMIT 0 returns no rows, but the cursor still reports the table's column
					// names, which is all this check needs.
					mCursor = db.rawQuery("SELECT * FROM " + table.TableName()
							+ " LIMIT 0", null);
					columnIndex = mCursor.getColumnIndex(ColumnName);
					mCursor.close();
				} catch (Exception e) {
					Toast.makeText(context,
							"Unable to create table " + table.TableName(),
							Toast.LENGTH_LONG).show();
					// Returning here skips storing the version, so the whole update runs again on
					// the next check.
					return;
				}

				if (columnIndex != -1)
					foundColumn = true;
				else
					foundColumn = false;

				if (foundColumn == false) {
					String Size = "";
					String Key = "";
					if (table.tableColumns.get(i).Size > 0)
						Size = String.valueOf(table.tableColumns.get(i).Size);

					if (table.tableColumns.get(i).primary)
						Key = "primary key";

					// The added column gets only its name and type; SQLite's ADD COLUMN gives
					// existing rows NULL in it.
					sql = "ALTER TABLE " + table.TableName() + " ADD COLUMN "
							+ ColumnName + " " + DataType + " ";

					try {
						db.execSQL(sql);
					} catch (SQLException sqle) {
						throw sqle;
					}
				}
			}
			if (noError) {
				YELTools tools = new YELTools(context);
				// Written only after every listed column exists, so an exception from ALTER keeps
				// the old version and the update repeats.
				tools.SetSettings("table_" + table.TableName() + "_ver", String.valueOf(table.Version));
			}

			db.close();
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Drops the SQLite table with its rows and clears the stored version, so the next
	 * CheckForUpdates creates the table anew.
	 */
	public void DropTable(Table table) {
		This.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table.TableName());
		YELTools tools = new YELTools(context);
		tools.SetSettings("table_" + table.TableName() + "_ver", "");			
	}

	public void CheckForUpdates() {
		YELTools tools = new YELTools(context);
		for (int i = 0; i < Tables.size(); i++) {
			String Version =  tools.GetSettings("table_" + Tables.get(i).TableName() + "_ver");
			if (Version.isEmpty()) {
				CreateTable(Tables.get(i));
			} else {
				// Example: a stored 2 with Version 3 runs UpdateTable, while Version 2 or lower
				// does nothing, so lowering a version never removes columns. A stored value that
				// is not a number makes parseInt throw.
				int lVersion = Integer.parseInt(Version);
				if (Tables.get(i).Version > lVersion)
					UpdateTable(Tables.get(i));
			}
		}
	}

	public void AddTable(String tableName, ArrayList<TableColumns> tableColumns, int Version) 
	{
		// Only registers the table; the database is not touched until CheckForUpdates runs.
		Tables.add(new Table(tableName, tableColumns, Version));
	}




	public Cursor execSQL(String sql) {
		Cursor cursor = null;
		try{
			// Returns null when the query throws SQLException, so callers must check for null. The
			// caller owns the returned cursor and closes it.
			cursor = This.getReadableDatabase().rawQuery(sql, null);
		}
		catch(SQLException sqle) {
		}
		return cursor;
	}

	public SQLiteDatabase GetDatabase(boolean Readonly) {
		SQLiteDatabase db;
		if(Readonly) 
			db = This.getReadableDatabase();
		else
			db = This.getWritableDatabase();
		return db;
	}



	/**
	 * Maps one row by column name. Integers are read with getInt and must fit in 32 bits. NULL
	 * columns map to null, blobs to byte arrays, and a repeated column name keeps the last value.
	 */
	public Map<String, Object> MapValues(Cursor allrows) { 
		Map<String, Object> item = new HashMap<String, Object>();
		int max = allrows.getColumnCount();

		for (int i = 0; i < max; i++)
		{
			// The type is read for each row and column, since an SQLite column can hold values of
			// different types. A NULL field falls to the default branch.
			switch(allrows.getType(i))
			{
			case Cursor.FIELD_TYPE_FLOAT:
				item.put(allrows.getColumnName(i).toString(), allrows.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				item.put(allrows.getColumnName(i).toString(), allrows.getInt(i));
				break;
			case Cursor.FIELD_TYPE_STRING:
				item.put(allrows.getColumnName(i).toString(), allrows.getString(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				item.put(allrows.getColumnName(i).toString(), allrows.getBlob(i));
				break;
			default:
				item.put(allrows.getColumnName(i).toString(), allrows.getString(i));
				break;
			}
		} 
		return item; 
	}


	/**
	 * Creates a list with one column-name-to-value map per row, for easier data access
	 * @param cursor rows to read
	 * @return List of Map<String, Object>
	 */

	public List<Map> CreateMap(Cursor cursor) {

		List<Map> map = new ArrayList<>();
		try
		{
			// An empty cursor yields an empty list. The cursor ends past the last row and stays
			// open for the caller. On an error a toast is shown and the rows mapped so far are
			// returned.
			if (cursor.moveToFirst() )	
				do {
					map.add(MapValues(cursor));

				} while (cursor.moveToNext());
		}
		catch(Exception e)
		{
			Toast.makeText(context, "Error:" +  e.getMessage(), Toast.LENGTH_LONG).show();

		}
		return map;
	}





}
