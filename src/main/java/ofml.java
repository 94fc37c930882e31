/**
 * The ofml command: starts hpkg.tk.ofm.lung.HMain.
 */
public class ofml {
  public static void main(String[] args) throws Exception {
    // Puts the command name "ofml" ahead of the arguments, which pass through unchanged.
    new hpkg.tk.ofm.lung.HMain().main("ofml", args);
  }
}
