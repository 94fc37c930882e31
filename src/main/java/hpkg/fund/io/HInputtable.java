/*
 * Callback that HIOMacro.read hands a DataInputStream opened on a path.
 */
package hpkg.fund.io;

import java.io.IOException;
import java.io.InputStream;

public interface HInputtable {
   public void read(InputStream in) throws IOException;
}
