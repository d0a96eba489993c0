// Stand-in for the ActiveAndroid ORM (not served here): DELETE FROM a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
