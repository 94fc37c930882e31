package hpkg.fund.io;

import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <CODE>HIOMacro</CODE> collects static I/O helpers for paths, streams,
 * serialized objects and line parsing. A <code>null</code> path or "-"
 * stands for standard input or output.
 */

public final class HIOMacro {

  /**
   * LSEP and FSEP come from the running platform, while LF is always "\n"; convertLSep produces
   * LF, not LSEP. STDIN and STDOUT share "-", and the path helpers below treat a null path the
   * same way.
   */
  public static final String LSEP = System.getProperty("line.separator");
  public static final String FSEP = System.getProperty("file.separator");
  public static final String TAB = "\t";
  public static final String LF = "\n";
  public static final String CR = "\r";
  public static final String STDIN = "-";
  public static final String STDOUT = "-";

	/**
	 * ANSI terminal escape sequences for text attributes and foreground colors, with ES_NORMAL
	 * resetting them; they take effect only on a terminal that interprets them.
	 */
	public static final String ES_NORMAL = "\033[0m";
	public static final String ES_BF = "\033[1m";
	public static final String ES_UNDERLINE = "\033[4m";
	public static final String ES_BLINK = "\033[5m";
	public static final String ES_REVERSE = "\033[7m";
	public static final String ES_BLACK = "\033[30m";
	public static final String ES_RED = "\033[31m";
	public static final String ES_GREEN = "\033[32m";
	public static final String ES_YELLOW = "\033[33m";
	public static final String ES_BLUE = "\033[34m";
	public static final String ES_MAGENTA = "\033[35m";
	public static final String ES_LIGHTBLUE = "\033[36m";
	public static final String ES_WHITE = "\033[37m";
	public static final String ES_CURSOR_MOVE = "\033[\"##";
	public static final String ES_CURSOR_CLEAR = "\033[1K";

	/**
	 * Copies r in chunks of up to 1000 chars until read returns -1, so an empty reader yields "";
	 * r is left open for the caller to close.
	 */
	public static String readReaderIntoString(Reader r) throws IOException {
		char[] buf = new char[1000];
		StringBuffer sb = new StringBuffer();
		int len = 0;
		while ((len = r.read(buf)) >= 0)
			sb.append(buf, 0, len);
		return sb.toString();
	}

  /**
   * Decodes with the platform default charset through FileReader; a missing file throws
   * FileNotFoundException before anything is read.
   */
  public static String readFileIntoString(String pname) throws FileNotFoundException,IOException {
    FileReader fin;
    String content = "";
    if(pname == null || pname.equals(STDIN)) {
     fin = new FileReader(FileDescriptor.in);
    } else {
     fin = new FileReader(pname);
    }
    content = readReaderIntoString(new BufferedReader(fin)) ;
    // standard input stays open
    if(pname != null && !pname.equals(STDIN)) fin.close();
    return content;
  }

	/**Reads the whole stream into a string and closes it.
	 */
	public static String readStreamIntoString(InputStream in) throws IOException {
	 // Closing inr also closes in, so the caller must not reuse the stream; bytes are decoded with
	 // the platform default charset.
	 InputStreamReader inr = new InputStreamReader(in);
	 String content = readReaderIntoString(inr);
	 inr.close();
	 return content; 
  }	

	/**Reads the whole stream into a string using the given encoding and closes it.
	 */
	public static String readStreamIntoString(InputStream in,String rawEncodeName) throws IOException {
	 // rawEncodeName is a charset name; an unknown name makes the InputStreamReader constructor
	 // throw UnsupportedEncodingException before anything is read.
	 InputStreamReader inr = new InputStreamReader(in,rawEncodeName);
	 String content = readReaderIntoString(inr);
	 inr.close();
	 return content; 
	}
	
  /**
	 * May get STDIN descriptor if the path have value STDIN.
	 */
  public static FileReader openFileReader(String pname) throws FileNotFoundException {
    // The caller owns the returned reader; closing one opened on standard input closes the
    // process's standard input, since it has no empty close like newStdoutStream.
    FileReader fin = null;
    if(pname == null || pname.equals(STDIN)) {
     fin = new FileReader(FileDescriptor.in);
    } else {
     fin = new FileReader(pname);
    }
    return fin;
  }
	
