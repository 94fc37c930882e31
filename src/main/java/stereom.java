/**
 * The stereom command: starts hpkg.tk.stereom.HMain.
 */
public class stereom {
  public static void main(String[] args) throws Exception {
    // Calls main on a new HMain instance with the command-line arguments unchanged.
    new hpkg.tk.stereom.HMain().main(args);
  }
}
