package com.melvaza.deploy.util;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Collects an executable and its arguments into the array form used for exec. Null or blank values
 * are ignored rather than added.
 */
public class TOdCommandLine {

    private String fExecutable = null;

    private Vector fArguments = null;

    public TOdCommandLine() {
        fArguments = new Vector();
    }

    /**
     * A null or blank value keeps the previous executable. Slashes of either kind are converted to
     * the platform separator.
     */
    public void setExecutable(String executable) {
        if (executable == null) {
            return;
        }

        executable = executable.trim();
        if (executable.length() == 0) {
            return;
        }
        fExecutable = TOdFileUtil.resolveFilePath(executable);
    }

    public String getExecutable() {
        return fExecutable;
    }

    public void addArgument(String value) {
        if (value == null) {
            return;
        }

        value = value.trim();
        if (value.length() == 0) {
            return;
        }
        // Each argument is stored as a one-element array. addArgumentsToList flattens them in
        // insertion order.
        String[] argument = new String[1];
        argument[0] = value;
        fArguments.addElement(argument);
    }

    /**
     * Gives the executable first, then the arguments. If neither is set, the array is empty.
     */
    public String[] getCommandline() {
        List commands = new LinkedList();
        ListIterator list = commands.listIterator();

        addCommandToList(list);
        String[] result = new String[commands.size()];
        return (String[]) commands.toArray(result);
    }

     /**
      * Items are inserted with ListIterator.add, so they land at the iterator's position in order.
      */
     public void addCommandToList(ListIterator list) {

        if (list == null) {
            return;
        }

        if (fExecutable != null) {
            list.add(fExecutable);
        }

        addArgumentsToList(list);
    }
	public void addArgumentsToList(ListIterator list) {
		if (fArguments == null || list == null) {
			return;
		}

		for (int i = 0; i < fArguments.size(); i++) {
			String[] arg = (String[]) fArguments.elementAt(i);

			// arguments may have been removed
			if (arg == null) {
				continue;
			}

			for (int j = 0; j < arg.length; j++) {
				list.add(arg[j]);
			}
		}
	}

	/**
	 * Quotes the supplied argument if necessary. An argument containing
	 * double quotes is surrounded by single quotes; an argument containing
	 * single quotes or spaces is surrounded by double quotes; any other
	 * argument is returned unchanged.
	 * 
	 * @param argument
	 *            The argument to quote
	 * @return The quoted argument.
	 * @throws RuntimeException
	 *             if the argument contains both a single and a double quote.
	 */
	 public static String quoteArgument(String argument) {

		if (argument == null) {
			return argument;
		}

		if (argument.indexOf("\"") > -1) {
			// already has quotes in it so use single quotes
			// would probably be better to escape any quotes inside the
			// argument.

			if (argument.indexOf("\'") > -1) {
				throw new RuntimeException(
						"Can't handle single and double quotes in same argument");
			}
			return '\'' + argument + '\'';
		} else if (argument.indexOf("\'") > -1 || argument.indexOf(" ") > -1) {
			return '\"' + argument + '\"';
		}

		return argument;
	}

	/**
	 * Returns a command line as a string.
	 */
	public String toString() {
		String[] line = getCommandline();
		return toString(line);
	}

	/**
	 * Returns the given command as a single string, with each argument
	 * quoted if necessary.
	 * 
	 * @exception RuntimeException
	 *                if an argument contains both, single and double quotes.
	 */
	 public static String toString(String[] command) {
		// A null or empty command gives "".
		if (command == null || command.length == 0) {
			return "";
		}

		StringBuffer result = new StringBuffer();
		for (int i = 0; i < command.length; i++) {
			if (i > 0) {
				result.append(' ');
			}
			result.append(quoteArgument(command[i]));
		}
		return result.toString();
	}

	/**
	 * Returns the size of the command line.
	 */
	public int size() {
		// The whole command line is rebuilt on every call.
		String[] line = getCommandline();
		if (line == null) {
			return 0;
		}
		return line.length;
	}

	public void clear() {
		fExecutable = null;
		clearArgs();
	}

	public void clearArgs() {
		if (fArguments != null) {
			fArguments.removeAllElements();
		}
	}

    /**
     * Replaces the element after each occurrence of key, in place. For example, {"-f","a.xml"}
     * with key "-f" and value "b.xml" becomes {"-f","b.xml"}. A key in the last position is left
     * alone, and a blank key or value changes nothing.
     */
    public static void replaceCommandLine(String[] command, String key, String value) {
       if(command == null || command.length == 0 || key == null || key.trim().length() == 0 ||  value == null || value.trim().length() == 0)
           return;

       for(int i=0; i<command.length; i++) {
           if (key.equals(command[i])) {
               // Skipping past the replaced element keeps it from being tested as a key itself.
               i++;
               if(i >= command.length)
                   return;
               command[i]=value;
           }
       }
    }
}