  /**
	 * Can get STDIN descriptor.
	 */
  public static FileInputStream openFileInputStream(String pname) throws FileNotFoundException {
    FileInputStream fin = null;
    if(pname == null || pname.equals(STDIN)) {
     fin = new FileInputStream(FileDescriptor.in);
    } else {
     fin = new FileInputStream(pname);
    }
    return fin;
  }

  /**
	 * Standard output; closing the stream leaves the descriptor open, so later output of the
	 * process still reaches the console.
	 */
  public static FileOutputStream newStdoutStream() {
    return new FileOutputStream(FileDescriptor.out) { public void close() {} };
  }

  /**
	 * Can refer to STDOUT descriptor.
	 */
  public static FileOutputStream openFileOutputStream(String pname) throws FileNotFoundException {
    FileOutputStream fout = null;
    if(pname == null || pname.equals(STDOUT)) {
     fout = newStdoutStream();
    } else {
     // An existing file is truncated, not appended to.
     fout = new FileOutputStream(pname);
    }
    return fout;
  }
	
  /**
	 * Writes the string to the path; standard output is flushed but not closed.
	 */
	public static void printStringToFile(String input,String pname) throws IOException {
    FileWriter fout;
    PrintWriter pw;
    
    if(pname == null || pname.equals(STDOUT)) {
      fout = new FileWriter(FileDescriptor.out);
      // PrintWriter autoflush fires only on println and format, not on print, hence the explicit
      // flush calls; the writer over FileDescriptor.out is left unclosed so later console output
      // still works.
      pw = new PrintWriter(fout,true);
      pw.print(input);
      pw.flush();
      fout.flush();
    } else {
      fout = new FileWriter(pname);
      pw = new PrintWriter(fout,true);
      pw.print(input);
      pw.flush();
      fout.flush();
      // pw.close already closes fout underneath it; the second close meets a closed writer.
      pw.close();
      fout.close();
    }

  }

	// Some essential macros
	public static DataInputStream newDIStreamForPath(String name) throws FileNotFoundException,IOException {
		FileInputStream fis = null;
		DataInputStream dis = null;
		BufferedInputStream bis = null;

		// Builds file, buffer, gunzip for a ".gz" name, then DataInputStream; standard input is
		// never gunzipped, even when it carries gzip data. Closing the returned stream closes the
		// whole chain including the file.
		if(name == null || name.equals(STDIN)) {
			fis = new FileInputStream(FileDescriptor.in);
			bis = new BufferedInputStream(fis);
			dis = new DataInputStream(bis);
		} else {
			fis = new FileInputStream(name);
			bis = new BufferedInputStream(fis);
			if(name.endsWith(".gz")) {
				GZIPInputStream gis = new GZIPInputStream(bis);
				dis = new DataInputStream(gis);
				
			} else {
				dis = new DataInputStream(bis);
			}
		}

		return dis;
	}

