// Stand-in for the ActiveAndroid ORM (not served here): SELECT * FROM a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
