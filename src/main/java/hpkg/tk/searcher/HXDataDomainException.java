package hpkg.tk.searcher;

/**
   Exception on data x of problems in searching algorism : value x is illegal. <br/>
   @see HObjLine. <br/>
*/
public class HXDataDomainException extends Exception {

    public HXDataDomainException() {
		
    }

    /**
     * The message usually names the rejected value and the range or data it was checked against.
     */
    public HXDataDomainException(String problem) {
	super(problem);
    }
}
