/*
 * Reads the current row's _id column as a long and returns it as decimal text.
 */
package unnamed;

import android.database.Cursor;

public class CursorUtils {

    public static String getIdString(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }
}
