// Stand-in for the ActiveAndroid ORM (not served here): a row of its class's table.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    public final Long save() {
        SQLiteDatabase db = Database.get(getClass());
        ContentValues values = Database.toValues(this);
        String table = Database.tableName(getClass());
        // If an update touches no row, the model is inserted under a new Id; ActiveAndroid inserts
        // only when the Id is null.
        if (mId == null || db.update(table, values, "Id=?", new String[]{String.valueOf(mId)}) == 0) {
            mId = db.insert(table, null, values);
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            Database.get(getClass()).delete(Database.tableName(getClass()), "Id=?", new String[]{String.valueOf(mId)});
            mId = null;
        }
    }
}
