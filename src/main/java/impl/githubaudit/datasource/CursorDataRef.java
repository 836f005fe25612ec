/*
 * Mutable holder that pairs a string cursor with an integer position on top of DataRef; the
 * no-argument constructor leaves cursor null and pos zero until the setters fill them.
 */
package impl.githubaudit.datasource;

import api.pojo.dataref.DataRef;

/*
    Data reference holding a cursor and a position.
 */
public class CursorDataRef extends DataRef {

    String cursor;
    int pos;

    public CursorDataRef() {

    }

    public CursorDataRef(String cursor, int pos) {
        this.cursor = cursor;
        this.pos = pos;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
