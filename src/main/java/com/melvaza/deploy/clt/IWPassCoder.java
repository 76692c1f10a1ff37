/*
 * Command-line tool that encodes one string with B64Code.encode and prints the result. main first
 * lets parseArgs fill the static fields from the arguments, exiting with 1 if parsing reports
 * failure, including after help or version output. The encoded text is then written to fOutFile
 * when that is set, or to standard output, and the process exits 0. An encoding or file error
 * prints a message and exits 1.
 */
package com.melvaza.deploy.clt;

import com.melvaza.deploy.util.B64Code;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class IWPassCoder 
{


	private static final String kMyName = "iwodpasscoder";
	
	private static final String kDebugMode = "-debug";
    private static final String kHelp = "-h";
    private static final String kVersion = "-v";   
	private static final String kOdInst = "-odinst";
	
	/**
	 * A direction still kUNINITIALIZED after parsing means no input string was given.
	 */
	private static final int	kUNINITIALIZED 	= -1;
	private static final int	kENCODING 		= 1;
	private static final int	kDECODING		= 2;
	/**
	 * Results of parseArgs and nextArg: kOK lets main go on, kFAIL makes it exit 1.
	 */
	private static final boolean kFAIL			= false;
	private static final boolean kOK			= true;
	
	private static boolean 	fDebug 		= false;
	private static  String	fOutFile  	= null;
	private static  String 	fInString 	= null;
	private static  int 	fDirection 	= kUNINITIALIZED;
	
	/**
	 * Holds the value following -odinst and stays initial if that flag is absent.
	 */
	private static  String 	fOdInst 		= "initial";

    public static void main(String[] args)
    {
		// parseArgs starts at index 0, so every argument is either an option or the input string.
		if ( !parseArgs( args, 0 )) System.exit(1);
		
		String resultString = null;

		try 
		{	
			new B64Code();
			resultString = B64Code.encode(fInString);
	    
			if (fOutFile != null) {
				try
				{
					// A FileWriter opened on a path replaces any existing file; the result is
					// written as one line, and the PrintWriter is closed before the FileWriter it
					// wraps.
					FileWriter fw = new FileWriter(fOutFile);

					PrintWriter pw = new PrintWriter(fw);
					pw.println(resultString);

					// close the streams
					pw.close();
					fw.close();
				}
				catch(IOException e) {
				   System.out.println ("***ERROR -  IOException: " + e.getMessage());
				   System.exit(1);
				}
			}
			else {
				System.out.println(resultString);
			}
		} 
		catch (UnsupportedEncodingException e) {
			// B64Code.encode declares UnsupportedEncodingException; the error is reported and the
			// tool exits 1.
			System.out.println ("***ERROR -  " + e.getMessage());
			System.exit(1);
		}
		System.exit(0);
	}

    private static void showUsage() {
        
        System.out.println(" " + kMyName + " - Encode a string.                               \n\n  Usage: " + kMyName + " " + "<string-to-convert>" + " " );
    }

    private static void printVersion(){
        System.out.println("Version 6.2.0.0.0 Build 69716 Melvaza 20080204");
    }
    
	private static boolean parseArgs(String []args, int startIndex)
	{
		boolean retCode = kOK;
		
		// Arguments are handled in order, so -debug only makes the per-argument trace appear for
		// arguments after it.
		for (int i=startIndex; i<args.length; i++)
		{
			if (fDebug) System.out.println("args[" + i + "] : '" + args[i] +"'");			
			if (args[i].equalsIgnoreCase(kHelp))
			{
				showUsage();
				// Help still sets failure, so main exits 1 after showing usage; -h matches in any
				// case, but -v only exactly, so -V is taken as the input string.
				retCode = kFAIL;
			} 
			else if ( args[i].equals(kVersion))
			{
				printVersion();
				retCode = kFAIL;
			}
            else if(args[i].equalsIgnoreCase(kOdInst))
            {
                if(!nextArg(i, args))
                {
                    System.out.println("***ERROR -  Missing parameter for " + args[i] + " argument.");
                    retCode = kFAIL;
                }
                else {
                    // The pre-increment consumes the value so the loop does not treat it as the
                    // input string.
                    fOdInst = args[++i];	

                }
            } 
			else if (args[i].equalsIgnoreCase(kDebugMode)) 
			{
				fDebug = true;
				System.out.println("Enabling debug.");
			} 
			else {
				
				// Any unrecognised argument is the input; with several, the last wins, so the
				// arguments abc def encode def.
				fDirection = kENCODING;
				fInString = args[i];
			}

		}

		// With no arguments the loop does nothing, so usage is printed here and parsing fails.
		if(args.length<1 && retCode)
		{
			showUsage();
			retCode = kFAIL;
		}
		
		// Arguments made only of options such as -debug or -odinst with its value leave no input
		// string, which fails without a message.
		if(fDirection == kUNINITIALIZED) {
			// ERROR missing mandatory args
			retCode = kFAIL;
		}
		return retCode;
	}

	private static boolean nextArg(int i, String args[] )
	{
		String test = "nextArg";
		if(fDebug){
			System.out.println("Entering " + test +".");
		}
		// True when at least one argument follows index i; for example, i 2 with three arguments
		// gives 3 >= 3 and fails.
		if( i+1 >= args.length )
		{
			return kFAIL;
		}
		return kOK;
	}
	
	private static boolean nextArg(int i, String args[], int nargsforward )
	{
		String test = "nextArg: with nargsforward";
		if(fDebug){
			System.out.println("Entering " + test +".");
		}
		// Generalises the check to nargsforward positions ahead: the argument at i plus
		// nargsforward must exist.
		if( i+nargsforward >= args.length )
		{
			return kFAIL;
		}
		return kOK;
	}

}
