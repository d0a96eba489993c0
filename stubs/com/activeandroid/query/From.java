// Stand-in for the ActiveAndroid ORM (not served here): the FROM part of a Select or a Delete,
// with an optional WHERE clause whose values are bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class From<T extends Model> {

    private final Class<T> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArguments;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From<T> where(String clause, Object... arguments) {
        mWhere = clause;
        mArguments = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // A Boolean argument is bound as the text true or false; ActiveAndroid binds it as 1
            // or 0, the value saved for a boolean column.
            mArguments[i] = String.valueOf(arguments[i]);
        }
        return this;
    }

    public List<T> execute() {
        SQLiteDatabase db = Database.get(mType);
        String table = Database.tableName(mType);
        List<T> rows = new ArrayList<T>();
        if (mDelete) {
            db.delete(table, mWhere, mArguments);
            return rows;
        }
        Cursor cursor = db.query(table, null, mWhere, mArguments, null, null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(Database.fromCursor(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
