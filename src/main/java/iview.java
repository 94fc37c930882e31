/**
 * The iview command: starts hpkg.tk.iview.HMain.
 */
public class iview {
  /**
   * Passes the command-line arguments through unchanged, with null as the second argument.
   */
  public static void main(String[] args) throws Exception {
    hpkg.tk.iview.HMain.main(args, null);
  }
}
