/*
 * Callback that HIOMacro.write hands a DataOutputStream opened on a path.
 */
package hpkg.fund.io;

import java.io.IOException;
import java.io.OutputStream;

public interface HOutputtable {
 public void write(OutputStream out) throws IOException;
}
