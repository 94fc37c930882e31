package hpkg.fund.io;

import java.io.IOException;

/**
 * Reads an object from a file path defined in custom code.
 */
public interface HFileOnAnotherPathReader {
  /**
   * Returns Object, so callers cast to the type they expect.
   */
  public Object read() throws IOException;
}
