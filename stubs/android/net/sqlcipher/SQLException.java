// Stand-in for SQLCipher's SQLException: the framework's exception under SQLCipher's name.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error) {
        super(error);
    }
}
