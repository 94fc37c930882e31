/**
 * The mdisp command: starts hpkg.tk.mdisp3.HMain.
 */
public class mdisp {
  public static void main(String[] args) {
    // Calls main on a new HMain instance with the command-line arguments unchanged.
    new hpkg.tk.mdisp3.HMain().main(args);
  }
}
