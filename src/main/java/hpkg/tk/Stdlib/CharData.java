/*
 * A plain holder that pairs one char with two int values, all set in the constructor.
 */
package hpkg.tk.Stdlib;

class CharData {
  char cc;
  int cj;
  int ci;

  CharData(char cc, int cj, int ci) {
  	this.cc = cc;
  	this.cj = cj;
  	this.ci  = ci;
  }
}
