package hpkg.fund.cvl;

/**
 * thrown when a stream does not start with the cvl tag.
 */
public class HNotCvlException
  extends Exception
  {
  public HNotCvlException()
    {
    }

  /**
   * msg_ describes why the stream was rejected.
   */
  public HNotCvlException(String msg_)
    {
    super(msg_);
    }
  }