	/**
	 * For a ".gz" name the gzip trailer is written only when the returned stream is closed, so the
	 * caller must close it for the file to be complete; on standard output that close reaches
	 * newStdoutStream's empty close and the console stays open.
	 */
	public static DataOutputStream newDOStreamForPath(String name) throws FileNotFoundException,IOException {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		BufferedOutputStream bos = null;

		if(name == null || name.equals(STDOUT)) {
			fos = newStdoutStream();
			bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);
		} else {
			fos = new FileOutputStream(name);
			bos = new BufferedOutputStream(fos);
			if(name.endsWith(".gz")) {
				GZIPOutputStream gos = new GZIPOutputStream(bos);
				dos = new DataOutputStream(gos);
				
			} else {
				dos = new DataOutputStream(bos);
			}
		}
		return dos;
	}

	////// 	Object-oriented I/O Macros
	
	public static void writeGZippedSerializedObject(Serializable o,OutputStream os) throws IOException {
		// Writes o as Java-serialized, gzip-compressed bytes into os without closing os.
		BufferedOutputStream bos = new BufferedOutputStream(os);
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		ObjectOutputStream  oos = new ObjectOutputStream(gos);
		oos.writeObject(o);
		// oos.flush pushes the object's bytes into the deflater before finish writes the gzip
		// trailer; finish ends the gzip data without closing os, and the last bos.flush moves the
		// buffered bytes into os so the caller can keep writing to it.
		oos.flush();
    gos.finish();
		gos.flush();
		
		bos.flush();
	}


	/**
	 * Gunzips and deserializes one object from is and casts it to Serializable; throws
	 * ClassNotFoundException when the object's class cannot be loaded, and ZipException, an
	 * IOException, when is does not begin with gzip data. No stream is closed here.
	 */
	public static Serializable readGZippedSerializedObject(InputStream is) throws IOException,ClassNotFoundException {

		BufferedInputStream bis = new BufferedInputStream(is);
		GZIPInputStream gis = new GZIPInputStream(bis);
		ObjectInputStream ois = new ObjectInputStream(gis);
		Serializable o = (Serializable)ois.readObject();
		return o;
	}

	/**
	 * Always gzips, whatever the name ends with; null or "-" writes to standard output, where
	 * fos.close is a no-op.
	 */
	public static void writeGZippedSerializedObject(Serializable o,String name) throws FileNotFoundException,IOException {
		FileOutputStream fos = HIOMacro.openFileOutputStream(name);
		writeGZippedSerializedObject(o,fos);
		fos.flush();
		fos.close();
	}

	/**
	 * Always expects gzip data, even when the name lacks ".gz"; null or "-" reads standard input.
	 */
	public static Serializable readGZippedSerializedObject(String name) throws FileNotFoundException,IOException,ClassNotFoundException {
		FileInputStream fis = HIOMacro.openFileInputStream(name);
		return readGZippedSerializedObject(fis);
	}

	
	public static InputStream newInputStreamForPath(String name) throws FileNotFoundException,IOException {
		FileInputStream fis = null;
		InputStream is = null;
		BufferedInputStream bis = null;

		// Same chain as newDIStreamForPath without the DataInputStream layer; the caller closes
		// the result.
		if(name == null || name.equals(STDIN)) {
			fis = new FileInputStream(FileDescriptor.in);
			is = new BufferedInputStream(fis);
		} else {
			fis = new FileInputStream(name);
			bis = new BufferedInputStream(fis);
			if(name.endsWith(".gz")) {
				is = new GZIPInputStream(bis);
			} else {
				is = bis;
			}
		}

		return is;
	}

	/**
	 * Like newDOStreamForPath without the DataOutputStream layer; for a ".gz" name the caller must
	 * close the stream so the gzip trailer gets written.
	 */
	public static OutputStream newOutputStreamForPath(String name) throws FileNotFoundException,IOException {
		FileOutputStream fos = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;

		if(name == null || name.equals(STDOUT)) {
			fos = newStdoutStream();
			os = new BufferedOutputStream(fos);
		} else {
			fos = new FileOutputStream(
          name);
			bos = new BufferedOutputStream(fos);
			if(name.endsWith(".gz")) {
				os = new GZIPOutputStream(bos);
			} else {
        os = bos;
			}
		}
		return os;
	}
	
	/**
	 * Hands in a DataInputStream for the path, gunzipped for a ".gz" name, and closes the file
	 * after in.read returns; standard input is left open.
	 */
	public static void read(String name,HInputtable in) throws FileNotFoundException,IOException {
		FileInputStream fis = null;
		DataInputStream dis = null; 
		GZIPInputStream gis = null;
		BufferedInputStream bis = null;
		if(name == null||name.equals(STDIN)) {
			fis = new FileInputStream(FileDescriptor.in);
			bis = new BufferedInputStream(fis);
			in.read(new DataInputStream(bis));
		} else {
			fis = new FileInputStream(name);
			bis = new BufferedInputStream(fis);
			if(name.endsWith(".gz")) {
				gis = new GZIPInputStream(bis);
				dis = new DataInputStream(gis);
				in.read(dis);
				// Closing dis already closes gis, bis and fis beneath it; the later close calls
				// meet streams that are already closed.
				dis.close();
				gis.close();
			} else {
				dis = new DataInputStream(bis);
				in.read(dis);
				dis.close();
			}
			
			bis.close();
			fis.close();
		}
	}

	public static void write(HOutputtable out,String name) throws FileNotFoundException,IOException {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		GZIPOutputStream gos = null;
		BufferedOutputStream bos = null;
		if(name == null||name.equals(STDOUT)) {
			// A plain FileOutputStream on FileDescriptor.out that is only flushed, never closed,
			// so standard output stays open for the rest of the process.
			fos = new FileOutputStream(FileDescriptor.out);
			bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);
			out.write(dos);
			dos.flush();
			bos.flush();
			fos.flush();
		} else {
			fos = new FileOutputStream(name);
			bos = new BufferedOutputStream(fos);
			if(name.endsWith(".gz")) {
				gos = new GZIPOutputStream(bos);
				dos = new DataOutputStream(gos);
				out.write(dos);
				dos.flush();
				gos.flush();
				// Closing dos finishes the gzip data, writing its trailer, and closes bos and fos
				// beneath it; the flushes before it push buffered bytes down the chain.
				dos.close();
				gos.close();
			} else {
				dos = new DataOutputStream(bos);
				out.write(dos);
				dos.flush();
				dos.close();
			}
			
			bos.flush();
			fos.flush();
			bos.close();
			fos.close();
		}
	}
	////// 	Object-oriented I/O Macros

	/**
	 * Parse <code>stok</code> to get an array of <code>double</code>'s.
	 * @param stok tokens presume to have count of doubles at the head.
	 * @return <code>null</code> if 0 or <code>double[size]</code>.
	 */
	public static double[] parseDoubles(HStringTokenizer stok) {
			// Reads a count, then that many doubles: tokens "3 1.5 2.5 4.0" give {1.5, 2.5, 4.0}
			// and "0" gives null. A negative count makes the array allocation throw
			// NegativeArraySizeException.
			int size = stok.nextInt();
			if(size == 0) return null;
			double[] vals = new double[size];
			for(int i = 0; i < size; i++) {
					vals[i] = stok.nextDouble();
			}
			return vals;
	}

	public static String toDoubleString(double[] ds) {
			// A null array is written as "0", which parseDoubles reads back as null.
			return toDoubleString(ds == null ? 0 : ds.length,ds);
	}

	public static String toDoubleString(int len,double[] ds) {
			// len may be shorter than ds to write only a prefix, while a len above ds.length
			// throws ArrayIndexOutOfBoundsException; an empty array also yields "0".
			if(len == 0 || ds == null) return "0";
			// The seed ends in a space and each value adds one more, so len 2 with {1.5, 2.0, 9.0}
			// gives "2  1.5 2.0" with two spaces after the count.
			StringBuffer  sb = new StringBuffer(len + " ");
			for(int i = 0; i < len; i++) {
					sb.append(" "+ds[i]);
			}
			return sb.toString();
	}

	/**
	 * Parse <code>stok</code> to get an array of <code>int</code>'s.
	 * @param stok tokens presume to have count of ints at the head.
	 * @return <code>null</code> if 0 or <code>int[size]</code>.
	 */
	public static int[] parseInts(HStringTokenizer stok) {
			// Same count-prefixed layout as parseDoubles: "2 7 -1" gives {7, -1} and "0" gives
			// null.
			int size = stok.nextInt();
			if(size == 0) return null;
			int[] vals = new int[size];
			for(int i = 0; i < size; i++) {
					vals[i] = stok.nextInt();
			}
			return vals;
	}

	public static String toIntString(int[] ds) {
			return toIntString(ds == null ? 0 : ds.length,ds);
	}

	public static String toIntString(int len,int[] ds) {
			if(len == 0 || ds == null) return "0";
			StringBuffer  sb = new StringBuffer(len + " ");
			for(int i = 0; i < len; i++) {
					sb.append(" "+ds[i]);
			}
			return sb.toString();
	}
	
	public static String checkSpecifiedToken(String intoken,String expected) throws HInvalidTokenException {
	 // Returns intoken unchanged so the call can sit inside an expression; a null intoken throws
	 // NullPointerException rather than HInvalidTokenException.
	 if(! intoken.equals(expected))
		throw new HInvalidTokenException(
              "The token \""+intoken+"\" is not equals to the "
               +"specified token \""+expected+"\"");
	 return intoken;
 }
  
public <K,V> Map parse(HStringTokenizer stok,Map<K,V> bpl,K defTI,V defBP) {
   return null;
}

  /**
	 * Builds a line starting with the current date, followed by the name,
	 * the arguments and the trailing note.
	 */
	public static String toArgString(String name,String[] args,String buildDate) {
    // Example: name "run", args {"-v", "x"} and buildDate "b7" give "At <date>, run -v x, b7",
    // where <date> is Date.toString of the current time; a null name, args or buildDate is simply
    // left out.
    StringBuffer sb = new StringBuffer();
		sb.append("At " + new Date() + ","); 
    if(name != null) sb.append(" " + name);
		if(args != null) {
			for(int i = 0; i < args.length; i++)
				sb.append(" " + args[i]);
		}
    if(buildDate != null) sb.append(", " + buildDate);
		return sb.toString();
	}

	public static String toArgString(String name,String[] args) {
   return toArgString(name,args,null);
 }

  /**
   * Replaces each "\n\r" or "\r\n" pair with a single "\n".
   */
  public static String convertLSep(String arg) {
    StringBuffer sbout = new StringBuffer();

    for(int i = 0; i < arg.length(); i++) {
      // Pairs are matched left to right and consumed whole, so "a\n\r\nb" becomes "a\n\nb": the
      // first pair turns into one \n and the remaining \n is copied as is. A lone \r, as in
      // "x\ry", is kept.
      if(i < arg.length()-1
        && ((arg.charAt(i) == '\n' &&
            arg.charAt(i+1) == '\r')
          || (arg.charAt(i) == '\r' &&
            arg.charAt(i+1) == '\n'))) {
        sbout.append("\n"); 
        // Skips the pair's second character; the loop increment then moves past it.
        i = i + 1;
      } else {
        sbout.append(arg.charAt(i));
      }
    }

    return sbout.toString();
  }

  public static boolean mkDirIfNotExist(String name) {
    // Returns false both when the path already exists and when mkdir fails; mkdir creates only the
    // last path component, so a missing parent also gives false.
    if(HIOMacro.exists(name) != true) {
      File f = new File(name);   
      return f.mkdir();
    } else {
      return false;
    }
  }
  
  public static boolean exists(String name) {
  	return  (new File(name)).exists(); 
  }
                                                                                                
	/**
	 * EMPTY_CHAR is not final, and decodeString compares against its current value to decide which
	 * input decodes to null.
	 */
	public static String EMPTY_CHAR = "";
	public static final String COMMA = ",";

  /**
   * Decodes a token into null, Boolean, an integral Number, Float, Double or String.
   */
  public static Object decodeString(String value,boolean refresh) {
    // Integral types in the order tried, smallest first; each instance only serves to reach its
    // class's static decode(String).
    Number[] arrnum = {
     new Byte((byte)0),
     new Short((short)0),
     new Integer((int)0),
     new Long((long)0)
    };
    Class[] arrcls = {
     String.class
    };
    Number v;

    // intern() returns one canonical instance per content, so these == tests compare text; a null
    // value throws NullPointerException here. Only the exact text "true" or "false" becomes a
    // Boolean, so "TRUE" falls through the number parsers and comes back as a String.
    if(value.intern() == EMPTY_CHAR.intern()) return null;

    if(value.intern() == Boolean.TRUE.toString().intern()
      || value.intern() == Boolean.FALSE.toString().intern()) {
      return Boolean.valueOf(value);
    }

    // tries the smallest integral type first via its static decode(String)
    for(int i = 0; i < arrnum.length; i++) {
      // decode accepts decimal, 0x, # and leading-0 octal forms; an out-of-range or non-integral
      // value throws inside invoke, wrapped in InvocationTargetException, and the next wider type
      // is tried. Examples: "100" gives Byte 100, "300" Short, "70000" Integer, "5000000000" Long,
      // and "0x1f" Byte 31 before the f-suffix test is reached.
      try {
        v = arrnum[i];
        return v.getClass().getMethod("decode",arrcls)
          .invoke(v,value);
      
      } catch (Exception e) {
        continue;
      }
    } 

    // Only text no integral decode accepted gets here: "2.5f" and "1f" give Float, "1e3" gives
    // Double 1000.0, and text both parsers reject, such as "abc", drops through to be returned as
    // a String.
    if(value.endsWith("f") || value.endsWith("F")) {
      try {
        return Float.valueOf(value);
      } catch (Exception e) {
      }
    } else {
      try {
        return Double.valueOf(value);
      } catch (Exception e) {
      } 
    }

    // refresh returns a new String instance instead of value itself.
    if(refresh) return new String(value);
    return value;
  }

	/**
	 * Alternative decoder that tries Integer, then Float, so an unsuffixed "1.5" becomes Float
	 * here but Double in decodeString, and "5000000000" becomes Float 5.0E9; booleans are checked
	 * only after every numeric parse fails.
	 */
	public static Object _OLD20140809_decodeString(String entry,boolean decode) {
    try {
      if(entry.equals(EMPTY_CHAR)) return null;
      return Integer.valueOf(entry);
    } catch (Exception e) {
      try {
        return Float.valueOf(entry);
      } catch (Exception f) {
        try {
          return Double.valueOf(entry);
        } catch (Exception g) {
          if(entry.intern() == Boolean.TRUE.toString().intern() 
              || entry.intern() == Boolean.FALSE.toString().intern()) {
            return Boolean.valueOf(entry);
          } else {
            return (decode) ? new String(entry) : entry;
          }
        }
      }
    }
  } 

	public final static Pattern PARSING_PATTERN_COMMA_SEPARATED
				= Pattern.compile("\\s*(\"[^\"]*\"|([^\\s,]+\\s+)+[^\\s,]+|[^\\s,]*)\\s*(,|)");

	/**
	 * Group 1 is a double-quoted run with its quotes or any run of non-space characters, so a "b
	 * c" yields a and the quoted "b c".
	 */
	public final static Pattern PARSING_PATTERN_SPACE_SEPARATED
				= Pattern.compile("(\"[^\"]*\"|\\S+)");


	/**
	 * 
	 * Parses the input Scanner and adds the decoded terms to the given line.
	 * Has <u>reasonable assumption of putting double quotation to
	 * represent space characters inside it</u>.
	 *
   * Note that the debug mode (which prints type+data encoding scheme)
   * will always write the terms separated by vertical bar (|), therefore
   * a piped data file will need an additional pre-purging gear.
	 *
	 */
	public static HObjLine parseSeparatedLine(Scanner sLine,Pattern seppat,PrintStream ps,HObjLine _nl) {
			// Each findInLine call searches ahead within the current line for the pattern and
			// advances past the match; group 1 is decoded and appended to _nl, which is then
			// returned. The loop runs while the scanner still has a non-blank token, so a line of
			// only spaces adds nothing. With ps set, the line is echoed as > then one tagged term
			// per field, then a newline.
			if(ps != null) ps.print(">");
			while (sLine.hasNext() ) {
					if(sLine.findInLine(seppat) != null) {
							Object d = decodeString(sLine.match().group(1),true);

							_nl.add(d);
							debugPrintClassAndData(d,ps);
					}
			}
			if(ps != null) ps.println("");
			return _nl;
	}

  private static void debugPrintClassAndData(Object d,PrintStream ps) {
    if(ps == null) return;
    if(d == null) {
     ps.print("\\0");
    } else {
      if (d instanceof Double) {
       ps.print("D");
      } else if (d instanceof Integer) {
       ps.print("I");
      } else if (d instanceof Boolean) {
       ps.print("B");
      } else {
      	ps.print("S");
      }
      ps.print(d.toString());
    }
    ps.print("|");
    return;
  }

   public static HObjLine parseSeparatedLine(Scanner sLine,Pattern seppat,PrintStream ps) {
    // Collects the terms into a fresh HSimpleObjLine.
    return parseSeparatedLine(sLine,seppat,ps,new HSimpleObjLine());
  }

	public static HObjLine parseCommaSeparatedLine(Scanner sLine,PrintStream ps) {
		return parseSeparatedLine(sLine,PARSING_PATTERN_COMMA_SEPARATED,ps);
	}
	
	public static HObjLine parseSpaceSeparatedLine(Scanner sLine,PrintStream ps) {
		return parseSeparatedLine(sLine,PARSING_PATTERN_SPACE_SEPARATED,ps);
	}

	/**
	 * Converts a boolean to 1 or 0, and vice versa.
	 */
	public static int boolean2int(boolean btrue) {
    if(btrue) return 1;
		return 0;
	}

	/**
	 * Any nonzero value, such as -3, counts as true; b2i and i2b are short aliases of this pair.
	 */
	public static boolean int2boolean(int val) {
    if(val != 0) return true;
		return false;
	}
	
	public static int b2i(boolean btrue) {
   return boolean2int(btrue);
	}
	
	public static boolean i2b(int val) {
   return int2boolean(val);
	}
	
  public static String getClassName(Object o) {
   // Returns the fully qualified runtime class name; a null o throws NullPointerException.
   return o.getClass().getName();
  }

  /**
   * Opens a read-write temporary file that is deleted on exit.
   */
  public static RandomAccessFile makeTempRandomAccessFile() throws IOException,FileNotFoundException {
    return makeTempRandomAccessFile("TMP",".tmp","rw");
  } 

  public static RandomAccessFile makeTempRandomAccessFile(String prefix,String suffix,String mode) throws IOException,FileNotFoundException {
    // The file goes in the default temporary directory; deleteOnExit removes it only when the JVM
    // exits normally, so until then the file stays on disk.
    File rtmp = File.createTempFile(prefix,suffix);
    rtmp.deleteOnExit();
    return new RandomAccessFile(rtmp,mode);
  }

  /**
   * Maps a temporary file of the given size into memory for reading and writing.
   */
  public static ByteBuffer makeTempFileChannelMappedByteBuffer(long size) throws IOException,FileNotFoundException {
    // Mapping READ_WRITE past the end of the empty file grows it to size bytes; map rejects a size
    // above Integer.MAX_VALUE with IllegalArgumentException.
    return makeTempRandomAccessFile().getChannel().map(FileChannel.MapMode.READ_WRITE,0,size); 
  }

  public static final int unsignedByteValue(int bint) {
   // Keeps the low 8 bits, so -1 and 0x1ff both give 255; unsignedShortValue keeps the low 16
   // bits, so -1 gives 65535.
   return bint & 0x000000ff;
  }

  public static final int unsignedShortValue(int shint) {
   return shint & 0x0000ffff; 
  }

  public static final int unsignedIntValue(int bint) {
   return bint & 0xffffffff; 
  }

  /**
   * With isapply false the value passes through unchanged, letting callers switch the masking with
   * a flag.
   */
  public static final int unsignedByteValue(int bint,boolean isapply) {
    if(isapply) 
     return unsignedByteValue(bint);
    else
     return bint;
  }

  public static final int unsignedShortValue(int shint,boolean isapply) {
    if(isapply) 
     return unsignedShortValue(shint);
    else
     return shint;
  }

  public static final int unsignedIntValue(int bint,boolean isapply) {
    if(isapply) 
     return unsignedIntValue(bint);
    else
     return bint;
  }

  /**
   *
   * @param bin byte array at any byte-length
   * @return the Base64 encoded string
   */
  public static String encodeBase64(byte[] bin) {
  	
  	return _Base64Coder.encodeLines(bin); 
  }
   
	/**
	 * @return the bytes decoded from the Base64 string
	 */
	public static byte[] decodeBase64(String inb64) { 
		return _Base64Coder.decodeLines(inb64);
	}
}
